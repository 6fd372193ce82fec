package com.symerix.version2.address.place.viewmodel

/**
 * Row for one matched place, whose primary and secondary text the adapter shows.
 */
data class Result(val placeItemVM: CustomPlaceItemVM): MultipleCustomPlaceItemVM()
