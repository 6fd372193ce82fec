package com.symerix.version2.filter.model

interface ItemFilter {
    val id: String
    val name: String
    val text: String
    val selected: Boolean

    fun setSelected(selected: Boolean)
    fun copy(): ItemFilter

    /**
     * Matches on name only; id and selection state are ignored.
     */
    fun isEqual(itemFilter: ItemFilter): Boolean {
        return name == itemFilter.name
    }

    /**
     * Toggles the current state.
     */
    fun setSelected() {
        this.setSelected(!this.selected)
    }
}
