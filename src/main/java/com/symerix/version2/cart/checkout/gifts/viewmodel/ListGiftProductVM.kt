/*
 * Groups one category's gifts under its title; merge matches incoming gifts to existing ones by id
 * and forwards each match, skipping ids it lacks.
 */
package com.symerix.version2.cart.checkout.gifts.viewmodel

import com.symerix.cart.checkout.GiftCategory

class ListGiftProductVM(giftCategory: GiftCategory) {
    val title = giftCategory.categoryName
    val data = giftCategory.gifts.map { giftProduct -> GiftProductVM(giftProduct) }

    fun merge(listGiftProductVM: ListGiftProductVM) {
        for (j in 0 until listGiftProductVM.data.size) {
            data.find {
                it.id == listGiftProductVM.data[j].id

            }?.run {
                merge(listGiftProductVM.data[j])
            }
        }
    }
}
