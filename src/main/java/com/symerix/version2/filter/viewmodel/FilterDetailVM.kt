/*
 * Represents one filter group built from a FilterDetail: the label becomes text, the name becomes
 * id, and each selection becomes an ItemSelectionVM child. formData turns the selected children
 * into request values, merge copies selection state from another group, and copy duplicates the
 * group with each child copied.
 */
package com.symerix.version2.filter.viewmodel

import com.symerix.version2.filter.model.FilterDetail
import com.symerix.version2.filter.model.ItemFilter
import com.symerix.version2.filter.model.ItemFilterParent
import java.util.Locale

class FilterDetailVM() : ItemFilterParent {
    override var text: String = ""
    override var id: String = ""
    override var children: List<ItemFilter> = listOf()

    constructor(filterDetail: FilterDetail) : this() {
        this.text = filterDetail.label
        this.id = filterDetail.name
        this.children = filterDetail.itemsSelection.map {
            ItemSelectionVM(it)
        }.sortedBy {
            // Ordering depends on the device's default locale.
            it.name.uppercase(Locale.getDefault())
        }
    }

    override fun copy(): ItemFilterParent {
        val filterDetailVM = FilterDetailVM()
        filterDetailVM.text = this.text
        filterDetailVM.id = this.id
        filterDetailVM.children = this.children.map {
            it.copy()
        }
        return filterDetailVM
    }

    // Selected names keyed by their position, wrapped under this filter's id.
    override val formData: Map<String, Any>?
        get() {
            // Example: children A (selected), B, C (selected) give {id={0=A, 1=C}}. Indices count
            // selected children only.
            val values = mutableMapOf<String, String>()
            children.filter {
                it.selected
            }.map {
                it.name
            }.forEachIndexed { index, s ->
                values.putAll(mapOf<String, String>(
                    index.toString() to s
                ))
            }
            return if (values.isEmpty()) null
            else
                mapOf<String, Map<String, String>>(id to values)
        }

    override fun merge(filterTypeVM: ItemFilterParent) {
        // Runs whenever the other group is a FilterDetailVM, even one with a different id.
        if (this.isEqual(filterTypeVM) || filterTypeVM is FilterDetailVM) {
            children.forEachIndexed { index, itemFilter ->
                filterTypeVM.children.forEach { itemFilterParent ->
                    if (itemFilterParent.isEqual(itemFilter)) {
                        // Children without a match keep their state. If several match, the last
                        // one wins.
                        children[index].selected = itemFilterParent.selected
                    }
                }
            }
        }
    }
}
