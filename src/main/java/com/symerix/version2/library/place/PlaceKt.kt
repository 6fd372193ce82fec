/*
 * Converts a Google Places SDK place into the app's Place. Each address component fills at most
 * one field, chosen by its types. Every component's name and short name are also kept, keyed by
 * its first type. A second-level administrative area, when present, replaces the first-level
 * region.
 */
@file:JvmName("PlaceKt")

package com.symerix.version2.library.place

fun com.google.android.libraries.places.api.model.Place.map(): Place {
  var region = ""
  var city = ""
  var street = ""
  var streetNumber = ""
  var postCode = ""
  var subRegion = ""
  val data = mutableMapOf<String, List<String>>()
  addressComponents?.asList()?.let { addressComponents ->
    addressComponents.forEach {
      // Types are joined into one string and matched as substrings, and the first matching branch
      // wins.
      val name = it.types.joinToString()
      if (name.contains("route")) street = it.name
      else if (name.contains("locality")) city = it.name
      else if (name.contains("administrative_area_level_1")) region = it.name
      else if (name.contains("administrative_area_level_2")) subRegion = it.name
      else if (name == "postal_code") postCode = it.name
      else if (name.contains("street_number")) streetNumber = it.name
      data[it.types.firstOrNull() ?: ""] = listOf(it.name, it.shortName ?: "")
    }
  }
  // The second-level administrative area takes precedence over the first-level one
  region = if (subRegion == "") region else subRegion
  // A missing id becomes empty and missing coordinates become 0.0.
  return Place(
    this.id ?: "",
    street,
    city,
    region,
    postCode,
    streetNumber,
    this.latLng?.latitude ?: 0.0,
    this.latLng?.longitude ?: 0.0,
    data
  )
}
