/*
 * Callbacks a gifts host implements: show loading, open a category, close it.
 */
package com.symerix.version2.cart.checkout.gifts

import com.symerix.version2.cart.checkout.gifts.viewmodel.ListGiftProductVM

interface GiftsInterface {

    fun load()
    fun goSeeAll(data: ListGiftProductVM)
    fun exitSeeAll()

}
