/*
 * One selectable filter option; isEqual compares names only, and setSelected flips the flag
 * instead of setting it.
 */
package com.symerix.version2.filter.model

interface ItemFilter {
    val id: String
    val name: String
    val text: String
    var selected: Boolean

    fun copy(): ItemFilter

    fun isEqual(itemFilter: ItemFilter): Boolean {
        return name == itemFilter.name
    }

    fun setSelected() {
        this.selected = !this.selected
    }
}
