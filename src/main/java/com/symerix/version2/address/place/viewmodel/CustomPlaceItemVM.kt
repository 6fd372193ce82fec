/*
 * Wraps one search result and reads its id, place and text lines through to it on each access, so
 * equality compares only the wrapped result.
 */
package com.symerix.version2.address.place.viewmodel

import com.symerix.version2.library.place.Place
import com.symerix.version2.library.place.ResultSearchPlace

data class CustomPlaceItemVM(private val resultSearchPlace: ResultSearchPlace) {
    val id: String
        get() = resultSearchPlace.id
    val place: Place
        get() = resultSearchPlace.place
    val primaryText: String
        get() = resultSearchPlace.primaryText
    val secondaryText: String
        get() = resultSearchPlace.secondaryText
}
