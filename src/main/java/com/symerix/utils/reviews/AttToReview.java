package com.symerix.utils.reviews;

import java.io.Serializable;

/**
 * One attribute option of an ordered product that can be reviewed: the attribute's name (the
 * title, e.g. a flavour), the option's value and the attribute id sent with the review.
 */
public class AttToReview implements Serializable {

    private static final long serialVersionUID = 4180693121559874637L;
    private final String title;
    private final String name;
    private final String id;

    public AttToReview(String optionName, String optionValue, String attributeId) {
        this.title = optionName;
        this.name = optionValue;
        this.id = attributeId;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    /**
     * Shown by the review screen's attribute spinner.
     */
    @Override
    public String toString() {
        return name;
    }
}
