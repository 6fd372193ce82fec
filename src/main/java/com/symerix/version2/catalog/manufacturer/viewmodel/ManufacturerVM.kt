/*
 * Fetches manufacturers from the repository, optionally for one section, and publishes them
 * through infoMLD as ManufacturerItemVM objects. Null is posted when there is an exception, no
 * result or no response list, so observers receive null for every failed load. postValue can be
 * called from any thread, which suits a repository callback.
 */
package com.symerix.version2.catalog.manufacturer.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.symerix.version2.catalog.viewmodel.ManufacturerItemVM
import com.symerix.version2.repository.CatalogRepositoryInterface

class ManufacturerVM(private val repository: CatalogRepositoryInterface): ViewModel() {
    val infoMLD: MutableLiveData<List<ManufacturerItemVM>?> = MutableLiveData()

    fun reloadData(section: String? = null){
        repository.getManufacturers(section = section) { it ->
            it.exceptionOrNull()?.let {
                this.infoMLD.postValue(null)
                return@getManufacturers
            }

            it.getOrNull()?.let { listM ->
                listM.response?.let { list ->
                    val infoList = ArrayList(list.map { ManufacturerItemVM(it)})
                    this.infoMLD.postValue(infoList)
                    return@getManufacturers
                }
                // A result whose response field is null counts as a failure, the same as an
                // exception.
                this.infoMLD.postValue(null)
                return@getManufacturers
            }
            this.infoMLD.postValue(null)
        }
    }
}
