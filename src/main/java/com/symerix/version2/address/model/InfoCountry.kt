/*
 * Holds a country name and iso value, both required non-null strings.
 */
package com.symerix.version2.address.model

data class InfoCountry(
    val name: String,
    val iso: String
)
