/*
 * Fetches a JSON object of countries, which Gson parses into a map from key to IsoCountry.
 */
package com.symerix.version2.service

import com.symerix.version2.address.model.IsoCountry
import retrofit2.Call
import retrofit2.http.GET

interface CountryService {
    // Countries
    @GET("countries/countries.json")
    fun getIsos(): Call<Map<String, IsoCountry>>
}
