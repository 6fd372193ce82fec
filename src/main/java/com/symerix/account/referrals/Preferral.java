/*
 * Models a customer's link to another customer. The link has one of four states, which the caller
 * supplies rather than reading it from the JSON. generatePreferral fills identity fields for every
 * state except STATE_NONE, and the bind id, unbind lock and bind and unbind dates only for
 * STATE_BINDED.
 */
package com.symerix.account.referrals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Preferral {

	/**
	 * A Preferral in STATE_NONE carries only its state; its strings and dates stay null and
	 * unbindLock stays false.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_BINDED = 1;
	public static final int STATE_PENDING_REQUEST = 2;
	public static final int STATE_PENDING_ACCEPT = 3;
	
	private Date bindDate;
	private String bindId;
	private String name;
	private String lastName;
	private String profileImage;
	private int state;
	private Date unbindDate;
	private boolean unbindLock;
	private String customerId;
	
	public static Preferral generatePreferral (JSONObject jsonObject, int state) {
		Preferral preferral = new Preferral();
		preferral.setState(state);

		// Identity fields come from optString, so missing keys give "" rather than null.
		if (state != STATE_NONE) {
			preferral.setCustomerId(jsonObject.optString("customer_id"));
			preferral.setName(jsonObject.optString("name"));
			preferral.setLastName(jsonObject.optString("lastname"));
			preferral.setProfileImage(jsonObject.optString("profile_image"));

			if (state == STATE_BINDED) {
				preferral.setUnbindLock(jsonObject.optBoolean("unbind_lock"));
				preferral.setBindId(jsonObject.optString("bind_id"));

				// Dates are expected as day-month-year with hyphens. A new formatter is built on
				// each call, so no formatter is shared between calls.
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
				// Both dates parse in one try block: if bind_date fails, neither date is set; if
				// only unbind_date fails, bindDate is kept and unbindDate stays null. Failures are
				// swallowed, so the Preferral is still returned.
				try {
					preferral.setBindDate(sdf.parse(jsonObject.optString("bind_date")));
					preferral.setUnbindDate(sdf.parse(jsonObject.optString("unbind_date")));

				} catch (Exception e) {
				}
			}
		}

		return preferral;
	}

	public Date getBindDate() {
		return bindDate;
	}

	public String getBindId() {
		return bindId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getLastName() {
		return lastName;
	}

	public String getName() {
		return name;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public int getState() {
		return state;
	}

	public Date getUnbindDate() {
		return unbindDate;
	}

	public boolean isUnbindLock() {
		return unbindLock;
	}

	public void setBindDate(Date bindDate) {
		this.bindDate = bindDate;
	}

	public void setBindId(String bindId) {
		this.bindId = bindId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUnbindDate(Date unbindDate) {
		this.unbindDate = unbindDate;
	}

	public void setUnbindLock(boolean unbindLock) {
		this.unbindLock = unbindLock;
	}

}
