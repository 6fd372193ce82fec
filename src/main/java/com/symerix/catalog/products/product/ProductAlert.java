/*
 * Turns one element of a product's "product_alert" array into an alert holding text, icon, rebate,
 * discount, a numeric type and an optional list of gift image strings. generateProductAlert is the
 * only builder shown, and it reads each key with defaults, so missing keys give empty strings or a
 * type of 0. Setters are package-private and only the factory calls them.
 */
package com.symerix.catalog.products.product;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represent one product alert, which can be generated in a returned JSON from the product list
 * server.
 */
public class ProductAlert {

    /**
     * Named values for type. The factory stores the raw int without checking it against them, so a
     * missing "type" gives 0, which matches none of these.
     */
    public final static int ALERT_TYPE_IMG_TEXT = 1;
    public final static int ALERT_TYPE_GIFTS = 2;
    public final static int ALERT_TYPE_REBATE = 3;
    public final static int ALERT_TYPE_DISCOUNT = 4;
    public final static int ALERT_TYPE_REBATE_DISCOUNT = 5;


    private String text;
    private String icon;
    private String rebate;
    private String discount;
    private int type;
    private ArrayList<String> gifts;

    public static ProductAlert generateProductAlert(JSONObject productAlertJSON) {
        ProductAlert productAlert = new ProductAlert();
        productAlert.setType(productAlertJSON.optInt("type"));
        productAlert.setText(productAlertJSON.optString("text"));
        productAlert.setIcon(productAlertJSON.optString("icon"));
        productAlert.setRebate(productAlertJSON.optString("rebate"));
        productAlert.setDiscount(productAlertJSON.optString("discount"));
        // Stays null when there is no "gifts_imgs" array, so getGifts can return null as well as
        // an empty list.
        ArrayList<String> gifts = null;
        JSONArray giftsJSON = productAlertJSON.optJSONArray("gifts_imgs");
        if (giftsJSON != null) {
            gifts = new ArrayList<>();
            for (int i = 0; i < giftsJSON.length(); ++i) {
                // An entry that fails getString is skipped and its stack trace printed, so the
                // list can be shorter than the JSON array.
                try {
                    gifts.add(giftsJSON.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        productAlert.setGifts(gifts);
        return productAlert;
    }

    public String getDiscount() {
        return discount;
    }

    public ArrayList<String> getGifts() {
        return gifts;
    }

    public String getIcon() {
        return icon;
    }

    public String getRebate() {
        return rebate;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    void setDiscount(String discount) {
        this.discount = discount;
    }

    void setGifts(ArrayList<String> gifts) {
        this.gifts = gifts;
    }

    void setIcon(String icon) {
        this.icon = icon;
    }

    void setRebate(String rebate) {
        this.rebate = rebate;
    }

    void setText(String text) {
        this.text = text;
    }

    void setType(int type) {
        this.type = type;
    }
}
