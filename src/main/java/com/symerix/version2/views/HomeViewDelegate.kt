/*
 * Defines home-screen actions as an interface with default bodies, so implementers override only
 * the hooks they need; the search, scanner and image hooks do nothing by default. The product hook
 * opens ProductListViewPager with a list of product ids, a title and a start position, and does so
 * only when contextDelegate is an Activity.
 */
package com.symerix.version2.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.symerix.R
import com.symerix.version2.home.viewsModel.ImageCVItemVM
import com.symerix.version2.home.viewsModel.ProductCVItemVM
import com.symerix.version2.productList.ProductListViewPager

interface HomeViewDelegate {
    val contextDelegate: Context?
    fun searchToClick() {
    }

    fun goToBarcodeScanner() {
    }

    fun imageToClick(item:ImageCVItemVM) {
    }

    fun productToClick(title: String, item:ProductCVItemVM, items: List<ProductCVItemVM>? = null) {
        if (contextDelegate != null && contextDelegate is Activity) {
            val intent = Intent().setClass(
                contextDelegate!!,
                ProductListViewPager::class.java
            )

            var data = arrayListOf<String>()
            if (items != null) data = ArrayList(items.map { it.id })
            else {
                data.add(item.id)
            }
            // For example, items with ids a, b and c and an item with id b give position 1; if the
            // item is not in items, indexOf returns -1 and 0 is sent.
            val position = data.indexOf(item.id)
            intent.putExtra("com.symerix.version2.productList.data", data)
            intent.putExtra("com.symerix.version2.productList.title", title)
            intent.putExtra("com.symerix.version2.productList.position", if (position>=0) position.toInt() else 0)
            contextDelegate?.startActivity(intent)
            (contextDelegate as Activity).overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
        }

    }
}
