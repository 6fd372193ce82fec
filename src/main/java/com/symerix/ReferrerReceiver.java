/*
 * Handles a broadcast carrying a "referrer" string extra. It forwards the same intent to the
 * Google Analytics CampaignTrackingReceiver, then extracts a token from the referrer query and
 * stores it with PreferencesHelper. getReferrer and splitQuery are public static, so the parsing
 * can run apart from a broadcast.
 */
package com.symerix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.symerix.preferences.PreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ReferrerReceiver extends BroadcastReceiver {

	/**
	 * The utm_campaign value that is required, not an extra name, even though its text equals
	 * PLAY_STORE_REFERRER_KEY.
	 */
	private static final String NT_REFERRER_CAMPAIGN_KEY = "referrer";
	private static final String PLAY_STORE_REFERRER_KEY = "referrer";
	private static final String NT_SOURCE = "symerix";

	/**
	 * Expects non-null input, and onReceive only passes non-null input. A string containing %3D is
	 * treated as URL-encoded and is decoded whole first. matches compares the entire string, so
	 * utm_source=symerix&utm_campaign=referrer&utm_content=abc123 returns abc123, while
	 * utm_source=symerix2 or a missing utm_content returns null.
	 */
	public static String getReferrer(String referrerString) {
		try {
			if (referrerString.contains("%3D")) {
				referrerString = URLDecoder.decode(referrerString, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Log.i("SymeRix Referrer", "Referrer query received: "
				+ referrerString);

		if (referrerString != null) {
			Map<String, String> referrerMap = splitQuery(referrerString);

			String referrerSource = referrerMap.get("utm_source");
			String referrerCampaign = referrerMap.get("utm_campaign");
			String referrerContent = referrerMap.get("utm_content");

			if (referrerSource != null && referrerSource.matches(NT_SOURCE)
					&& referrerCampaign != null
					&& referrerCampaign.matches(NT_REFERRER_CAMPAIGN_KEY)
					&& referrerContent != null) {
				return referrerContent;
			}
		}

		return null;
	}

	/**
	 * Pairs with no '=' or with '=' in the first position are dropped. The value is everything
	 * after the first '=' and is not decoded, and a repeated key keeps its last value.
	 */
	public static Map<String, String> splitQuery(String query) {
		Map<String, String> query_pairs = new HashMap<String, String>();

		String[] pairs = query.split("&");
		for (String pair : pairs) {
			int idx = pair.indexOf("=");
			if (idx > 0) {
				query_pairs.put(pair.substring(0, idx),
						pair.substring(idx + 1));
			}
		}
		return query_pairs;
	}

	public ReferrerReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String rawReferrer = intent
				.getStringExtra(PLAY_STORE_REFERRER_KEY);
		
		if (rawReferrer != null) {
			// Forwarding happens before parsing, so campaign tracking receives every referrer,
			// including ones that yield no token.
			CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
			campaignTrackingReceiver.onReceive(context, intent);

			String referrerToken = getReferrer(rawReferrer);
			if (referrerToken != null) {
				PreferencesHelper helper = new PreferencesHelper(context);
				helper.saveReferrerToken(referrerToken);
			}
		}
	}
}
