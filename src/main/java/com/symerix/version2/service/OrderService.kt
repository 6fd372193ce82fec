/*
 * Declares order calls for listing orders, fetching tracking for one order as named JSON arrays,
 * and posting a cart map.
 */
package com.symerix.version2.service

import com.google.gson.JsonArray
import com.google.gson.internal.LinkedTreeMap
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface OrderService {

    @GET("v2/wsorder/order/")
    @JvmSuppressWildcards
    fun get(): Call<Any>

    @GET("my/orders/{internalOrderId}/tracking.json")
    fun getTrackingOrder(@Path("internalOrderId") internalOrderId:String): Call<LinkedTreeMap<String, JsonArray>>

    @Headers("Content-type: application/json")
    @POST("v1/wscart/cart/")
    @JvmSuppressWildcards
    fun cart(@Body data: Map<String, Any>): Call<Any>

}
