/*
 * Builds one checkout payment option from a JSON object in a server response and exposes the
 * parsed values through getters. The static factory is the only way to create an instance, because
 * the constructor is private. It reads every key with the lenient opt methods, so a missing string
 * key becomes an empty string and a missing flag becomes false, without raising an error. Nested
 * objects are parsed only when present; otherwise bank data and complementary info stay null.
 */
package com.symerix.cart.checkout;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentMethod {

	private String id;
	private String name;
	private boolean selected;
	private String image;
	private BankData bankData;
	private String brand;
	private String extra;
	private boolean main;
	private boolean parent;
	private boolean child;
	private InfoComplementary complementary;

	/**
	 * Private, so instances can only come from generatePaymentMethod.
	 */
	private PaymentMethod() {}

	public static PaymentMethod generatePaymentMethod(JSONObject jsonResponse) {
		PaymentMethod paymentMethod = new PaymentMethod();
		paymentMethod.setId(jsonResponse.optString("payment_module_id"));
		paymentMethod.setName(jsonResponse.optString("payment_method_name"));
		paymentMethod.setSelected(jsonResponse.optBoolean("selected"));
		paymentMethod.setImage(jsonResponse.optString("img"));
		// A payload that is missing or is not a JSON object leaves bankData null, so callers of
		// getBankData have to handle null.
		if(jsonResponse.optJSONObject("payload") != null) {
			paymentMethod.setBankData(BankData.generateBankData(jsonResponse.optJSONObject("payload")));
		}
		paymentMethod.setBrand(jsonResponse.optString("payment_module_brand"));
		paymentMethod.setExtra(jsonResponse.optString("extra"));
		paymentMethod.setMain(jsonResponse.optBoolean("main_payment_module"));
		paymentMethod.setParent(jsonResponse.optBoolean("parent_payment_module"));
		paymentMethod.setChild(jsonResponse.optBoolean("child_payment_module"));
		// Only the first element of the "input" array is used. An absent array, an empty array or
		// a first element that is not an object leaves complementary null. For example, [{a}, {b}]
		// yields info built from {a} alone.
		JSONArray inputs = jsonResponse.optJSONArray("input");
		if(inputs != null) {
			JSONObject jsonInput = inputs.optJSONObject(0);
			if(jsonInput != null)
				paymentMethod.setComplementary(new InfoComplementary(jsonInput));
		}

		return paymentMethod;
	}

	/**
	 * The setters for values read in the factory are package-private, while the remaining setters
	 * are public.
	 */
	void setId(String id) {
		this.id = id;
	}

	void setImage(String image) {
		this.image = image;
	}

	void setName(String name) {
		this.name = name;
	}

	void setSelected(boolean selected) {
		this.selected = selected;
	}

	public BankData getBankData() {
		return bankData;
	}

	public String getBrand() {
		return brand;
	}

	public InfoComplementary getComplementary() {
		return complementary;
	}

	public String getExtra() {
		return extra;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public boolean isChild() {
		return child;
	}

	public boolean isMain() {
		return main;
	}

	public boolean isParent() {
		return parent;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setBankData(BankData bankData) {
		this.bankData = bankData;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setChild(boolean child) {
		this.child = child;
	}

	public void setComplementary(InfoComplementary complementary) {
		this.complementary = complementary;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public void setParent(boolean parent) {
		this.parent = parent;
	}
}
