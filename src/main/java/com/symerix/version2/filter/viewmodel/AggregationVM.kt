/*
 * Holds the state of one catalog listing query (catalog item, filter groups, sort, page, search
 * and suggestion text) and turns it into a nested form map. updateCatalogItemVM builds the catalog
 * item from an id, name and type, then parses an optional route: routes containing "buscar?" go
 * through addFilterSearch, all others through addFilterWith. Both add filter groups with every
 * value selected and read "sort". getFormData later merges sort, order, page, optional q and sug,
 * and a "filter" map built from the catalog item and each group. copy carries everything over
 * except page, which starts again at 1.
 */
package com.symerix.version2.filter.viewmodel

import com.symerix.version2.catalog.model.Campaign
import com.symerix.version2.catalog.model.Category
import com.symerix.version2.catalog.model.Ingredient
import com.symerix.version2.catalog.model.Manufacturer
import com.symerix.version2.catalog.viewmodel.CampaignItemVM
import com.symerix.version2.catalog.viewmodel.CatalogItemVM
import com.symerix.version2.catalog.viewmodel.CategoryItemVM
import com.symerix.version2.catalog.viewmodel.IngredientItemVM
import com.symerix.version2.catalog.viewmodel.ManufacturerItemVM
import com.symerix.version2.filter.model.FilterDetail
import com.symerix.version2.filter.model.ItemSelection
import java.net.URLDecoder

class AggregationVM() {
    var catalogItemVM: CatalogItemVM? = null
    var filterTypeVM = FilterTypeVM()
    var sort: OrderKey = OrderKey.DEFAULT
    var page = 1
    var search = ""
    var suggestion = ""

    /**
     * Derived from the runtime subtype of catalogItemVM. It is null when no item is set, and it
     * never yields SEARCH, SUGGESTION or NONE.
     */
    val typeCatalog: TypeCatalog?
        get() {
            return when (catalogItemVM) {
                is CategoryItemVM -> TypeCatalog.CATEGORY
                is ManufacturerItemVM -> TypeCatalog.MANUFACTURER
                is IngredientItemVM -> TypeCatalog.INGREDIENT
                is CampaignItemVM -> TypeCatalog.CAMPAIGN
                else -> null
            }
        }

    // Query parameters prefixed with "fx_" hold selected filter values, except the current catalog's own key.
    private fun addFilterWith(route: String) {
        val key = catalogItemVM?.keyFormData ?: ""
        // Example: "x?fx_brand=A,B&sort=price" adds a group "brand" with A and B selected and sets
        // sort to PRICE. A pair without exactly one "=" is skipped. If the route has no "?", the
        // whole string is parsed.
        route.substringAfter("?").split("&").map { item -> item.split("=").map { URLDecoder.decode(it, "UTF-8") } }.forEach { item ->
            if (item.size == 2) {
                // This is a substring match, not a prefix match, so the name is whatever follows
                // the first "fx_".
                if (item[0].contains("fx_")) {
                    val name = item[0].substringAfter("fx_")
                    // The filter for the current catalog itself is skipped here, because
                    // getFormData adds it from catalogItemVM.
                    if (name != key) {
                        val itemsSelection = item[1].split(",").map {
                            ItemSelection(0, 0, it, false)
                        }
                        val detail = FilterDetail(label = name, name = name, itemsSelection)
                        val detailVM = FilterDetailVM(detail)
                        // Selection is set after wrapping, because FilterDetailVM builds and sorts
                        // its own children from the selections.
                        detailVM.children.forEach {
                            it.selected = true
                        }
                        // Groups are appended and never replaced. Parsing the same route twice
                        // gives two groups with one id, and the later one wins in getFormData.
                        filterTypeVM.data.add(detailVM)
                    }
                } else if (item[0] == "sort") {
                    sort = OrderKey.find(item[1])
                }
            }
        }
    }

    private fun addFilterSearch(route: String) {
        // Unlike addFilterWith, this also reads q and sug and keeps every "fx_" group, including
        // one matching the catalog key.
        route.substringAfter("buscar?").split("&").map { item -> item.split("=").map { URLDecoder.decode(it, "UTF-8") } }.forEach { item ->
            if (item.size == 2) {
                if (item[0] == Key.SEARCH.value) {
                    search = item[1]
                } else if (item[0] == Key.SUGGESTION.value) {
                    suggestion = item[1]
                } else if (item[0] == Key.SORT.value) {
                    sort = OrderKey.find(item[1])
                } else if (item[0].contains("fx_")) {
                    val name = item[0].substringAfter("fx_")
                    val itemsSelection = item[1].split(",").map {
                        ItemSelection(0, 0, it, false)
                    }
                    val detail = FilterDetail(label = name, name = name, itemsSelection)
                    val detailVM = FilterDetailVM(detail)
                    detailVM.children.forEach {
                        it.selected = true
                    }
                    filterTypeVM.data.add(detailVM)
                }
            }
        }
    }

