/*
 * Holds four string fields read from a JSON object, and is Serializable so it can travel in a
 * Bundle or Intent.
 */
package com.symerix.cart.checkout;

import java.io.Serializable;

import org.json.JSONObject;

public class BankData implements Serializable {

    private String ccc, owner, address1, address2;

    /**
     * Returns null for a null object. Otherwise each missing key becomes an empty string, because
     * optString defaults to that, so the getters do not return null for an object built here.
     */
    public static BankData generateBankData(JSONObject json) {
        BankData bankData = null;
        if (json == null)
            return null;
        bankData = new BankData();
        bankData.setCcc(json.optString("ccc"));
        bankData.setOwner(json.optString("owner"));
        bankData.setAddress1(json.optString("address1"));
        bankData.setAddress2(json.optString("address2"));
        return bankData;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCcc() {
        return ccc;
    }

    public String getOwner() {
        return owner;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCcc(String ccc) {
        this.ccc = ccc;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
