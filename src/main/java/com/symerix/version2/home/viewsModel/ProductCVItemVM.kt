/*
 * Turns a ProductCV, whose fields may all be null, into display-ready values that are never null.
 * Each field gets its default when the object is built. Prices become two-decimal euro strings,
 * and the presentation text is built once up front. The stars value drives two renderings of the
 * rating: a coloured SpannableStringBuilder and a plain string of filled and hollow glyphs.
 */
package com.symerix.version2.home.viewsModel

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.symerix.version2.home.model.ProductCV

class ProductCVItemVM(productCV: ProductCV) {
    /**
     * A missing id becomes "0", so id is never empty.
     */
    val id: String = (productCV.id ?: 0).toString()
    /**
     * Lowercases the title and then capitalizes its first letter, so "IBUPROFEN GEL" becomes
     * "Ibuprofen gel".
     */
    val title: String = productCV.title?.toLowerCase()?.capitalize() ?: ""
    /**
     * Uses the default locale, so 3.5 may show as "3.50€" or "3,50€". A missing price shows as
     * "0.00€".
     */
    val pvp: String = "%.2f€".format(productCV.pvp ?: 0.0)
    val pvpDiscount: String = "%.2f€".format(productCV.pvpDiscount ?: 0.0)
    val reviewsValue: Double = productCV.reviewsValue ?: 0.0
    val stars: Int = productCV.stars ?: 0
    /**
     * A zero or missing count gives an empty string, and 12 gives "(12)".
     */
    val numReviews: String = productCV.numReviews?.let{ if (it != 0) "($it)" else ""} ?: ""
    /**
     * Changes a scale.width value of 170 to 300. Any URL without that exact parameter is left
     * unchanged.
     */
    val image: String = productCV.image?.replace("?scale.width=170","?scale.width=300") ?: ""
    val offer: String = productCV.offer ?: ""
    val presentation: String = setPresentation(productCV.presentationQuantity, productCV.presentationUnit)
    val favourite: Boolean = productCV.favourite ?: false
    private val rawWidth: Int = productCV.width ?: 0
    /**
     * A zero, negative or missing width falls back to 35.
     */
    val width: Int get() = if (rawWidth <= 0) 35 else rawWidth
    val action: String = productCV.action ?: ""
    val idAction: Int = productCV.idAction ?: 0
    val brand: String = productCV.brand ?: ""
    val hasDiscount: Boolean = setHasDiscount(productCV.pvpDiscount)
    val hasOffer: Boolean = (productCV.offer ?: "") != ""
    /**
     * True only for a positive discount price; null, zero or negative give false.
     */
    private fun setHasDiscount(pvpDiscount: Double?): Boolean{
        return if(pvpDiscount  != null) {
            pvpDiscount > 0
        } else{
            false
        }
    }
    private fun setPresentation(presentationQuantity: String?, presentationUnit: String?): String{
        // A trailing ".0" is removed, so "500.0" shows as "500". If only one part is present it is
        // returned alone, with no space.
        var quantity = presentationQuantity?.removeSuffix(".0") ?: ""
        var unit = presentationUnit ?: ""
        return when{
            quantity == "" -> unit
            unit == "" -> quantity
            else -> "${quantity} ${unit}"
        }
    }

    // Return the stars SpannableStringBuilder with star color change
    fun getSpannableStars(colorStar: Int, colorGray: Int = Color.LTGRAY): SpannableStringBuilder{
        val starts = "★★★★★"
        val spannableStar = SpannableStringBuilder(starts)
        when(stars){
            0 -> spannableStar.setSpan(ForegroundColorSpan(colorGray), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            1 -> {
                spannableStar.setSpan(ForegroundColorSpan(colorStar), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableStar.setSpan(ForegroundColorSpan(colorGray), 1, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            2 -> {
                spannableStar.setSpan(ForegroundColorSpan(colorStar), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableStar.setSpan(ForegroundColorSpan(colorGray), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            3 -> {
                spannableStar.setSpan(ForegroundColorSpan(colorStar), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableStar.setSpan(ForegroundColorSpan(colorGray), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            4 -> {
                spannableStar.setSpan(ForegroundColorSpan(colorStar), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableStar.setSpan(ForegroundColorSpan(colorGray), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            5 -> {
                spannableStar.setSpan(ForegroundColorSpan(colorStar), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            else -> spannableStar.setSpan(ForegroundColorSpan(Color.LTGRAY), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableStar
    }
    /**
     * Plain-text counterpart of getSpannableStars, using filled and hollow glyphs. Out-of-range
     * values show five hollow stars.
     */
    val startsString: String get() {
        return when(stars){
            0 -> "☆☆☆☆☆"
            1 -> "★☆☆☆☆"
            2 -> "★★☆☆☆"
            3 -> "★★★☆☆"
            4 -> "★★★★☆"
            5 -> "★★★★★"
            else ->"☆☆☆☆☆"
        }
    }
}
