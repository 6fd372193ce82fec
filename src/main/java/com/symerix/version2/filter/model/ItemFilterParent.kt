/*
 * A group of filter options compared by id; getChildrenText joins the selected children's names
 * with ", ", or returns "" when none is selected.
 */
package com.symerix.version2.filter.model

interface ItemFilterParent {
    val id: String
    var children: List<ItemFilter>
    val text: String
    val formData: Map<String, Any>?
    fun copy(): ItemFilterParent

    fun isEqual(filterTypeVM: ItemFilterParent): Boolean {
        return id == filterTypeVM.id
    }

    fun getChildrenText(): String {
        return children.filter { it.selected }.joinToString { it.name }
    }

    fun merge(filterTypeVM: ItemFilterParent)
}
