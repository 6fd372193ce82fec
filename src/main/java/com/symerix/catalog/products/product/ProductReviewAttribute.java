package com.symerix.catalog.products.product;

/**
 * Represents any of the products attributes which can be reviewed.
 * <p/>
 * An attribute has a name, an ID and the number of times it has been reviewed. Its toString
 * method shows the name followed by the number of reviews.
 * <p/>
 */
class ProductReviewAttribute {

    private String name;
    private String id;
    private int numberOfReviews;

    /**
     * Values are stored as given, with no checks.
     */
    public ProductReviewAttribute(String name, String id, int numberOfReviews) {
        this.name = name;
        this.id = id;
        this.numberOfReviews = numberOfReviews;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNumberOfReviews() {
        return numberOfReviews;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumberOfReviews(int numberOfReviews) {
        this.numberOfReviews = numberOfReviews;
    }

    @Override
    public String toString() {
        // Example: name "Taste" with 12 reviews gives "Taste (12)". A null name prints as "null
        // (12)".
        return this.name + " (" + this.numberOfReviews + ")";
    }
}
