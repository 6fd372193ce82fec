// Stand-in for the Zendesk Support SDK's zendesk.core.JwtIdentity (the SDK is not served); written from the app's calls.
package zendesk.core;

public class JwtIdentity implements Identity {
    final String token;

    public JwtIdentity(String token) {
        this.token = token;
    }
}
