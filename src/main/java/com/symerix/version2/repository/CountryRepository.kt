/*
 * Provides the country table by parsing a JSON string stored in the class into a map from string
 * ids to IsoCountry objects, returned as a successful RepositoryResult. Construction also builds a
 * Retrofit CountryService from the app's preferences, but getIsos makes no network call.
 */
package com.symerix.version2.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.symerix.SymerixApp
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.address.model.IsoCountry
import com.symerix.version2.service.CountryService
import com.symerix.version2.service.Service

class CountryRepository : BaseRepository(),CountryRepositoryInterface{

    val preferencesHelper = PreferencesHelper(SymerixApp.instance)
    private val service = Service(preferencesHelper).getRetrofit().create(CountryService::class.java)

    override fun getIsos(): RepositoryResult<Map<String, IsoCountry>> {
        // Gson reads the outer object as the map, so key "240" yields the entry whose iso2 is "ES"
        // and default_geozone is 2. A parse error is thrown to the caller rather than returned as
        // a failure.
        val isos = Gson().fromJson<Map<String, IsoCountry>>(exampleJson, Token().type)
        return RepositoryResult.success(isos)
    }

    /**
     * The subclass keeps the full generic type at runtime, which Gson needs in order to build
     * IsoCountry values instead of plain maps.
     */
    class Token: TypeToken<Map<String, IsoCountry>>()

    private val exampleJson = """
{
"240": {
"name": "ESPAÑA",
"iso2": "ES",
"default_lang": "es",
"langs": {
"1": "es"
},
"visible_langs": {
"1": "es"
},
"geozones": {
"2": "Peninsula",
"3": "Baleares",
"4": "Canarias"
},
"is_visible": true,
"default_geozone": 2
},
"241": {
"name": "PORTUGAL",
"iso2": "PT",
"default_lang": "pt",
"langs": {
"2": "pt"
},
"visible_langs": {
"2": "pt"
},
"geozones": {
"7": "Portugal"
},
"is_visible": true,
"default_geozone": 7
},
"251": {
"name": "FRANCE",
"iso2": "FR",
"default_lang": "fr",
"langs": {
"3": "fr"
},
"visible_langs": {
"3": "fr"
},
"geozones": {
"8": "Francia"
},
"is_visible": true,
"default_geozone": 8
},
"252": {
"name": "GERMANY",
"iso2": "DE",
"default_lang": "de",
"langs": {
"4": "de"
},
"visible_langs": [],
"geozones": {
"9": "Germany"
},
"is_visible": false,
"default_geozone": 9
},
"253": {
"name": "ITALY",
"iso2": "IT",
"default_lang": "it",
"langs": {
"5": "it"
},
"visible_langs": [],
"geozones": {
"10": "Italia"
},
"is_visible": false,
"default_geozone": 10
},
"258": {
"name": "BELGIUM",
"iso2": "BE",
"default_lang": "fr",
"langs": {
"3": "fr"
},
"visible_langs": {
"3": "fr"
},
"geozones": {
"11": "Belgium"
},
"is_visible": true,
"default_geozone": 11
}
}
"""
}
