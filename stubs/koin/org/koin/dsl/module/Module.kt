// Stand-in for Koin 1.0's module DSL, written for this app from its callers.
package org.koin.dsl.module

import org.koin.core.KoinContext
import org.koin.dsl.context.ModuleDefinition

typealias Module = (KoinContext) -> ModuleDefinition

fun module(definition: ModuleDefinition.() -> Unit): Module = { ModuleDefinition(it).apply(definition) }
