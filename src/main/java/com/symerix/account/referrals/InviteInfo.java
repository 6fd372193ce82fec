/*
 * Holds the referral-invite figures (several rebate amounts, the referrer's name and a video id),
 * all as strings parsed from a JSON object by generateInviteInfo. Being Serializable, with only
 * String fields, an instance can be placed in a Bundle or Intent extra.
 */
package com.symerix.account.referrals;

import java.io.Serializable;

import org.json.JSONObject;

public class InviteInfo implements Serializable {

	private String firstOrderReferrerRebate;
	private String preferrerRebate;
	private String referrerName;
	private String referrerRebate;
	private String videoId;

	/**
	 * Each field uses optString, so a missing key becomes "". The JSON key spellings, such as
	 * "referer_name", must stay exactly as written even where they differ from the field names.
	 */
	public static InviteInfo generateInviteInfo (JSONObject jRes) {
		InviteInfo info = new InviteInfo();
		info.setFirstOrderReferrerRebate(jRes.optString("first_order_referer_rebate"));
		info.setReferrerName(jRes.optString("referer_name"));
		info.setPreferrerRebate(jRes.optString("preferrer_rebate"));
		info.setReferrerRebate(jRes.optString("referer_rebate"));
		info.setVideoId(jRes.optString("video_id"));

		return info;
	}

	public String getFirstOrderReferrerRebate() {
		return firstOrderReferrerRebate;
	}

	public String getPreferrerRebate() {
		return preferrerRebate;
	}

	public String getReferrerName() {
		return referrerName;
	}

	public String getReferrerRebate() {
		return referrerRebate;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setFirstOrderReferrerRebate (String firstOrderReferrerRebate) {
		this.firstOrderReferrerRebate = firstOrderReferrerRebate;
	}

	public void setPreferrerRebate (String preferrerRebate) {
		this.preferrerRebate = preferrerRebate;
	}

	public void setReferrerName (String referrerName) {
		this.referrerName = referrerName;
	}

	public void setReferrerRebate (String referrerRebate) {
		this.referrerRebate = referrerRebate;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

}
