// Stand-in for Koin 1.0's Android startKoin, written for this app from its callers.
package org.koin.android.ext.android

import android.app.Application
import org.koin.core.KoinContext
import org.koin.dsl.module.Module

internal lateinit var koinContext: KoinContext

fun Application.startKoin(application: Application, modules: List<Module>) {
    koinContext = KoinContext().apply {
        declare(Application::class, true) { application }
        modules.forEach { it(this) }
    }
}
