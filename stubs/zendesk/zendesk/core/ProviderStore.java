// Stand-in for the Zendesk Support SDK's zendesk.core.ProviderStore (the SDK is not served); written from the app's calls.
package zendesk.core;

public class ProviderStore {
    private final PushRegistrationProvider push = new PushRegistrationProvider();

    public PushRegistrationProvider pushRegistrationProvider() {
        return push;
    }
}
