/*
 * Supplies a SectionService built once, at construction, from a new Service wrapping the given
 * preferences.
 */
package com.symerix.version2.di

import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.service.SectionService
import com.symerix.version2.service.Service

class SectionServiceRepositoryImpl(val preferencesHelper: PreferencesHelper):
    SectionServiceRepository {

    /**
     * The true argument matches the account and last-seen repositories, not the app repository.
     */
    override var service: SectionService = Service(preferencesHelper).getRetrofit(true)
        .create(SectionService::class.java)

}
