// Stand-in for the Zopim chat SDK's ZopimChatApi (the SDK is not served); written from the app's calls.
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.data.DataSource;

public class ZopimChatApi {
    private static final DataSource DATA_SOURCE = new DataSource();

    public static DataSource getDataSource() {
        return DATA_SOURCE;
    }
}
