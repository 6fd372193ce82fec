/*
 * Callbacks the pager activity implements to show a let-me-know dialog and refresh menu badges.
 */
package com.symerix.version2.productList

interface ProductListViewPagerInterface {
    fun showLetMeKnowDialog(idProduct: String)

    fun updateCartBadgedMenuItem()

    fun updateFavoriteBadgedMenuItem()
}
