/*
 * Describes one product held in a comparator slot, built from a server JSON entry; the comparator
 * matches products by pId and labels its replace buttons with the name.
 */
package com.symerix.catalog.products.comparator;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class RegisteredProduct {
    private String pId;
    private String name;
    private String image;
    /**
     * Left unset by both factories; only setaId assigns it.
     */
    private String aId;
    /**
     * Reads product_id, product_name and product_image from the entry with optString, so a missing
     * key does not throw.
     */
    public static RegisteredProduct generateRegisteredProduct(JSONObject productObj){
        RegisteredProduct tmp = new RegisteredProduct();
        tmp.setpId(productObj.optString("product_id"));
        tmp.setName(productObj.optString("product_name"));
        tmp.setImage(productObj.optString("product_image"));
        return tmp;
    }
    /**
     * Same as the factory above, but takes the id from the argument instead of the entry's
     * product_id.
     */
    public static RegisteredProduct generateRegisteredProduct(String pId, JSONObject productObj){
        RegisteredProduct tmp = new RegisteredProduct();
        tmp.setpId(pId);
        tmp.setName(productObj.optString("product_name"));
        tmp.setImage(productObj.optString("product_image"));
        return tmp;
    }
    void setImage(String image) {
        this.image = image;
    }
    void setpId(String pId) {
        this.pId = pId;
    }
    public String getImage() {
        return image;
    }
    public String getName() {
        return name;
    }
    public String getaId() {
        return aId;
    }
    public String getpId() {
        return pId;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setaId(String aId) {
        this.aId = aId;
    }
}
