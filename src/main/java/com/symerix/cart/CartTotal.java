/*
 * Holds one line of the cart totalization as display-ready text: a name and a value formatted once
 * by the factory, plus three flags read from the JSON.
 */
package com.symerix.cart;

import org.json.JSONObject;

public class CartTotal {
	private String name;
	private String value;
	private boolean isTotal;
	private boolean isDiscount;
	private boolean isDelivery;

	/**
	 * Private, so instances come only from generateCartTotal.
	 */
	private CartTotal(){}
	
	public static CartTotal generateCartTotal(JSONObject data){
		CartTotal total = new CartTotal();
		// A non-empty discount field replaces the name as the row's label.
		if(data.optString("discount")!= null && !data.optString("discount").matches("")){
			total.setName(data.optString("discount"));
		}else{
			total.setName(data.optString("name"));
		}
		total.setIsTotal(data.optBoolean("is_total"));
		total.setIsDelivery(data.optBoolean("is_delivery"));
		total.setIsDiscount(data.optBoolean("is_discount"));
		// Discount values get a leading minus, and the currency is appended with no space.
		// Example: value 5.00 and currency EUR give "-5.00EUR".
		if(total.isDiscount()){
			total.setValue("-"+data.optString("value")+
					data.optString("currency"));
		}else{
			total.setValue(data.optString("value")+
					data.optString("currency"));
		}
		return total;
	}
	
	void setName(String name){
		this.name = name;
	}
	
	void setValue(String value){
		this.value = value;
	}

	public String getName(){
		return name;
	}
	
	public String getValue(){
		return value;
	}
	public boolean isDelivery(){
		return isDelivery;
	}
	public boolean isDiscount(){
		return isDiscount;
	}
	public boolean isTotal(){
		return isTotal;
	}
	
	public void setIsDelivery(boolean isDelivery){
		this.isDelivery = isDelivery;
	}
	public void setIsDiscount(boolean isDiscount){
		this.isDiscount = isDiscount;
	}
	public void setIsTotal(boolean isTotal){
		this.isTotal = isTotal;
	}
	
}
