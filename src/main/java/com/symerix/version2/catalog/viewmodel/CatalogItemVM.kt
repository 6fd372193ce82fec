/*
 * Defines the shared shape of catalog filter items: an id, a display name and the form key used by
 * getFormData.
 */
package com.symerix.version2.catalog.viewmodel

interface CatalogItemVM {
    fun isEqual(vm: CatalogItemVM?): Boolean {
        // Returns false for null, because a non-null id never equals null.
        return this.id.equals(vm?.id) && name.equals(vm?.name)
    }

    fun getFormData(): Map<String, Any> {
        val formData = mutableMapOf<String, Any>()
        // For example, id "42" with key "campaigns" gives {"campaigns": {"0": "42"}}.
        formData[keyFormData] = mapOf("0" to id)
        return formData
    }

    fun copy(): CatalogItemVM

    val id: String

    val name: String

    val keyFormData: String
}
