/*
 * Supplies an AccountService built once, at construction, from a new Service wrapping the given
 * preferences.
 */
package com.symerix.version2.di

import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.service.AccountService
import com.symerix.version2.service.Service

class AccountServiceRepositoryImpl(val preferencesHelper: PreferencesHelper):
    AccountServiceRepository {

    /**
     * getRetrofit is called with true here, whereas AppServiceRepositoryImpl uses its default
     * argument.
     */
    override var service: AccountService = Service(preferencesHelper).getRetrofit(true)
        .create(AccountService::class.java)

}
