// Stand-in for Koin 1.0's view-model delegates (on androidx.lifecycle), written for this app from its callers.
package org.koin.android.viewmodel.ext.android

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.android.ext.android.koinContext
import org.koin.core.parameter.ParameterList
import kotlin.reflect.KClass

inline fun <reified T : ViewModel> LifecycleOwner.viewModel(noinline parameters: () -> ParameterList = { ParameterList() }) =
    viewModelByClass(T::class, parameters)

fun <T : ViewModel> LifecycleOwner.viewModelByClass(clazz: KClass<T>, parameters: () -> ParameterList = { ParameterList() }): Lazy<T> =
    lazy { getViewModel(this as ViewModelStoreOwner, clazz, parameters) }

inline fun <reified T : ViewModel> Fragment.sharedViewModel(): Lazy<T> = lazy { getViewModel(requireActivity(), T::class) { ParameterList() } }

/** The owner's store keeps the model; only a missing one is built from its Koin definition. */
@PublishedApi
internal fun <T : ViewModel> getViewModel(owner: ViewModelStoreOwner, clazz: KClass<T>, parameters: () -> ParameterList): T =
    ViewModelProvider(owner, object : ViewModelProvider.Factory {
        override fun <V : ViewModel> create(modelClass: Class<V>): V = koinContext.get(modelClass.kotlin, parameters)
    }).get(clazz.java)
