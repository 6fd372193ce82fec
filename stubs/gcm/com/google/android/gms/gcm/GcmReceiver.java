// Stand-in for Google Cloud Messaging's GcmReceiver (play-services-gcm is not served); written from the app's calls.
// Hands a received message to the app's service declared for the same action (the GcmListenerService subclass).
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class GcmReceiver extends BroadcastReceiver {
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent message = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(message, 0);
        if (services.isEmpty()) return;
        if (intent.getExtras() != null) message.putExtras(intent.getExtras());
        message.setComponent(new ComponentName(context, services.get(0).serviceInfo.name));
        context.startService(message);
    }
}
