/*
 * Collects what the user is asked to review for one product: the product, its attributes, the
 * criteria to score and the order date. generateDataToReview builds it from a JSON object. It
 * starts from the private product-only constructor and fills each part through package-private
 * setters, so both lists come out non-null even when keys are missing.
 */
package com.symerix.utils.reviews;

import com.symerix.catalog.products.SimpleProduct;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Datos de producto a reseñar.
 */
public class DataToReview implements Serializable {

    private static final long serialVersionUID = -372100804854782710L;
    private SimpleProduct product;
    private ArrayList<AttToReview> attributes;
    private ArrayList<CriteriaReviewId> criterias;
    private String date;

    public DataToReview(SimpleProduct product, ArrayList<AttToReview> attributes, ArrayList<CriteriaReviewId> criterias){
        this.product = product;
        this.attributes = attributes;
        this.criterias = criterias;
    }

    /**
     * Missing keys read through optString give empty strings. So an object without attributes
     * still yields one attribute with empty fields rather than an empty list.
     */
    public static DataToReview generateDataToReview(SimpleProduct product, JSONObject dataObj){
        DataToReview dataToReview = new DataToReview(product);
        JSONArray attributes = dataObj.optJSONArray("attrs_to_review");
        if(attributes != null) {
            ArrayList<AttToReview> attList = new ArrayList<>();
            for(int i = 0; i < attributes.length(); i++) {
                try{
                    // An element that is not an object makes optJSONObject return null. The
                    // resulting exception is printed and only that entry is skipped, so the rest
                    // still load.
                    attList.add(new AttToReview(attributes.optJSONObject(i).optString("option_name"),
                            attributes.optJSONObject(i).optString("option_value"),
                            attributes.optJSONObject(i).optString("attribute_id")));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            dataToReview.setAttributes(attList);
        }else{
            // Without an attrs_to_review array, the attribute is read from flat keys on the object
            // itself, giving a list of at most one.
            ArrayList<AttToReview> attList = new ArrayList<>();
            try{
                attList.add(new AttToReview(dataObj.optString("attribute_option_name"),
                        dataObj.optString("attribute_option_value"),
                        dataObj.optString("attribute_id")));
            }catch (Exception e){
                e.printStackTrace();
            }
            dataToReview.setAttributes(attList);
        }
        JSONArray criterias = dataObj.optJSONArray("criteria_template");
        ArrayList<CriteriaReviewId> list = new ArrayList<>();
        // The null check sits in the loop condition, so a missing criteria_template leaves an
        // empty list rather than null.
        for(int i = 0; criterias != null && i < criterias.length(); i++) {
            try {
                list.add(new CriteriaReviewId(criterias.optJSONObject(i).optString("criteria_name"),
                        criterias.optJSONObject(i).optString("criteria_id")));
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        dataToReview.setCriterias(list);
        // order_date is kept as the raw string, and is empty when absent.
        dataToReview.setDate(dataObj.optString("order_date"));
        return dataToReview;
    }

    void setAttributes (ArrayList<AttToReview> attributes){
        this.attributes = attributes;
    }

    void setCriterias (ArrayList<CriteriaReviewId> criterias){
        this.criterias = criterias;
    }

    void setDate (String date){
        this.date = date;
    }

    public ArrayList<AttToReview> getAttributes() {
        return attributes;
    }

    public ArrayList<CriteriaReviewId> getCriterias() {
        return criterias;
    }

    public String getDate() {
        return date;
    }

    public SimpleProduct getProduct() {
        return product;
    }

    public void setProduct(SimpleProduct product) {
        this.product = product;
    }

    private DataToReview (SimpleProduct product){
        this.product = product;
    }

}
