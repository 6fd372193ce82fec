/*
 * Declares two calls: a version check whose options map becomes query parameters, and a fetch of
 * the JWT as a string-to-string map.
 */
package com.symerix.version2.service

import com.google.gson.internal.LinkedTreeMap
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface AppService {
    @GET("v1/wsapps/version")
    fun checkVersion(@QueryMap options: Map<String, String>): Call<LinkedTreeMap<Any, Any>>

    @GET("my/token.json")
    fun getJWT(): Call<LinkedTreeMap<String, String>>
}
