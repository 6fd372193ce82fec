// Stand-in for the Zendesk Support SDK's zendesk.core.PushRegistrationProvider (the SDK is not served); written from
// the app's calls. There is no Support service to reach, so the registration succeeds locally with the identifier.
package zendesk.core;

import com.zendesk.service.ZendeskCallback;

public class PushRegistrationProvider {
    public void registerWithDeviceIdentifier(String identifier, ZendeskCallback<String> callback) {
        if (callback != null) callback.onSuccess(identifier);
    }
}
