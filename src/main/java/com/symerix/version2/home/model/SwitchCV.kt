/*
 * Gson-parsed switch entry whose action is read from the url key, while text, subtext and icon use
 * their own names.
 */
package com.symerix.version2.home.model

import com.google.gson.annotations.SerializedName

data class SwitchCV(
    @SerializedName("url") val action: String?,
    val text: String?,
    val subtext: String?,
    val icon: String?,
)
