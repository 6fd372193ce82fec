/*
 * Holds one product line of an order as strings: name, image URL, options text, price, quantity,
 * line total and product id. generateOrderProduct is the only way to create one; it copies each
 * value from the matching JSON key with optString, so a missing key leaves an empty string. Only
 * setpId is public; the other setters are package-private.
 */
package com.symerix.account.orders;

import org.json.JSONObject;

public class OrderProduct {
	
	private String image;
	private String name;
	private String options;
	private String price;
	private String quantity;
	private String total;
    private String pId;
	
	private OrderProduct(){}
	
	public static OrderProduct generateOrderProduct( JSONObject orderProductJSON ){
		OrderProduct mOrderProduct = new OrderProduct();
		
		//Set the results values
		mOrderProduct.setQuantity(orderProductJSON.optString("quantity"));
		mOrderProduct.setName(orderProductJSON.optString("name"));
		mOrderProduct.setImage(orderProductJSON.optString("image"));
		mOrderProduct.setOptions(orderProductJSON.optString("options"));
		mOrderProduct.setPrice(orderProductJSON.optString("price"));
		mOrderProduct.setTotal(orderProductJSON.optString("total"));
        // Read from the key pId in exactly that case, unlike the snake_case keys used by the other
        // parsers.
        mOrderProduct.setpId(orderProductJSON.optString("pId"));
		return mOrderProduct;		
	}

	void setImage(String image) {
		this.image = image;
	}

	void setName(String name) {
		this.name = name;
	}

	void setOptions(String options) {
		this.options = options;
	}	

	void setPrice(String price) {
		this.price = price;
	}

	void setQuantity(String quantity) {
		this.quantity = quantity;
	}	
	
	void setTotal(String total) {
		this.total = total;
	}

	public String getImage() {
		return image;
	}
	
	public String getName() {
		return name;
	}

	public String getOptions() {
		return options;
	}	
	
	public String getPrice() {
		return price;
	}

	public String getQuantity() {
		return quantity;
	}	

	public String getTotal() {
		return total;
	}

    public String getpId(){
        return this.pId;
    }

    public void setpId(String pId){
        this.pId = pId;
    }

}
