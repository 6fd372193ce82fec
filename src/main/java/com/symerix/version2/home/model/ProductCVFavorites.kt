package com.symerix.version2.home.model

import com.google.gson.annotations.SerializedName

data class ProductCVFavorites(
    @SerializedName("product_id") val id: Int?,
    @SerializedName("product_name") val title: String?,
    @SerializedName("product_price") val pvpWithEuros: String?,
    @SerializedName("product_price_old") val pvpDiscountWithEuros: String?,
    @SerializedName("meanReviewsValue") val reviewsValue: Double?,
    @SerializedName("review_stars") val stars: Int?,
    @SerializedName("review_count") val numReviews: Int?,
    @SerializedName("product_image") val image: String?,
    @SerializedName("badge") val offer: String?,
    @SerializedName("product_presentation") val presentationQuantity: String?,
    @SerializedName("fav") val favourite: Boolean?,
    @SerializedName("manufacturer_name") val brand: String?
) {
    // Numeric values parsed from the price texts without their trailing currency symbol, on each
    // read, since Gson fills the fields without running the constructor
    val pvp: Double? get() = pvpWithEuros?.dropLast(1)?.toDouble()
    val pvpDiscount: Double? get() = pvpDiscountWithEuros?.dropLast(1)?.toDouble()
}
