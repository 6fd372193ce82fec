package com.symerix.version2.catalog.model

import com.google.gson.annotations.SerializedName

/**
 * Modelo para el fabricante
 */
data class Manufacturer(
        @SerializedName("manufacturer_id")
        val id: String,
        @SerializedName("manufacturer_name")
        val label: String,
        val image: String = ""
 )
