package com.symerix.version2.catalog.model

/**
 * Respuesta de webservice de fabricante
 *
 */
data class ManufacturerResponse(val response : List<Manufacturer>)
