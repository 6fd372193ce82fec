/*
 * Describes one catalog product as Gson reads it from JSON, mapping the payload's keys onto
 * shorter property names and nesting price, manufacturer and translated-name objects.
 */
package com.symerix.version2.home.model

import com.google.gson.annotations.SerializedName

data class ProductCVCatalog(
    @SerializedName("id") val id: Int?,
    @SerializedName("translations") val title: ArrayList<Translation>?,
    val price: Price,
    @SerializedName("meanReviewsValue") val reviewsValue: Double?,
    @SerializedName("avg_review") val stars: Int?,
    @SerializedName("num_reviews") val numReviews: Int?,
    @SerializedName("imageUrl") val image: String?,
    @SerializedName("badge") val offer: String?,
    @SerializedName("productPresentationQuantity") val presentationQuantity: String?,
    @SerializedName("productPresentationUnit") val presentationUnit: String?,
    @SerializedName("fav") val favourite: Boolean?,
    @SerializedName("manufacturer") val brand: Manufacturer
) {
    /**
     * Unannotated fields are matched by their own names, so the JSON keys must be exactly price
     * and old_price.
     */
    data class Price(val price: Double, val old_price: Double)
    data class Manufacturer(val id: Int, val name: String)
    /**
     * The title list holds one entry per translation, keeping only its short name.
     */
    data class Translation(val shortName: String)
}
