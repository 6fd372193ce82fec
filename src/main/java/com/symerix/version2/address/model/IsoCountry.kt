/*
 * Gson model of one country: the ISO code read from "iso2", its geozones and its name, all
 * nullable.
 */
package com.symerix.version2.address.model

import com.google.gson.annotations.SerializedName

data class IsoCountry(@SerializedName("iso2") val iso: String?, val geozones: Map<String, String>?, val name: String?)
