/*
 * Posts a map as a JSON body to routing/routes.json and returns the reply as an untyped Gson map.
 */
package com.symerix.version2.service

import com.google.gson.internal.LinkedTreeMap
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface RouteService {
    @Headers("Content-type: application/json")
    @POST("routing/routes.json")
    @JvmSuppressWildcards
    fun get(@Body data: Map<String, Any>): Call<LinkedTreeMap<Any, Any>>
}
