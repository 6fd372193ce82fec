// Stand-in for Google Analytics v4's CampaignTrackingReceiver (play-services-analytics-impl is not served); written from
// the app's calls. Keeps the install campaign's referrer on the device.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) return;
        context.getSharedPreferences("ga_campaign", Context.MODE_PRIVATE).edit().putString("referrer", referrer).apply();
    }
}
