/*
 * Gson model for a countries list, each entry pairing a country_id with a name; fields may be
 * null.
 */
package com.symerix.version2.address.model

import com.google.gson.annotations.SerializedName

data class Countries(
    @SerializedName("countries")
    val list: List<Country>?
) {

    data class Country(
        @SerializedName("country_id")
        val id: String?,
        @SerializedName("country")
        val name: String?
    )
}
