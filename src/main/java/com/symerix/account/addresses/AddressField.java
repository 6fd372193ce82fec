/*
 * Serializable holder for one address form field built from server JSON: "key", "label" as text
 * and "value" as the selected id. The selected text is only set later through its setter.
 * isCompleted reports whether a selected id is present.
 */
package com.symerix.account.addresses;

import java.io.Serializable;

import org.json.JSONObject;

public class AddressField implements Serializable {
	private static final long serialVersionUID = 4749058295474808544L;

	private String key;
	private String text;
	private String selectedId;
	private String selectedText;

	private AddressField() {

	}

	/**
	 * optString returns an empty string for a missing key, so a field without "value" is not
	 * completed.
	 */
	public static AddressField generateAddressField(JSONObject data) {
		AddressField result = new AddressField();

		result.setKey(data.optString("key"));
		result.setText(data.optString("label"));
		result.setSelectedId(data.optString("value"));

		return result;
	}

	void setKey(String key) {
		this.key = key;
	}

	void setText(String text) {
		this.text = text;
	}

	public String getKey() {
		return key;
	}

	public String getSelectedId() {
		return selectedId;
	}

	public String getSelectedText() {
		return selectedText;
	}

	public String getText() {
		return text;
	}

	/**
	 * matches("") is true only for the empty string, so "7" counts as completed while "" and null
	 * do not.
	 */
	public boolean isCompleted() {
		return selectedId != null && !selectedId.matches("");
	}

	public void setSelectedId(String selectedId) {
		this.selectedId = selectedId;
	}

	public void setSelectedText(String selectedText) {
		this.selectedText = selectedText;
	}
}
