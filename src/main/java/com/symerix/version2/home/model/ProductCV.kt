/*
 * Gives one common product shape to data from three sources: JSON via Gson, where the
 * SerializedName annotations map the renamed keys, and three secondary constructors that copy
 * fields from the favorites, catalog and last-seen models. Each secondary constructor sets width,
 * action and idAction to null, so only JSON-built instances can carry those three values.
 */
package com.symerix.version2.home.model

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable, so a key absent from the JSON or from a source model stays null. Fields
 * without an annotation are matched by their own names.
 */
data class ProductCV (
    @SerializedName("productId") val id: Int?,
    val title: String?,
    @SerializedName("price")  val pvp: Double?,
    @SerializedName("oldPrice")  val pvpDiscount: Double?,
    val reviewsValue: Double?,
    val stars: Int?,
    @SerializedName("num_reviews") val numReviews: Int?,
    @SerializedName("productImage") val image: String?,
    val offer: String?,
    @SerializedName("productPresentationQuantity") val presentationQuantity: String?,
    @SerializedName("productPresentationUnit") val presentationUnit: String?,
    val favourite: Boolean?,
    @SerializedName("manufacturer") val brand: String?,
    val width: Int?,
    val action: String?,
    val idAction: Int?
    ){

    /**
     * The favorites model supplies no presentation unit here, so presentationUnit is null as well
     * as the three JSON-only fields.
     */
    constructor(productCVFavorites: ProductCVFavorites) : this(
        id = productCVFavorites.id,
        title = productCVFavorites.title,
        pvp = productCVFavorites.pvp,
        pvpDiscount = productCVFavorites.pvpDiscount,
        reviewsValue = productCVFavorites.reviewsValue,
        stars = productCVFavorites.stars,
        numReviews = productCVFavorites.numReviews,
        image = productCVFavorites.image,
        offer = productCVFavorites.offer,
        presentationQuantity = productCVFavorites.presentationQuantity,
        presentationUnit = null,
        favourite = productCVFavorites.favourite,
        brand = productCVFavorites.brand,
        width = null,
        action = null,
        idAction = null
    )

    /**
     * The title is the shortName of the first entry in the catalog's title list, or null when that
     * list is null. Price, old price and brand come from nested objects read without null checks,
     * and both prices are converted to Double.
     */
    constructor(productCVFavorites: ProductCVCatalog) : this(
        id = productCVFavorites.id,
        title = productCVFavorites.title?.get(0)?.shortName,
        pvp = productCVFavorites.price.price.toDouble(),
        pvpDiscount = productCVFavorites.price.old_price.toDouble(),
        reviewsValue = productCVFavorites.reviewsValue,
        stars = productCVFavorites.stars,
        numReviews = productCVFavorites.numReviews,
        image = productCVFavorites.image,
        offer = productCVFavorites.offer,
        presentationQuantity = productCVFavorites.presentationQuantity,
        presentationUnit = productCVFavorites.presentationUnit,
        favourite = productCVFavorites.favourite,
        brand = productCVFavorites.brand.name,
        width = null,
        action = null,
        idAction = null
    )

    /**
     * The last-seen model's price and price_old map directly onto pvp and pvpDiscount with no
     * conversion.
     */
    constructor(productCVLastSeen: ProductCVLastSeen) : this(
        id = productCVLastSeen.id,
        title = productCVLastSeen.title,
        pvp = productCVLastSeen.price,
        pvpDiscount = productCVLastSeen.price_old,
        reviewsValue = productCVLastSeen.reviewsValue,
        stars = productCVLastSeen.stars,
        numReviews = productCVLastSeen.numReviews,
        image = productCVLastSeen.image,
        offer = productCVLastSeen.offer,
        presentationQuantity = productCVLastSeen.presentationQuantity,
        presentationUnit = productCVLastSeen.presentationUnit,
        favourite = productCVLastSeen.favourite,
        brand = productCVLastSeen.brand,
        width = null,
        action = null,
        idAction = null
    )
}
