/*
 * Turns one order JSON object into a value holding date, id, payment method, status and total as
 * strings. generateOrder is the only way to create one because the constructor is private. Missing
 * keys become empty strings through optString.
 */
package com.symerix.account.orders;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class Order {

    private String date;
    private String orderId;
    private String paymentMethod;
    private String status;
    private String total;

    /**
     * Private so instances come only from generateOrder.
     */
    private Order() {
    }

    public static Order generateOrder(@NonNull JSONObject jsonObject) {
        Order order = new Order();
        order.setDate(jsonObject.optString("date"));
        order.setOrderId(jsonObject.optString("order_id"));
        order.setPaymentMethod(jsonObject.optString("payment_method"));
        order.setStatus(jsonObject.optString("status"));
        // The formatted amount and currency are joined with no separator, so "12,50" and "€" give
        // "12,50€", and a missing currency leaves just the amount.
        order.setTotal(jsonObject.optString("total_formatted") + jsonObject.optString("currency"));
        return order;
    }

    /**
     * Setters are package-private, so code outside this package can only read the fields.
     */
    void setDate(String date) {
        this.date = date;
    }

    void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    void setStatus(String status) {
        this.status = status;
    }

    void setTotal(String total) {
        this.total = total;
    }

    public String getDate() {
        return date;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getStatus() {
        return status;
    }

    public String getTotal() {
        return total;
    }
}
