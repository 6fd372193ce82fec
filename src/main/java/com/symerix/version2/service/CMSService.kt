/*
 * Fetches CMS content for the home screen, a named section or a named page, with each reply parsed
 * into a list of untyped Gson maps.
 */
package com.symerix.version2.service

import com.google.gson.internal.LinkedTreeMap
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface CMSService {
    @GET("cms/home.json")
    fun getHome(): Call<List<LinkedTreeMap<Any, Any>>>

    @GET("cms/sections/{section}.json")
    fun getSection(@Path("section") section: String): Call<List<LinkedTreeMap<Any, Any>>>

    @GET("cms/pages/{cms}.json")
    fun getCMSPage(@Path("cms") cms: String): Call<List<LinkedTreeMap<Any, Any>>>
}
