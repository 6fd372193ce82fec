package com.symerix.version2.address.place.viewmodel

/**
 * Data-free row kind, shared as one instance and placed last in every posted list.
 */
object Map: MultipleCustomPlaceItemVM()
