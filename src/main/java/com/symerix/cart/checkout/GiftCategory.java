/*
 * Builds a gift category from JSON: its name from "category", and one GiftProduct per entry of
 * "items", each made by GiftProduct.generateGiftProduct. New objects come only from
 * generateGiftCategory, and the setters are package-private.
 */
package com.symerix.cart.checkout;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftCategory implements Serializable {

    private static final long serialVersionUID = 3347658852837724371L;

    private String categoryName;
    private ArrayList<GiftProduct> gifts;

    // Constructor
    private GiftCategory() {
    }

    // Factory
    public static GiftCategory generateGiftCategory(JSONObject giftCategoryJSON) {
        GiftCategory giftCategory = new GiftCategory();

        // optString gives an empty string instead of null when "category" is missing.
        giftCategory.setCategoryName(giftCategoryJSON.optString("category"));

        JSONArray itemsArray = giftCategoryJSON.optJSONArray("items");

        // Without an "items" array, gifts stays null rather than becoming an empty list, and
        // getGifts then returns null.
        if (itemsArray != null) {
            ArrayList<GiftProduct> gifts = new ArrayList<>();

            for (int i = 0; i < itemsArray.length(); i++) {
                // An entry that is not a JSON object comes back as null here and is passed on to
                // generateGiftProduct unchanged.
                JSONObject giftObjectJSON = itemsArray.optJSONObject(i);
                GiftProduct gift = GiftProduct.generateGiftProduct(giftObjectJSON);
                gifts.add(gift);
            }

            giftCategory.setGifts(gifts);
        }

        return giftCategory;
    }

    // Getters
    public String getCategoryName() {
        return categoryName;
    }

    public ArrayList<GiftProduct> getGifts() {
        return gifts;
    }

    // Setters
    void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    void setGifts(ArrayList<GiftProduct> gifts) {
        this.gifts = gifts;
    }
}
