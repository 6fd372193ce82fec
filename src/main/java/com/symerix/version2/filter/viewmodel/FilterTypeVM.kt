/*
 * Holds an ordered list of filters built from a JSON array of filter definitions. It keeps only
 * entries of type "list" that yield at least one selection. The JSON constructor turns a
 * "tag_values" entry into one filter per tag key and any other list entry into a single
 * FilterDetail, each wrapped in FilterDetailVM. Once built, merge pulls state from another
 * instance into matching filters and drops the filter keyed by a catalog item, replace swaps in or
 * appends a filter matched by isEqual, and copy builds a new instance from per-element copies.
 */
package com.symerix.version2.filter.viewmodel

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.symerix.version2.saveDefault
import com.symerix.version2.catalog.viewmodel.CatalogItemVM
import com.symerix.version2.filter.model.FilterDetail
import com.symerix.version2.filter.model.ItemFilterParent
import com.symerix.version2.filter.model.ItemSelection

class FilterTypeVM() {
    /**
     * The JSON constructor compares each entry's type field with these values and accepts only
     * LIST; among the names, only TAG_VALUES changes how an entry is parsed.
     */
    enum class Type(val value: String) {
        LIST("list");

        enum class Name(val value: String) {
            FORMATS("formats"),
            TAG_VALUES("tag_values")
        }
    }

    val data: ArrayList<ItemFilterParent> = arrayListOf()
    fun copy(): FilterTypeVM {
        val instance = FilterTypeVM()
        // The new instance gets its own list filled with each element's copy(), so adding to or
        // removing from one list leaves the other unchanged.
        instance.data.addAll(this.data.map { it.copy() })
        return instance
    }

    /**
     * Merges the state of matching filters from [filterTypeVM] and removes the filter keyed by [catalogItemVM]
     */
    fun merge(filterTypeVM: FilterTypeVM?, catalogItemVM: CatalogItemVM?){
        // Each local filter is merged with every entry of the other instance that isEqual matches,
        // in that instance's order; a null argument skips this loop entirely.
        data.forEachIndexed { index, filter ->
            filterTypeVM?.let {
                val filters = it.data.filter { f -> f.isEqual(filter) }
                filters.forEach { f ->
                    data[index].merge(f)
                }
            }
        }
        catalogItemVM?.let { catalogItemVM ->
            val index = data.indexOfFirst { it.id == catalogItemVM.keyFormData }
            if (index >= 0) {
                data.removeAt(index)
            }
        }
    }
    fun replace(itemFilterParent: ItemFilterParent){
        // A match keeps its position, so replacing the second of three filters leaves it second;
        // with no match the filter is appended at the end.
        val index = data.indexOfFirst { it.isEqual(itemFilterParent) }
        if(index >= 0){
            data[index] = itemFilterParent
        }else{
            data.add(itemFilterParent)
        }
    }
    constructor(jsonArray: JsonArray) : this() {
         jsonArray.forEach { e ->
            val jsonObjectFormat: JsonObject? = saveDefault(null) {
                e.asJsonObject
            }
            val type = jsonObjectFormat?.run { saveDefault("") { this.get(FilterDetail.Key.TYPE.value).asString } }
            // Entries that are not objects or whose type is not "list" add nothing.
            if(jsonObjectFormat != null && type == Type.LIST.value){
                val name = jsonObjectFormat.run {
                    saveDefault("") { get(FilterDetail.Key.NAME.value).asString }
                }
                // tag_values expands into one filter per key. For example, values {"color":
                // {"red": {...}}} gives label "color", name "tags_color" and one selection "red".
                if(name == Type.Name.TAG_VALUES.value) {
                    jsonObjectFormat.run {
                        saveDefault(JsonObject()) { get(FilterDetail.Key.VALUES.value).asJsonObject }
                    }.entrySet().forEach {keyValue->
                        val dataItemSelection = arrayListOf<ItemSelection>()
                        // Each inner entry becomes an unselected ItemSelection named by its key,
                        // with the inner object as its payload.
                        saveDefault(JsonObject()) { keyValue.value.asJsonObject }.entrySet()
                            .forEach { e->
                                saveDefault(JsonObject()) { e.value.asJsonObject }.let { jsonStar ->
                                    dataItemSelection.add(ItemSelection(e.key,false,jsonStar))
                                }
                            }
                        // A tag key with no inner entries produces no filter.
                        if(dataItemSelection.isNotEmpty()){
                            val filterK = FilterDetail(label = keyValue.key, name = "tags_${keyValue.key}", itemsSelection = dataItemSelection)
                            data.add(FilterDetailVM(filterK))
                        }
                    }
                }else{
                    val filterDetail = FilterDetail(jsonObjectFormat)
                    // A plain list entry is kept only if FilterDetail produced at least one
                    // selection.
                    if(filterDetail.itemsSelection.isNotEmpty()){
                        data.add(FilterDetailVM(filterDetail))
                    }
                }
            }
        }
    }
}
