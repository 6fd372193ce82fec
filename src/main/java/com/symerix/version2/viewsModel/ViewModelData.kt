/*
 * Pairs observable LiveData output with a reload trigger.
 */
package com.symerix.version2.viewsModel

import androidx.lifecycle.MutableLiveData

interface ViewModelData<T> {
    val infoMLD: MutableLiveData<T>

    fun reloadData()
}
