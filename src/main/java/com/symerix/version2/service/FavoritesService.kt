/*
 * Fetches the customer's favourites as an untyped Gson map.
 */
package com.symerix.version2.service

import com.google.gson.internal.LinkedTreeMap
import retrofit2.Call
import retrofit2.http.GET

interface FavoritesService {
    @GET("v1/wscustomer/favourites")
    fun get(): Call<LinkedTreeMap<Any, Any>>

}
