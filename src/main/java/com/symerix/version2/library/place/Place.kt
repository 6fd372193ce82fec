/*
 * Holds a parcelable address with coordinates and raw component names; getFullAddress joins the
 * non-empty street and street number with ", ", so street "Main" with number "4" gives "Main, 4".
 */
package com.symerix.version2.library.place

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Place(
  val id: String,
  val street: String,
  val city: String,
  val region: String,
  val postCode: String,
  val streetNumber: String,
  val latitude: Double,
  val longitude: Double,
  val data: Map<String, List<String>>
) : Parcelable {
  fun getFullAddress(): String {
    val list = arrayListOf<String>()
    if (street != "") list.add(street)
    if (streetNumber != "") list.add(streetNumber)
    return list.joinToString()
  }
}
