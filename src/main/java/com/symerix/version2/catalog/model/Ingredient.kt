package com.symerix.version2.catalog.model

/**
 * Modelo para el ingrediente
 */
data class Ingredient(
        val id: String,
        val label: String
)
