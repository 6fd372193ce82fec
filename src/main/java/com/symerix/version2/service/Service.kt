/*
 * Builds Retrofit clients whose OkHttp interceptors stamp each request with headers and query
 * parameters read from PreferencesHelper. They also save tokens returned in response headers back
 * there and retry some failures against an alternate base URL. Because headers are read per
 * request and saved per response, a token returned by one call is sent on the next.
 */
package com.symerix.version2.service

import com.symerix.config.ApiConfig

import com.symerix.preferences.PreferencesHelper
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Service(
    val preferencesHelper: PreferencesHelper
) {
    private val BASEURL = ApiConfig.API_URL_NEW
    private val BASEURLPORT = ApiConfig.API_URL_NEW
    private val BASEURLV1 = ApiConfig.API_URL_STATICS

    private fun getHeaderNT(): Headers {
        val myHeaderBuilder = Headers.Builder()
        myHeaderBuilder
            .add(
                "User-Agent",
                "nt_native_android - " + System.getProperty("http.agent") + " - v1.9.5"
            )
        val deviceLang = preferencesHelper.userLang
        myHeaderBuilder.add("Device-Lang", deviceLang)
        val token = preferencesHelper.token
        // Response header lookup in updateHeaders is case-insensitive, so its "Symerix" read
        // matches this "SymeRix" name.
        myHeaderBuilder.add("SymeRix", token)
        val tokenRem = preferencesHelper.tokenRememberMe
        myHeaderBuilder.add("SymeRixKML", tokenRem)
        val geoZone = preferencesHelper.geozoneId
        myHeaderBuilder.add("GeoZone-Id", geoZone)
        return myHeaderBuilder.build()
    }

    /**
     * Returns a copy aimed at BASEURLPORT when the URL contains BASEURL, and a null result means
     * the retry interceptor makes no second attempt.
     */
    private fun newRequestWithUrlPort(request: Request): Request? {
        if (request.url.toString().contains(BASEURL)) {
            val newUrl = request.url.toString().replace(BASEURL, BASEURLPORT)
            return request.newBuilder().url(newUrl).build()
        }
        return null
    }

    /**
     * Saves each of these response headers only when it is present and differs from the stored
     * value.
     */
    private fun updateHeaders(headers: Headers) {
        headers["JWT"]?.let { jwt ->
            if (preferencesHelper.jwt != jwt)
                preferencesHelper.saveJwt(jwt)
        }

        headers["Symerix"]?.let { nt ->
            if (preferencesHelper.token != nt)
                preferencesHelper.saveToken(nt)
        }

        headers["X-Nt-Geozone"]?.let { geoZone ->
            if(preferencesHelper.geozoneId != geoZone)
                preferencesHelper.saveGeozoneId(geoZone)
        }
    }

    /**
     * Builds a fresh client on each call, and because interceptors run in the order added, the
     * header-capture step sees the response only after the query and retry steps, including any
     * retry.
     */
    fun getRetrofit(version1: Boolean = false, customBaseUrl: String? = null): Retrofit {
        val client = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS) // connect timeout
            .writeTimeout(20, TimeUnit.SECONDS) // write timeout
            .readTimeout(20, TimeUnit.SECONDS) // read timeout
            .addInterceptor(HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.NONE
            })
            .addInterceptor { chain ->
                val original = chain.request()
                // headers() replaces the request's whole header set with the one getHeaderNT
                // builds fresh for this request.
                val request = original.newBuilder()
                    .headers(getHeaderNT())
                    .build()
                chain.proceed(request)
            }
            .addInterceptor {
                val response = it.proceed(it.request())
                updateHeaders(response.headers)
                return@addInterceptor response
            }
            .addInterceptor {
                val original = it.request()
                // Appends fixed and stored parameters after any existing ones, so
                // v1/wssearch/search?q=shoe leaves as
                // ...?q=shoe&device_type_id=3&channel_id=3&lang=…&gz=…, with the last two values
                // taken from PreferencesHelper.
                val url = original.url.newBuilder()
                    .addQueryParameter("device_type_id", "3")
                    .addQueryParameter("channel_id", "3")
                    .addQueryParameter("lang", preferencesHelper.userLangGz)
                    .addQueryParameter("gz", preferencesHelper.geozoneId)
                    .build()
                val request = original.newBuilder()
                    .url(url)
                    .build()
                return@addInterceptor it.proceed(request)
            }
            .addInterceptor {
                // On failure, retry once against the alternate port URL
                val request = it.request()
                var response: Response? = null
                try {
                    response = it.proceed(request)
                    // Among HTTP failures, only codes other than 400, 404 and 500 are retried, so
                    // a 503 gets a second attempt when an alternate URL exists while a 404 is
                    // returned unchanged.
                    if ((!response.isSuccessful) &&
                        (response.code != 400 &&
                                response.code != 500 &&
                                response.code != 404)
                    ) {
                        // Closing the first response releases it before the second attempt, whose
                        // result is returned even if it also fails.
                        newRequestWithUrlPort(request)?.let { r ->
                            response?.close()
                            response = it.proceed(r)
                        }
                    }
                } catch (e: Exception) {
                    // When the first proceed throws, response is still null, and the request then
                    // gets one attempt at the alternate URL if there is one; otherwise the failure
                    // is rethrown, with non-IO exceptions wrapped in IOException.
                    response?.close()
                    newRequestWithUrlPort(request)?.let { r ->
                        response = it.proceed(r)
                    } ?: throw (e as? IOException ?: IOException(e))
                }
                // When the first attempt threw and there was no alternate URL, its failure is
                // rethrown above.
                response ?: throw IOException()
            }
            .build()

        // customBaseUrl takes priority, otherwise version1 picks API_URL_STATICS and the default
        // picks API_URL_NEW, so getRetrofit(true) targets API_URL_STATICS.
        val baseURL = customBaseUrl ?: if (version1) BASEURLV1 else BASEURL

        return Retrofit.Builder()
            .baseUrl(baseURL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
