/*
 * Holds an order's delivery address as six strings, and generateOrderDelivery is the only way to
 * build one because the constructor is private. The factory reads flat delivery_* keys from the
 * JSON object it is given. OrderDetail passes it the whole order object, so these keys sit beside
 * order_id rather than in a nested block. The setters are package-private, so code outside this
 * package can only read the values.
 */
package com.symerix.account.orders;

import org.json.JSONObject;

public class OrderDelivery {

	private String deliveryCity;
	private String deliveryCountry;
	private String deliveryName;
	private String deliveryPostcode;
	private String deliveryState;
	private String deliveryStreetAddress;
	
	private OrderDelivery(){}
	
	/**
	 * Each field comes from optString, so a missing key leaves an empty string rather than null.
	 * The JSON object passed in must itself be non-null.
	 */
	public static OrderDelivery generateOrderDelivery( JSONObject orderDeliveryJSON ){
		OrderDelivery mOrderDelivery = new OrderDelivery();
		
		//Set the results values
		mOrderDelivery.setDeliveryName(orderDeliveryJSON.optString("delivery_name"));
		mOrderDelivery.setDeliveryStreetAddress(orderDeliveryJSON.optString("delivery_street_address"));
		mOrderDelivery.setDeliveryCity(orderDeliveryJSON.optString("delivery_city"));
		mOrderDelivery.setDeliveryPostcode(orderDeliveryJSON.optString("delivery_postcode"));
		mOrderDelivery.setDeliveryState(orderDeliveryJSON.optString("delivery_state"));
		mOrderDelivery.setDeliveryCountry(orderDeliveryJSON.optString("delivery_country"));
		
		return mOrderDelivery;		
	}

	void setDeliveryCity(String deliveryCity) {
		this.deliveryCity = deliveryCity;
	}

	void setDeliveryCountry(String deliveryCountry) {
		this.deliveryCountry = deliveryCountry;
	}	
	
	void setDeliveryName(String deliveryName) {
		this.deliveryName = deliveryName;
	}

	void setDeliveryPostcode(String deliveryPostcode) {
		this.deliveryPostcode = deliveryPostcode;
	}

	void setDeliveryState(String deliveryState) {
		this.deliveryState = deliveryState;
	}	
	
	void setDeliveryStreetAddress(String deliveryStreetAddress) {
		this.deliveryStreetAddress = deliveryStreetAddress;
	}
	
	public String getDeliveryCity() {
		return deliveryCity;
	}

	public String getDeliveryCountry() {
		return deliveryCountry;
	}

	public String getDeliveryName() {
		return deliveryName;
	}	

	public String getDeliveryPostcode() {
		return deliveryPostcode;
	}

	public String getDeliveryState() {
		return deliveryState;
	}	

	public String getDeliveryStreetAddress() {
		return deliveryStreetAddress;
	}



}
