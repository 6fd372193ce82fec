/*
 * Outcome of an address update: a nullable success flag and error text.
 */
package com.symerix.version2.address.model

data class MapperUpdateAddress(val success: Boolean?, val error: String?)
