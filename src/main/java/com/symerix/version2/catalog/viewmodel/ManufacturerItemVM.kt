/*
 * Wraps a Manufacturer as a catalog filter item under the "manufacturers" key, and also exposes
 * the manufacturer's image.
 */
package com.symerix.version2.catalog.viewmodel

import com.symerix.version2.catalog.model.Manufacturer

class ManufacturerItemVM(
    manufacturer: Manufacturer
) : CatalogItemVM {
    override val id = manufacturer.id
    override val name = manufacturer.label
    val image = manufacturer.image
    override val keyFormData = "manufacturers"
    /**
     * The image is not passed to the new Manufacturer, only id and name.
     */
    override fun copy(): ManufacturerItemVM {
        return ManufacturerItemVM(
            Manufacturer(id, name)
        )
    }
}
