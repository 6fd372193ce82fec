/*
 * Supplies an AppService created when the repository is constructed, from a new Service over the
 * preferences.
 */
package com.symerix.version2.di

import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.service.AppService
import com.symerix.version2.service.Service

class AppServiceRepositoryImpl(val preferencesHelper: PreferencesHelper): AppServiceRepository {

    /**
     * getRetrofit is called without arguments here, unlike the other repositories, which pass
     * true.
     */
    override var service: AppService = Service(preferencesHelper).getRetrofit()
        .create(AppService::class.java)

}
