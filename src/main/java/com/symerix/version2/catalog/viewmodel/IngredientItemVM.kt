/*
 * Wraps an Ingredient as a catalog filter item under the "ingredients_inc" form key. copy rebuilds
 * it from id and name.
 */
package com.symerix.version2.catalog.viewmodel

import com.symerix.version2.catalog.model.Ingredient

class IngredientItemVM(ingredient: Ingredient) : CatalogItemVM {
    override val id = ingredient.id
    override val name = ingredient.label
    override val keyFormData = "ingredients_inc"

    override fun copy(): IngredientItemVM {
        return IngredientItemVM(
            Ingredient(id, name)
        )
    }
}
