// Stand-in for Google Cloud Messaging's GoogleCloudMessaging (play-services-gcm is not served); written from the app's
// calls. register() hands out a generated id per sender set and keeps it, as a registration token would be kept.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final SharedPreferences store;

    private GoogleCloudMessaging(Context context) {
        store = context.getApplicationContext().getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) throw new IOException("MISSING_SENDER");
        String key = String.join(",", senderIds);
        String id = store.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString(key, id).apply();
        }
        return id;
    }
}
