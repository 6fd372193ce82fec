/*
 * Defines a suspending place search by query and ISO country code.
 */
package com.symerix.version2.library.place

interface Places {
  suspend fun get(search: String, isoCountry: String): List<ResultSearchPlace>
}
