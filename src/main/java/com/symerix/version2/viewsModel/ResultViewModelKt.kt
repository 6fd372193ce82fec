/*
 * Dispatches a ResultViewModel to exactly one callback.
 */
@file:JvmName("ResultViewModelKt")

package com.symerix.version2.viewsModel

fun <T> ResultViewModel<T>.fold(onLoading: (process: Process) -> Unit,
                                onLoaded: (data: T, process: Process) -> Unit,
                                onFailure: (exception: Exception, process: Process
                                ) -> Unit) {
    // loading is checked first, so a loading state that also has a failure still calls onLoading,
    // and the else branch requires non-null data.
    when {
        loading -> onLoading(process)
        failure != null -> onFailure(failure, process)
        else -> onLoaded(data!!, process)
    }
}
