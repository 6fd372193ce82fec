/*
 * Holds a review criterion's display name together with its identifier. DataToReview builds these
 * from a JSON criteria template, and LayoutEditableReviews shows the name and sends back the id
 * with each score.
 */
package com.symerix.utils.reviews;

import java.io.Serializable;

/**
 * Dato de criterio con identificador.
 */
public class CriteriaReviewId implements Serializable {

    private static final long serialVersionUID = -6766262628101895129L;
    private String criteria;
    private String id;

    public CriteriaReviewId(String criteria, String id){
        this.criteria = criteria;
        this.id = id;
    }

    public String getCriteria() {
        return criteria;
    }

    public String getId() {
        return id;
    }

    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }

    public void setId(String id) {
        this.id = id;
    }

}
