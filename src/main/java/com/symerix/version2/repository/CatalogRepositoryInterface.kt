/*
 * Declares the asynchronous catalog lookups, each answering through a completion callback.
 */
package com.symerix.version2.repository

import com.symerix.version2.catalog.model.ManufacturerResponse
import com.symerix.version2.catalog.model.MapperMenuCatalog
import kotlin.Result

interface CatalogRepositoryInterface {
    fun getMenu(completion: (Result<MapperMenuCatalog>) -> Unit)
    /**
     * Section defaults to null, which requests manufacturers without a section parameter.
     */
    fun getManufacturers(section: String? = null, completion: (Result<ManufacturerResponse>) -> Unit)
}
