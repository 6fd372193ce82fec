/*
 * Fetches catalog sections as an untyped map from the path that CatalogService.getMenu calls
 * without cats=1.
 */
package com.symerix.version2.service

import com.google.gson.internal.LinkedTreeMap
import retrofit2.Call
import retrofit2.http.GET

interface SectionService {
    @GET("v1/wscatalog/sections")
    fun get(): Call<LinkedTreeMap<Any, Any>>
}
