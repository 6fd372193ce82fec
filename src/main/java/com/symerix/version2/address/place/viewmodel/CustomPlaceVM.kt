/*
 * Turns search text into the rows of the place list and publishes them through resultMLD. Each
 * search first cancels lookups still running. Empty text resets the list to the map row alone.
 * Other text queries places on the IO dispatcher and posts either the matches or a no-result row,
 * with the map row last in both cases. The scope is started in init and destroyed in onCleared.
 */
package com.symerix.version2.address.place.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.symerix.version2.library.place.Places
import com.symerix.version2.library.place.ResultSearchPlace
import com.symerix.version2.viewsModel.Scope

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CustomPlaceVM(private val places: Places): ViewModel(), Scope by Scope.Impl() {

    val resultMLD = MutableLiveData<List<MultipleCustomPlaceItemVM>>()

    init {
        initScope()
        resultMLD.value = listOf(
            Map
        )
    }

    override fun onCleared() {
        super.onCleared()
        destroyScope()
    }

    fun search(text: String, isoCountry: String) {
        // Cancelling the children of job stops earlier lookups, so an older reply cannot overwrite
        // the rows for newer text.
        job.cancelChildren()

        if(text == "") {
            resultMLD.value = listOf(
                Map
            )
            return
        }

        launch {
            // A failed lookup gives no results instead of an uncaught error.
            val list: List<ResultSearchPlace> = try {
                withContext(Dispatchers.IO) { places.get(text, isoCountry) }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a cancelled lookup stops rather than showing as
                // no results.
                throw e
            } catch (e: Exception) {
                listOf()
            }
            val items: List<MultipleCustomPlaceItemVM> = if(list.isEmpty()) {
                listOf(
                    NoResult(text),
                    Map
                )
            } else {
                // Two matches give [Result, Result, Map]. The cast makes the list's type the
                // sealed base so Map can be appended.
                list.map { Result(CustomPlaceItemVM(it)) as MultipleCustomPlaceItemVM } + Map
            }
            resultMLD.value = items
        }
    }
}
