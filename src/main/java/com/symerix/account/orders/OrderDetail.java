/*
 * Turns one order's JSON into an OrderDetail that holds its ids, status, currency, delivery
 * address, product lines and totals. generateOrderDetail first fills the scalar fields and hands
 * the same JSON object to OrderDelivery. It then maps the products and totals arrays, element by
 * element and in array order, through OrderProduct and OrderTotal. Most setters are
 * package-private; only the status and the invoice id can be changed from outside the package.
 */
package com.symerix.account.orders;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetail {

    private String currency;
	private OrderDelivery orderDelivery;
	private String orderId;
	private String orderInternalId;
	private ArrayList<OrderProduct> orderProducts;
	private String orderStatus;
	private ArrayList<OrderTotal> orderTotals;
	private String invoiceId = null;
	
	private OrderDetail(){}
	
	public static OrderDetail generateOrderDetail( JSONObject orderDetailJSON ){
		OrderDetail mOrderDetail = new OrderDetail();
		
		//Set the results values
		mOrderDetail.setOrderId(orderDetailJSON.optString("order_id"));
		mOrderDetail.setOrderInternalId(orderDetailJSON.optString("order_internal_id"));
		mOrderDetail.setOrderStatus(orderDetailJSON.optString("status"));
        mOrderDetail.setCurrency(orderDetailJSON.optString("currency"));

		mOrderDetail.setOrderDelivery(OrderDelivery.generateOrderDelivery(orderDetailJSON));
		
		// The products array must be present, because optJSONArray returns null for a missing key
		// and length() on null would throw. Each element must be a JSON object, or optJSONObject
		// yields null. An empty array gives an empty list.
		JSONArray ordersJSON = orderDetailJSON.optJSONArray("products");
		ArrayList<OrderProduct> products = new ArrayList<>();
		for(int x=0; x < ordersJSON.length(); x++){
			OrderProduct mOrderProduct = OrderProduct.generateOrderProduct(ordersJSON.optJSONObject(x));
			products.add(mOrderProduct);
		}
		mOrderDetail.setOrderProducts(products);
		
		// Totals follow the same rule as products: the array must exist and every element must be
		// a JSON object.
		JSONArray totalsJSON = orderDetailJSON.optJSONArray("totals");
		ArrayList<OrderTotal> totals = new ArrayList<>();
		for(int y=0; y < totalsJSON.length(); y++){
			OrderTotal mOrdertotal = OrderTotal.generateOrderTotal(totalsJSON.optJSONObject(y));
			totals.add(mOrdertotal);
		}
		
		mOrderDetail.setOrderTotals(totals);		
		// The field starts as null, but optString stores an empty string when order_invoice_id is
		// missing. So after the factory runs, getInvoiceId returns a non-null value.
		mOrderDetail.setInvoiceId(orderDetailJSON.optString("order_invoice_id"));
		
		return mOrderDetail;		
	}

    void setCurrency(String mCurrency){
        this.currency = mCurrency;
    }

	void setOrderDelivery(OrderDelivery orderDelivery) {
		this.orderDelivery = orderDelivery;
	}

	void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	void setOrderInternalId(String orderInternalId) {
		this.orderInternalId = orderInternalId;
	}

	void setOrderProducts(ArrayList<OrderProduct> orderProducts) {
		this.orderProducts = orderProducts;
	}

	void setOrderTotals(ArrayList<OrderTotal> orderTotals) {
		this.orderTotals = orderTotals;
	}

    public String getCurrency(){
        return this.currency;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public OrderDelivery getOrderDelivery() {
		return orderDelivery;
	}
	
	public String getOrderId() {
		return orderId;
	}	
	
	public String getOrderInternalId() {
		return orderInternalId;
	}
	
	public ArrayList<OrderProduct> getOrderProducts() {
		return orderProducts;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public ArrayList<OrderTotal> getOrderTotals() {
		return orderTotals;
	}


    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

}
