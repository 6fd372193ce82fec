// Stand-in for the Zendesk Support SDK's zendesk.core.Zendesk (the SDK is not served); written from the app's calls.
// The providers exist once an identity is set.
package zendesk.core;

public enum Zendesk {
    INSTANCE;

    private ProviderStore providers;

    public void setIdentity(Identity identity) {
        providers = identity == null ? null : new ProviderStore();
    }

    public ProviderStore provider() {
        return providers;
    }
}
