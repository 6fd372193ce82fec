package com.symerix.version2.library.place

import com.google.android.libraries.places.api.model.AutocompletePrediction

/**
 * id holds the prediction's place ID; PlacesImpl matches cached entries on it.
 */
data class ResultSearchPlace(
    val id: String,
    val primaryText: String,
    val secondaryText: String,
    val place: Place,
)

/**
 * Map an autocomplete prediction and a place to a resulting place search
 */
fun AutocompletePrediction.map(place: Place) = ResultSearchPlace(
    placeId,
    getPrimaryText(null).toString(),
    getSecondaryText(null).toString(),
    place,
)
