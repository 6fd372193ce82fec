// Stand-in for the Zopim chat SDK's ZopimChat (the SDK is not served); written from the app's calls.
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimChat {
    private static VisitorInfo visitorInfo;

    public static void setVisitorInfo(VisitorInfo info) {
        visitorInfo = info;
    }

    public static VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }
}
