/*
 * Holds one customer review, built from a server JSON object by generateCustomerReview, which
 * copies the reviewer name, date, comment and option fields, formats the mean rating to one
 * decimal and collects the per-criterion ratings. The setters are package-private, so the fields
 * are filled from within this package; selected is the only state other packages can change.
 */
package com.symerix.catalog.products.product;

import com.symerix.utils.reviews.CriteriaReviewValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerReview {

    private String attribute;
    private String attribute_name;
    private String attribute_value;
    private String date;
    private String meanValue;
    private String name;
    private ArrayList<CriteriaReviewValue> reviews;
    private String text;

    /**
     * Not read from JSON; it starts false and is set from outside.
     */
    private boolean selected;

    /**
     * String fields missing from obj become empty strings through optString.
     */
    public static CustomerReview generateCustomerReview(JSONObject obj)
    {
        CustomerReview cr = new CustomerReview();
        cr.setName(obj.optString("customer_name"));
        cr.setDate(obj.optString("review_date"));
        cr.setText(obj.optString("comment"));
        // attribute takes "attribute_name", while attribute_name and attribute_value take the
        // option name and value.
        cr.setAttribute(obj.optString("attribute_name"));
        cr.setAttribute_name(obj.optString("option_name"));
        cr.setAttribute_value(obj.optString("option_value"));
        // A missing or non-numeric "mean_review_value" makes parseFloat throw
        // NumberFormatException, which reaches the caller.
        Float meanVal = Float.parseFloat(obj.optString("mean_review_value"));
        // Rounds to one decimal: 3.46 becomes 34.6, rounds to 35, and 35/10f gives 3.5.
        meanVal = Math.round(meanVal*10)/10f;
        // %.1f follows the default locale and can produce "3,5"; replacing the comma yields "3.5".
        cr.setMeanValue(String.format(String.format("%.1f", meanVal)).replace(",","."));

        ArrayList<CriteriaReviewValue> criRevVals = new ArrayList<>();
        // A missing array leaves the review with an empty list, never null.
        JSONArray cs = obj.optJSONArray("criteria_review_values");
        if(cs!=null) {
            for (int i = 0; i < cs.length(); i++) {
                JSONObject c = cs.optJSONObject(i);
                // Each element must be an object whose "criteria_value" parses as a float;
                // otherwise Float.valueOf throws.
                criRevVals.add(new CriteriaReviewValue(c.optString("criteria_name"),Float.valueOf(c.optString("criteria_value"))));
            }
        }
        cr.setReviews(criRevVals);

        return cr;
    }

    void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    void setAttribute_name(String attribute_name) {
        this.attribute_name = attribute_name;
    }

    void setAttribute_value(String attribute_value) {
        this.attribute_value = attribute_value;
    }

    void setDate(String date) {
        this.date = date;
    }

    void setMeanValue(String meanValue) {
        this.meanValue = meanValue;
    }

    void setName(String name) {
        this.name = name;
    }

    void setReviews(ArrayList<CriteriaReviewValue> reviews) {
        this.reviews = reviews;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getAttribute_name() {
        return attribute_name;
    }

    public String getAttribute_value() {
        return attribute_value;
    }

    public String getDate() {
        return date;
    }

    public String getMeanValue() {
        return meanValue;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CriteriaReviewValue> getReviews() {
        return reviews;
    }

    public String getText() {
        return text;
    }

    void setText(String text) {
        this.text = text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
