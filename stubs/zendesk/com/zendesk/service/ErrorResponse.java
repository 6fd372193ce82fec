// Stand-in for the Zendesk SDK's com.zendesk.service.ErrorResponse (the SDK is not served); written from the app's calls.
package com.zendesk.service;

public interface ErrorResponse {
    String getReason();
}
