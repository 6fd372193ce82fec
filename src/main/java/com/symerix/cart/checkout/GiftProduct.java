/*
 * Represents one selectable gift: a SimpleProduct parsed from the same JSON object, plus gift
 * fields for points, description, whether it has attributes and whether it is available with
 * points. generateGiftProduct fills every field except pointsAvailable. That field stays false
 * until the public setPointsAvailable is called, which makes it the only value callers outside the
 * package can change after parsing.
 */
package com.symerix.cart.checkout;

import com.symerix.catalog.products.SimpleProduct;

import java.io.Serializable;

import org.json.JSONObject;

public class GiftProduct implements Serializable {

    private static final long serialVersionUID = -6006469015836412399L;

    /**
     * Kept as the raw "product_points" string; nothing here parses it as a number.
     */
    private String points;
    private String description;
    private boolean hasAttributes;
    private boolean availableWithPoints;
    private boolean pointsAvailable;
    private SimpleProduct simpleProduct;

    // Constructor
    private GiftProduct() {
    }

    // Factory
    public static GiftProduct generateGiftProduct(JSONObject giftProductJSON) {
        GiftProduct giftProduct = new GiftProduct();

        // The whole gift object goes to SimpleProduct.generateSimpleProduct, so the shared product
        // data and the gift fields below are read from one JSON object.
        giftProduct.setSimpleProduct(SimpleProduct.generateSimpleProduct(giftProductJSON));
        // A missing boolean key reads as false through optBoolean, and a missing string key reads
        // as an empty string through optString.
        giftProduct.setHasAttributes(giftProductJSON.optBoolean("has_attributes"));
        giftProduct.setPoints(giftProductJSON.optString("product_points"));
        giftProduct.setDescription(giftProductJSON.optString("product_gift_description"));
        giftProduct.setAvailableWithPoints(giftProductJSON.optBoolean("available_with_points"));

        return giftProduct;
    }

    // Getters
    public String getDescription() {
        return description;
    }

    public String getPoints() {
        return points;
    }

    public SimpleProduct getSimpleProduct() {
        return simpleProduct;
    }

    public boolean isAvailableWithPoints() {
        return availableWithPoints;
    }

    public boolean isHasAttributes() {
        return hasAttributes;
    }

    public boolean isPointsAvailable() {
        return pointsAvailable;
    }

    // Setters
    void setAvailableWithPoints(boolean availableWithPoints) {
        this.availableWithPoints = availableWithPoints;
    }

    void setDescription(String description) {
        this.description = description;
    }

    void setHasAttributes(boolean hasAttributes) {
        this.hasAttributes = hasAttributes;
    }

    void setPoints(String points) {
        this.points = points;
    }

    void setSimpleProduct(SimpleProduct simpleProduct) {
        this.simpleProduct = simpleProduct;
    }

    public void setPointsAvailable(boolean pointsAvailable) {
        this.pointsAvailable = pointsAvailable;
    }
}
