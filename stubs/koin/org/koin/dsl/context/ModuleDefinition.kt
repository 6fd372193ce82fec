// Stand-in for Koin 1.0's ModuleDefinition, written for this app from its callers.
package org.koin.dsl.context

import org.koin.core.KoinContext
import org.koin.core.parameter.ParameterList

/** Declares into [koinContext]: a single is built once, a factory on every request, each with the request's parameters. */
class ModuleDefinition(val koinContext: KoinContext) {
    inline fun <reified T : Any> single(noinline definition: (ParameterList) -> T) = koinContext.declare(T::class, true, definition)
    inline fun <reified T : Any> factory(noinline definition: (ParameterList) -> T) = koinContext.declare(T::class, false, definition)
    inline fun <reified T : Any> get(noinline parameters: () -> ParameterList = { ParameterList() }): T = koinContext.get(T::class, parameters)
}
