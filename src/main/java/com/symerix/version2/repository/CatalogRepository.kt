/*
 * Fetches the catalog menu and the manufacturer list asynchronously through a Retrofit service
 * built from the supplied preferences. Results go to completion callbacks through
 * BaseRepository.callBack.
 */
package com.symerix.version2.repository

import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.catalog.model.ManufacturerResponse
import com.symerix.version2.catalog.model.MapperMenuCatalog
import com.symerix.version2.service.CatalogService
import com.symerix.version2.service.Service
import kotlin.Result

class CatalogRepository(preferencesHelper: PreferencesHelper) : BaseRepository(), CatalogRepositoryInterface {

    val service = Service(preferencesHelper).getRetrofit(true).create(CatalogService::class.java)

    override fun getMenu(completion: (Result<MapperMenuCatalog>) -> Unit) {
        val callService = service.getMenu()
        callService.enqueue(callBack(completion))
    }

    override fun getManufacturers(section: String?, completion: (Result<ManufacturerResponse>) -> Unit) {
        // A null section calls the endpoint without parameters; any other value, even an empty
        // string, is sent as a "section" map entry.
        if (section == null) {
            val callService = service.getManufacturers()
            callService.enqueue(callBack(completion))
        } else {
            val callService = service.getManufacturers(mapOf("section" to (section)))
            callService.enqueue(callBack(completion))
        }

    }
}
