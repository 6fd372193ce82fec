/*
 * Pairs a criterion name with a numeric score. LayoutReviews draws each one as a labelled row
 * whose text and filled bar follow the value, read on a 0 to 10 scale.
 */
package com.symerix.utils.reviews;

/**
 * Dato de criterio con valor.
 */
public class CriteriaReviewValue {

    private String criteria;
    private float value;

    public CriteriaReviewValue(String criteria, float value){
        this.criteria = criteria;
        this.value = value;
    }

    public String getCriteria() {
        return criteria;
    }

    public float getValue() {
        return value;
    }

    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }

    public void setValue(float value) {
        this.value = value;
    }

}
