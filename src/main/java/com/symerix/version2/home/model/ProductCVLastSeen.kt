/*
 * Holds one product record parsed from JSON by Gson, where each annotated property reads the
 * quoted key and every other property reads a key spelled like its own name.
 */
package com.symerix.version2.home.model

import com.google.gson.annotations.SerializedName

/**
 * Because price and price_old have no annotation, Gson matches them only to JSON keys named
 * exactly price and price_old.
 */
data class ProductCVLastSeen(
    @SerializedName("id") val id: Int?,
    @SerializedName("product_name") val title: String,
    val price: Double?,
    val price_old: Double?,
    @SerializedName("meanReviewsValue") val reviewsValue: Double?,
    @SerializedName("avg_review") val stars: Int?,
    @SerializedName("num_reviews") val numReviews: Int?,
    @SerializedName("product_image") val image: String?,
    @SerializedName("badge") val offer: String?,
    @SerializedName("presentation") val presentationQuantity: String?,
    @SerializedName("productPresentationUnit") val presentationUnit: String?,
    @SerializedName("fav") val favourite: Boolean?,
    @SerializedName("manufacturer_name") val brand: String
) {
    /**
     * Nested holder that keeps the current and old price as strings, not numbers.
     */
    data class Price(
        val price: String?,
        val price_old: String?,
    )
}
