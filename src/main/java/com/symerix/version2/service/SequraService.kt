/*
 * Fetches one string map from the Retrofit base URL itself, since the path "." adds no further
 * segment.
 */
package com.symerix.version2.service

import com.google.gson.internal.LinkedTreeMap
import retrofit2.Call
import retrofit2.http.GET

interface SequraService {
    @GET(".")
    fun get(): Call<LinkedTreeMap<String, String>>
}
