/*
 * Declares Retrofit endpoints for push logout by device, reading and saving communication
 * preferences, a keep-alive ping and profile image upload, with replies left as Gson-built maps or
 * Any.
 */
package com.symerix.version2.service

import com.google.gson.internal.LinkedTreeMap
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface AccountService {
    @POST("v1/wsauth/logoutPush")
    @FormUrlEncoded
    fun logOut(@Field("device_uuid") uuid:String): Call<Any>

    // Communication Info
    @GET("my/preferences.json")
    fun getCommunicationInfo(): Call<Array<LinkedTreeMap<Any, Any>>>

    @Headers("Content-type: application/json")
    @POST("my/preferences.json")
    fun saveCommunicationInfo(@Body data: @JvmSuppressWildcards List<Any>): Call<Any>

    // Keep alive
    @GET("v1/wsapps/keepalive")
    fun keepAlive():Call<LinkedTreeMap<String, Int>>

    // Upload Image
    @Multipart
    @POST("v1/wscustomer/uploadimage")
    fun uploadImage(@Part image: MultipartBody.Part):Call<LinkedTreeMap<String, Any>>
}
