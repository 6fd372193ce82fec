/*
 * Gson model of one section; SerializedName maps the JSON keys, and any field may arrive null.
 */
package com.symerix.version2.sections.model

import com.google.gson.annotations.SerializedName

data class Section (
    @SerializedName("section_name")
    val name: String?,
    @SerializedName("section_id")
    val id: String?,
    @SerializedName("image_url")
    val image: String?,
    val description: String?,
)
