/*
 * Observes LiveData of Event objects so that content reaches a callback only the first time any
 * observer reads each Event, through getContentIfNotHandled.
 */
@file:JvmName("EventKt")

package com.symerix.version2.viewsModel

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

fun <T : Any> LiveData<Event<T>>.observeEvent(owner: LifecycleOwner, onEventUnhandledContent : (T)->Unit ) {
    observe(owner, Observer { event ->event?.getContentIfNotHandled()?.let { onEventUnhandledContent(it) } })
}

fun <T : Any> Activity.observeEvent(liveData: LiveData<Event<T>>, completion: (T)->Unit){
    // The cast fails at runtime for an Activity that is not a LifecycleOwner.
    liveData.observe(this as LifecycleOwner, Observer { result ->
        result?.getContentIfNotHandled()?.also { data ->
            completion(data)
        }
    })
}