    /**
     * Ignores page, search, suggestion and the catalog item.
     */
    fun isReset(): Boolean = filterTypeVM.data.isEmpty() && sort == OrderKey.DEFAULT

    /**
     * When this is true, getFormData leaves the catalog item's own filter out of the request.
     */
    fun isSearchCatalog(): Boolean =
        catalogItemVM != null && filterTypeVM.data.isEmpty() && sort == OrderKey.DEFAULT

    /**
     * Example: sort PRICE, page 2 and one group "brand" with A and B selected give {sort=price,
     * order=asc, page=2, filter={brand={0=A, 1=B}}}.
     */
    fun getFormData(): Map<String, Any?> {
        val form = mutableMapOf<String, Any?>()
        form[Key.SORT.value] = sort.sort
        form[Key.ORDER.value] = sort.order
        form[Key.PAGE.value] = page.toString()
        if (search != "") form[Key.SEARCH.value] = search
        if (suggestion != "") form[Key.SUGGESTION.value] = suggestion

        val filters = mutableMapOf<String, Any?>()
        if (!isSearchCatalog()) {
            catalogItemVM?.getFormData()?.let { filters.putAll(it) }
        }
        // A group with nothing selected returns null and is dropped. Because putAll overwrites, a
        // later group replaces an earlier group or catalog entry that has the same key.
        val fFormData = filterTypeVM.data.mapNotNull { item -> item.formData }
        fFormData.forEach {
            filters.putAll(it)
        }
        // The "filter" key is sent only when at least one entry exists.
        if (!filters.isEmpty()) {
            form[Key.FILTER.value] = filters
        }
        return form
    }

    fun updateCatalogItemVM(
        id: String,
        secondId: String?,
        name: String,
        type: TypeCatalog,
        route: String?
    ) {
        // The previous item is always replaced. SEARCH, SUGGESTION and NONE leave it null.
        catalogItemVM = when (type) {
            TypeCatalog.CATEGORY -> CategoryItemVM(Category(id, name))
            TypeCatalog.MANUFACTURER -> ManufacturerItemVM(Manufacturer(id, name))
            TypeCatalog.INGREDIENT -> IngredientItemVM(Ingredient(id, name))
            TypeCatalog.CAMPAIGN -> CampaignItemVM(Campaign(id, name, secondId ?: ""))
            else -> null
        }

        // These fields are only set here, never cleared, so an earlier search text survives a
        // later catalog update.
        if (type == TypeCatalog.SEARCH) search = name
        if (type == TypeCatalog.SUGGESTION) suggestion = name
        if (route != null) {
            // Names and values are decoded after splitting on "&" and "=", so an encoded comma
            // still becomes a separator between values.
            if (route.contains("buscar?")) addFilterSearch(route)
            else addFilterWith(route)
        }
    }

    /**
     * Keeps the catalog item, search and suggestion, and drops every filter group.
     */
    fun reset() {
        filterTypeVM = FilterTypeVM()
        page = 1
        sort = OrderKey.DEFAULT
    }

    fun copy(): AggregationVM {
        val aggregationVM = AggregationVM()
        aggregationVM.sort = sort
        aggregationVM.search = search
        aggregationVM.suggestion = suggestion
        aggregationVM.catalogItemVM = catalogItemVM?.copy()
        aggregationVM.filterTypeVM = filterTypeVM.copy()
        return aggregationVM
    }

    enum class Key(val value: String) {
        PAGE("page"),
        FILTER("filter"),
        SORT("sort"),
        ORDER("order"),
        SEARCH("q"),
        SUGGESTION("sug")
    }

    enum class TypeCatalog {
        CATEGORY,
        MANUFACTURER,
        INGREDIENT,
        CAMPAIGN,
        SEARCH,
        SUGGESTION,
        NONE
    }

    enum class OrderKey(val sort: String, val order: String, val id: Int) {
        PRICE("price", "asc", 1),
        ALPHA("alpha", "asc", 2),
        SCORE("score", "desc", 3),
        STARS("stars", "desc", 4),
        DEFAULT("default", "desc", 5);

        companion object {
            /**
             * Matching is exact and case-sensitive. Any unknown value, including "default", maps
             * to DEFAULT.
             */
            fun find(value: String): OrderKey {
                return when (value) {
                    PRICE.sort -> PRICE
                    ALPHA.sort -> ALPHA
                    SCORE.sort -> SCORE
                    STARS.sort -> STARS
                    else -> DEFAULT
                }
            }
        }
    }
}
