/*
 * Supplies a ProductService created once, at construction, from a new Service wrapping the given
 * preferences.
 */
package com.symerix.version2.di

import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.service.ProductService
import com.symerix.version2.service.Service

class LastSeenServiceRepositoryImpl(val preferencesHelper: PreferencesHelper):
    LastSeenServiceRepository {

    /**
     * The true argument matches the account and section repositories, not the app repository.
     */
    override var service: ProductService = Service(preferencesHelper).getRetrofit(true)
        .create(ProductService::class.java)

}
