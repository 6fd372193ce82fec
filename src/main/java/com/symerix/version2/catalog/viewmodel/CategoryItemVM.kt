/*
 * Flattens a category tree into one ordered list of filter items, with mutable display flags the
 * screen can toggle. factory maps each root through map, then appends a final see-brand item with
 * blank id and label. map emits a node, then its children recursively, then an extra entry that
 * points back to the node.
 */
package com.symerix.version2.catalog.viewmodel

import com.symerix.version2.catalog.model.Category
import com.symerix.version2.stripAccents

class CategoryItemVM(
    category: Category,
    var parent: CategoryItemVM? = null
) : CatalogItemVM {
    var isSeeAll: Boolean = false
    var isSeeBrand: Boolean = false
    var isShow: Boolean = false
    var isShowChildren = false
    override val id = category.id
    override val name = category.label
    override val keyFormData = "categories"
    val hasChildren = category.hasChildren

    /**
     * This compares parent by reference, since CategoryItemVM does not override equals.
     */
    fun isEqual(categoryItemVM: CategoryItemVM?): Boolean {
        return categoryItemVM?.id.equals(id) && categoryItemVM?.name.equals(name) && categoryItemVM?.parent == parent
    }

    override fun copy(): CategoryItemVM {
        // Keeps the parent link, but all four display flags start false again.
        return CategoryItemVM(Category(id, name, emptyList()), parent)
    }

    companion object {
        fun factory(categories: List<Category>): List<CategoryItemVM> {
            val result = mutableListOf<CategoryItemVM>()
            categories.forEach { result.addAll(map(it)) }
            return result.toMutableList().apply { add(CategoryItemVM(Category("", "")).apply { isSeeBrand = true }) }
        }

        // Flattens a category tree depth-first, children sorted by label, adding "see brand"/"see all" entries
        fun map(category: Category, parent: CategoryItemVM? = null): List<CategoryItemVM> {
            val result = mutableListOf<CategoryItemVM>()
            val node = CategoryItemVM(category, parent)
            result.add(node)
            val children = mutableListOf<CategoryItemVM>()
            // For example, root "Soins" with children "Éclat" and "Ambre" gives Soins, Ambre,
            // Éclat and Éclat's descendants, then the trailing extra entries.
            category.children.sortedBy { it.label.stripAccents() }.forEach { children.addAll(map(it, node)) }
            result.addAll(children)

            // Roots always get a see-brand entry. Lower nodes get a see-all entry only when
            // hasChildren is true, and leaves get none.
            if (parent == null) {
                val see = CategoryItemVM(Category(node.id, node.name), node)
                see.isSeeBrand = true
                result.add(see)
            } else if (node.hasChildren) {
                val see = CategoryItemVM(Category(node.id, node.name), node)
                see.isSeeAll = true
                result.add(see)
            }

            return result
        }
    }
}
