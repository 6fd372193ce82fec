/*
 * Keeps a flat list of category rows linked by parent and decides which of them the menu shows.
 * reloadData fills the list from the repository. didSelect then either posts a leaf to
 * selectedCategory or expands or collapses a branch. Both methods post the rows whose isShow is
 * set to infoMLD, in list order. Until reloadData has filled data, didSelect works on an empty
 * list.
 */
package com.symerix.version2.catalog.menu.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.symerix.version2.catalog.model.Category
import com.symerix.version2.catalog.model.MapperMenuCatalog
import com.symerix.version2.catalog.viewmodel.CategoryItemVM
import com.symerix.version2.repository.CatalogRepositoryInterface

class CatalogVM(private val repository: CatalogRepositoryInterface): ViewModel() {
    var data: List<CategoryItemVM> = listOf()
    val infoMLD = MutableLiveData<List<CategoryItemVM>>()
    val selectedCategory = MutableLiveData<CategoryItemVM>()

    private fun resetData(){
        data.forEach {
            it.isShow = false
            it.isShowChildren = false
        }
    }

    /**
     * With null, only top-level rows show, and all of them are collapsed. Otherwise the item and
     * each of its ancestors show expanded, and the item's direct children show collapsed. Other
     * rows keep the flags they had, so callers reset first. Example: with R over X and Y, and X
     * over x1, a reset and then X shows R, X and x1 but hides Y.
     */
    private fun showLineage(item: CategoryItemVM?){
        if (item == null){
            data.forEach {
                it.isShow = it.parent == null
                it.isShowChildren = false
            }
        }else{
            item.isShow = true
            item.isShowChildren = true

            val children = data.filter { item.isEqual(it.parent) }
            children.forEach {
                it.isShow = true
                it.isShowChildren = false
            }

            var parent = data.firstOrNull { it.isEqual(item.parent) && it.hasChildren }
            while (parent != null){
                parent.isShow = true
                parent.isShowChildren = true

                parent = data.firstOrNull { it.isEqual(parent!!.parent) }
            }
        }
    }

    fun didSelect(categoryItemVM: CategoryItemVM){
        if (!categoryItemVM.hasChildren){
            selectedCategory.postValue(categoryItemVM)
        }else{
            // Tapping an open branch shows its parent's lineage instead. This closes the branch
            // and brings back its siblings; at top level it returns to the root rows.
            if (categoryItemVM.isShowChildren){
                resetData()
                showLineage(categoryItemVM.parent)
            }else{
                resetData()
                showLineage(categoryItemVM)
            }

            val visibleData = mutableListOf<CategoryItemVM>()
            data.forEach {
                if (it.isShow){
                    visibleData.add(it)
                }
            }

            infoMLD.postValue(visibleData)
        }
    }

    fun reloadData(categoryId: String? = null){
        repository.getMenu { result ->
            result.exceptionOrNull().also { error ->
                if (error == null){
                    result.getOrNull()?.response?.let {
                        data = CategoryItemVM.factory(it.map { info -> Category(info) })
                    }

                    if (categoryId != null){
                        // Only a top-level row can be opened by id. Without a match, the freshly
                        // built rows keep the flags the factory gave them.
                        val category = data.firstOrNull { it.parent == null && it.id == categoryId }
                        category?.let { item ->
                            resetData()
                            showLineage(item)
                        }
                    }else{
                        data.forEach {
                            it.isShow = it.parent == null
                        }
                    }

                    val visibleData = mutableListOf<CategoryItemVM>()
                    data.forEach {
                        if (it.isShow){
                            visibleData.add(it)
                        }
                    }

                    infoMLD.postValue(visibleData)
                }else{
                    // Observers get null on failure, not an empty list.
                    infoMLD.postValue(null)
                }
            }
        }
    }
}
