// Stand-in for the Zendesk Support SDK's zendesk.core.Identity (the SDK is not served); written from the app's calls.
package zendesk.core;

public interface Identity {
}
