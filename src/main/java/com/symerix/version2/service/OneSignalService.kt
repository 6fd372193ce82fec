/*
 * Fetches the same GPRD disclaimer path as AdviceService, returned as an untyped Gson map.
 */
package com.symerix.version2.service

import com.google.gson.internal.LinkedTreeMap
import retrofit2.Call
import retrofit2.http.GET

interface OneSignalService {
    @GET("i18n/apps_gprd_disclaimer.json")
    fun getData(): Call<LinkedTreeMap<Any, Any>>
}
