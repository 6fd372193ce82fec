/*
 * Contract for user session and cart count data; addNumCart adds one when called without an
 * argument.
 */
package com.symerix.version2.repository

interface UserRepositoryInterface {
    fun addNumCart(num: Int = 1)
    fun getGeozone(): String
    fun getIdCountry(): String
    fun getToken(): String
    fun getUserName(): String
    fun hasPinToBuy(): Boolean
    fun isLogged(): Boolean
    fun resetTickets()
    fun saveNumCart(num: Int)
}
