// Stand-in for the Zendesk SDK's Identity: who the help-center requests are made for.
package zendesk.core;

public interface Identity {
}
