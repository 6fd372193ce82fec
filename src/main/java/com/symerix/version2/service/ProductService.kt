/*
 * Declares product listing calls: a filtered POST search, listings per ingredient, manufacturer,
 * campaign or category with query options, last-seen products and free-text search, all returning
 * untyped Gson maps.
 */
package com.symerix.version2.service

import com.google.gson.internal.LinkedTreeMap
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

@JvmSuppressWildcards
interface ProductService {
    @Headers("Content-type: application/json")
    @POST("products.json")
    @JvmSuppressWildcards
    fun get(@Body data:Map<String, Any?>): Call<LinkedTreeMap<Any, Any>>

    /**
     * Retrofit rejects a null value in options with an IllegalArgumentException, so callers must
     * drop null entries before this call and the three like it, while other values are sent via
     * toString.
     */
    @GET("ingredients/{id}/products.json")
    fun getIngredients(@Path("id") id:String, @QueryMap options: Map<String, Any?>): Call<LinkedTreeMap<Any, Any>>

    @GET("manufacturers/{id}/products.json")
    fun getManufacturers(@Path("id") id:String, @QueryMap options: Map<String, Any?>): Call<LinkedTreeMap<Any, Any>>

    @GET("campaigns/{id}/products.json")
    fun getCampaigns(@Path("id") id:String, @QueryMap options: Map<String, Any?>): Call<LinkedTreeMap<Any, Any>>

    @GET("categories/{id}/products.json")
    fun getCategories(@Path("id") id:String, @QueryMap options: Map<String, Any?>): Call<LinkedTreeMap<Any, Any>>

    @GET("v1/wssearch/lastseen")
    fun lastSeen(): Call<LinkedTreeMap<Any, Any>>

    @GET("v1/wssearch/search")
    fun searchProduct(@Query("q") search:String): Call<LinkedTreeMap<Any, Any>>
}
