/*
 * Parses one order-total row, a description and value pair, from JSON through generateOrderTotal;
 * a missing key leaves an empty string. The values are set only through package-private setters
 * and read through public getters.
 */
package com.symerix.account.orders;

import org.json.JSONObject;

public class OrderTotal {
	
	private String description;
	private String value;
	
	private OrderTotal(){};
	
	public static OrderTotal generateOrderTotal( JSONObject orderTotalJSON ){
		OrderTotal mOrderTotal = new OrderTotal();
		
		//Set the results values
		mOrderTotal.setDescription(orderTotalJSON.optString("description"));
		mOrderTotal.setValue(orderTotalJSON.optString("value"));
		
		return mOrderTotal;		
	}

	void setDescription(String description) {
		this.description = description;
	}

	void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public String getValue() {
		return value;
	}

}
