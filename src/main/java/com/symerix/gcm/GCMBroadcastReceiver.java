/*
 * Receives GCM broadcasts and passes each one unchanged to GcmReceiver, adding no handling of its
 * own.
 */
package com.symerix.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GcmReceiver;

public class GCMBroadcastReceiver extends GcmReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

}
