// Stand-in for the Zendesk Support SDK's Support singleton: hands out the help-center provider.
package zendesk.support;

public enum Support {
    INSTANCE;

    private final ProviderStore providerStore = new ProviderStore();

    public ProviderStore provider() {
        return providerStore;
    }
}
