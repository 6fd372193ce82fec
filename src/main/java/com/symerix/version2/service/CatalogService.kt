/*
 * Loads the catalog section menu and the manufacturer lists into typed models.
 */
package com.symerix.version2.service

import com.symerix.version2.catalog.model.ManufacturerResponse
import com.symerix.version2.catalog.model.MapperMenuCatalog
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface CatalogService {
    @GET("v1/wscatalog/sections?cats=1")
    fun getMenu(): Call<MapperMenuCatalog>

    // Manufacturers
    @GET("v1/wscatalog/manufacturers/")
    fun getManufacturers(): Call<ManufacturerResponse>

    /**
     * Uses the same endpoint as the no-argument overload, with each section entry becoming a query
     * parameter, so an empty map sends the identical request.
     */
    @GET("v1/wscatalog/manufacturers/")
    fun getManufacturers(@QueryMap section:Map<String, String>): Call<ManufacturerResponse>
}
