/*
 * Turns a keyed map of ISO countries into one InfoCountry, found either by geozone key or by
 * country key; when nothing matches, both fields are empty strings.
 */
@file:JvmName("IsoCountryKt")

package com.symerix.version2.address.model

fun Map<String, IsoCountry>.getIsoWithGeozone(id: String): InfoCountry {
    // Geozone values are ignored and countries with null geozones add nothing; if two countries
    // share a geozone key, the first in map order wins.
    return this
        .flatMap { (_, isoCountry) ->
            isoCountry.geozones?.map { entry ->
                entry.key to InfoCountry(isoCountry.name ?: "", isoCountry.iso ?: "")
            } ?: listOf()
        }.find { (geozone, _) ->
            geozone == id
        }
        ?.second
        ?: InfoCountry("", "")
}

fun Map<String, IsoCountry>.getIsoWithCountry(id: String): InfoCountry {
    return InfoCountry(this[id]?.name ?: "", this[id]?.iso ?: "")
}
