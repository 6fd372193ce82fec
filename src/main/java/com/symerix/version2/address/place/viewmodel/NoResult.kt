package com.symerix.version2.address.place.viewmodel

/**
 * Row posted when a lookup returns nothing, keeping the text that was searched.
 */
data class NoResult(val text: String): MultipleCustomPlaceItemVM()
