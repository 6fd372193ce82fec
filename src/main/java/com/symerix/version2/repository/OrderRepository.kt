/*
 * Sends cart and order calls through a Retrofit OrderService built from the injected preferences.
 * Each call is enqueued asynchronously, and its response reaches the caller's completion through
 * the inherited callBack.
 */
package com.symerix.version2.repository

import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.service.OrderService
import com.symerix.version2.service.Service

class OrderRepository(preferencesHelper: PreferencesHelper):  BaseRepository(),OrderRepositoryInterface {

    val service = Service(preferencesHelper).getRetrofit(true).create(OrderService::class.java)

    override fun buy(
        id: String,
        isGift: Boolean,
        completion: (Result<*>) -> Unit
    ) {

        // Every purchase adds one unit with empty attribute fields and is_outlet set to false;
        // only the product id and gift flag vary.
        val json = mapOf(
            "product_id" to id,
            "attribute_id" to "",
            "attribute_desc" to "",
            "units" to 1,
            "is_outlet" to false,
            "is_gift" to isGift
        )

        service.cart(json).enqueue(callBack(completion))
    }

    override fun get(completion: (Result<*>) -> Unit) {
        val listCal = service.get()
        listCal.enqueue(callBack(completion))
    }
}
