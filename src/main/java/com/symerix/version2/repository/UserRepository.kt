/*
 * Wraps the app's PreferencesHelper to expose login state, user name, push token, country and
 * geozone ids, the purchase PIN flag and a stored cart item count. Nullable ids come back as empty
 * strings, so callers never receive null.
 */
package com.symerix.version2.repository

import com.symerix.SymerixApp
import com.symerix.preferences.PreferencesHelper

class UserRepository : BaseRepository(), UserRepositoryInterface {

    val preferencesHelper = PreferencesHelper(SymerixApp.instance)

    override fun addNumCart(num: Int) {
        // This is a read-then-write: with 3 items stored and num 2, the value 5 is saved.
        val actual = preferencesHelper.cartNumItems
        preferencesHelper.saveCartNumItems(actual + num)
    }

    override fun getGeozone(): String {
        return preferencesHelper.geozoneId ?: ""
    }

    override fun getIdCountry(): String {
        return preferencesHelper.countryId ?: ""
    }

    override fun getToken(): String {
        return preferencesHelper.pushToken
    }

    override fun getUserName(): String {
        return preferencesHelper.userName
    }

    override fun hasPinToBuy(): Boolean {
        // Only the PIN's presence matters; its value is never read here.
        return preferencesHelper.pinBuy != null
    }

    override fun isLogged(): Boolean {
        return preferencesHelper.isLogged()
    }

    override fun resetTickets() {
        preferencesHelper.resetTicketsMessages()
    }

    override fun saveNumCart(num: Int) {
        preferencesHelper.saveCartNumItems(num)
    }
}
