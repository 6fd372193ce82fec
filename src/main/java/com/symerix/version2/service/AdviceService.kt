/*
 * Fetches the GPRD disclaimer JSON, which Gson parses into an untyped LinkedTreeMap.
 */
package com.symerix.version2.service

import com.google.gson.internal.LinkedTreeMap
import retrofit2.Call
import retrofit2.http.GET

interface AdviceService {
    @GET("i18n/apps_gprd_disclaimer.json")
    fun getGPRD(): Call<LinkedTreeMap<Any, Any>>
}
