/*
 * Holds one invoice read from a JSON object, with every field kept as a string. The constructor is
 * private, so instances come only from generateInvoice, which fills them through the
 * package-private setters. InvoicesFragment builds a list of these and reads getId when a row is
 * tapped.
 */
package com.symerix.account.invoices;

import org.json.JSONObject;

public class Invoice {

    // Invoice ID
    private String id;
    // Invoice number
    private String invoice;
    // Order reference
    private String order;
    // Order invoice date
    private String date;
    // Billing name
    private String name;
    // Invoice total amount
    private String total;

    private Invoice() {
        // just lock constructor
    }

    /**
     * optString returns an empty string for a missing key, so absent fields become empty rather
     * than null. The invoice number is read from the key num, not invoice.
     */
    public static Invoice generateInvoice(JSONObject object) {

        Invoice invoice = new Invoice();
        invoice.setId(object.optString("id"));
        invoice.setDate(object.optString("date"));
        invoice.setInvoice(object.optString("num"));
        invoice.setOrder(object.optString("order"));
        invoice.setName(object.optString("name"));
        // The amount and currency are joined with no separator, e.g. "12.50" and "EUR" give
        // "12.50EUR".
        invoice.setTotal(object.optString("total_formatted") + object.optString("currency"));

        return invoice;
    }

    void setDate(String date) {
        this.date = date;
    }

    void setId(String id) {
        this.id = id;
    }

    void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    void setName(String name) {
        this.name = name;
    }

    void setOrder(String order) {
        this.order = order;
    }

    void setTotal(String total) {
        this.total = total;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getInvoice() {
        return invoice;
    }

    public String getName() {
        return name;
    }

    public String getOrder() {
        return order;
    }

    public String getTotal() {
        return total;
    }
}
