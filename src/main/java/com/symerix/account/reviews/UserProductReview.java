/*
 * Turns one review JSON object into a model holding the product, review date, comment, attribute
 * name, mean score as display text and a list of per-criterion scores. In this file only
 * generateProductReview fills these fields, through package-private setters. The selected flag
 * starts false and is changed from outside through setSelected, which UserProductsReviewsAdapter
 * reads to decide whether a row is expanded.
 */
package com.symerix.account.reviews;

import com.symerix.catalog.products.SimpleProduct;
import com.symerix.utils.reviews.CriteriaReviewValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProductReview {

    private SimpleProduct product;
    private String date;
    private String text;
    private ArrayList<CriteriaReviewValue> reviews;
    private String meanValue;
    private String attribute;
    private boolean selected;

    public static UserProductReview generateProductReview(JSONObject reviewJson){

        UserProductReview productReview = new UserProductReview();

        productReview.setProduct(
                SimpleProduct.generateSimpleProduct(reviewJson));
        productReview.setDate(reviewJson.optString("review_date"));
        productReview.setText(reviewJson.optString("comment"));
        productReview.setAttribute(reviewJson.optString("attribute_name"));

        // mean_review_value must hold a number, because Float.valueOf throws NumberFormatException
        // otherwise, and optString yields an empty string for a missing key. The value is rounded
        // to one decimal: 7.46 becomes round(74.6) = 75, then 7.5.
        Float f = (float) Math.round(Float.valueOf(
                reviewJson.optString("mean_review_value")) * 10.f) / 10.f;
        // Formatting uses the default locale, so a decimal comma such as "7,5" is turned into
        // "7.5".
        String meanValue = String.format(String.format("%.1f", f)).replace(",", ".");

        // A perfect score is stored as "10" rather than "10.0"; all other values keep their one
        // decimal.
        if(meanValue.matches("10.0")){
            productReview.setMeanValue("10");
        }
        else{
            productReview.setMeanValue(meanValue);
        }
        ArrayList<CriteriaReviewValue> reviews = new ArrayList<CriteriaReviewValue>();

        // Adding diferent category ratings
        JSONArray dataJsonArr = reviewJson.optJSONArray("criteria_review_values");
        // A missing criteria array leaves an empty list rather than null; each entry's
        // criteria_value must also parse as a float.
        if(dataJsonArr != null){
            for(int i = 0; i < dataJsonArr.length(); i++){
                JSONObject criteriaJson = dataJsonArr.optJSONObject(i);
                reviews.add(new CriteriaReviewValue(
                        criteriaJson.optString("criteria_name"),
                        Float.valueOf(criteriaJson.optString("criteria_value"))));

            }
        }

        productReview.setReviews(reviews);

        return productReview;
    }

    void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    void setProduct(SimpleProduct product) {
        this.product = product;
    }


    void setDate(String date) {
        this.date = date;
    }

    void setText(String text) {
        this.text = text;
    }

    void setReviews(ArrayList<CriteriaReviewValue> reviews) {
        this.reviews = reviews;
    }

    void setMeanValue(String meanValue) {
        this.meanValue = meanValue;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getDate() {
        return date;
    }

    public String getMeanValue() {
        return meanValue;
    }

    public SimpleProduct getProduct() {
        return product;
    }

    public ArrayList<CriteriaReviewValue> getReviews() {
        return reviews;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
