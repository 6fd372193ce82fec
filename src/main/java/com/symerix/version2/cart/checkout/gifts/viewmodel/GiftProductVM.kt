/*
 * Wraps a gift product as display-ready strings and flags, each copied once at construction. A
 * later refresh reaches an existing instance only through merge, which updates the
 * points-availability flag and then fires the optional action callback so a bound view can redraw.
 */
package com.symerix.version2.cart.checkout.gifts.viewmodel

import android.util.Log
import com.symerix.cart.checkout.GiftProduct
import com.symerix.catalog.products.SimpleProduct

class GiftProductVM(giftProduct: GiftProduct, var action: (()->Unit)? = null) {
    var product: SimpleProduct
    var id: String
    var name: String
    var image: String
    var presentation: String
    var description: String
    var price: String
    var hasPrice: Boolean
    var points: String
    var hasPoints: Boolean
    var availablePoints: Boolean
    var manufacturer: String
    var hasAttributes: Boolean

    init {
        this.product = giftProduct.simpleProduct
        this.id = product.id
        this.name = if (product.name != "Null") product.name else ""
        // Swaps the width query parameter so the image is requested at width 300 instead of 170;
        // URLs without this exact substring stay unchanged.
        this.image = product.image.replace("?scale.width=170", "?scale.width=300")
        this.presentation = if (product.presentation != "null") product.presentation else ""
        this.description = giftProduct.description
        this.price = if (product.price != "null") product.price else ""
        // hasPrice and hasPoints depend on emptiness, so a price of the string "null" gives
        // hasPrice false.
        this.hasPrice = price != ""
        this.points = giftProduct.points
        this.hasPoints = points != ""
        this.availablePoints = giftProduct.isAvailableWithPoints
        this.manufacturer = giftProduct.simpleProduct.manufacturerName
        this.hasAttributes = giftProduct.isHasAttributes
    }

    fun merge(giftProductVM: GiftProductVM) {
        if (giftProductVM.availablePoints != this.availablePoints) {
            Log.d("GiftProductAdapter", giftProductVM.name)
            this.availablePoints = giftProductVM.availablePoints
            this.action?.invoke()
        }
    }
}
