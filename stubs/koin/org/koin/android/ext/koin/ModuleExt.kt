// Stand-in for Koin 1.0's androidApplication(), written for this app from its callers.
package org.koin.android.ext.koin

import android.app.Application
import org.koin.dsl.context.ModuleDefinition

fun ModuleDefinition.androidApplication(): Application = get()
