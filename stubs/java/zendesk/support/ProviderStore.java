// Stand-in for the Zendesk Support SDK's ProviderStore: gives the help-center provider.
package zendesk.support;

public class ProviderStore {
    private final HelpCenterProvider helpCenterProvider = new HelpCenterProvider();

    public HelpCenterProvider helpCenterProvider() {
        return helpCenterProvider;
    }
}
