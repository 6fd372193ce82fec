package com.symerix.version2.home.model

import com.google.gson.annotations.SerializedName

data class ProductCVFavorites(
    @SerializedName("product_id") val id: Int?,
    @SerializedName("product_name") val title: String?,
    @SerializedName("product_price") val pvpWithEuros: String?,
    // Numeric value parsed from the price text without its trailing currency symbol
    val pvp: Double? = pvpWithEuros?.dropLast(1)?.toDouble(),
    @SerializedName("product_price_old") val pvpDiscountWithEuros: String?,
    val pvpDiscount: Double? = pvpDiscountWithEuros?.dropLast(1)?.toDouble(),
    @SerializedName("meanReviewsValue") val reviewsValue: Double?,
    @SerializedName("review_stars") val stars: Int?,
    @SerializedName("review_count") val numReviews: Int?,
    @SerializedName("product_image") val image: String?,
    @SerializedName("badge") val offer: String?,
    @SerializedName("product_presentation") val presentationQuantity: String?,
    @SerializedName("fav") val favourite: Boolean?,
    @SerializedName("manufacturer_name") val brand: String?
)
