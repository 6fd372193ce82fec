package com.symerix.version2.address.place.viewmodel

/**
 * Sealed base of the row kinds, letting the adapter's when expressions cover every kind without an
 * else branch.
 */
sealed class MultipleCustomPlaceItemVM
