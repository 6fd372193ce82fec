// Stand-in for Koin 1.0's KoinContext, written for this app from its callers.
package org.koin.core

import org.koin.core.parameter.ParameterList
import kotlin.reflect.KClass

/** Holds the definitions by type; a single keeps the instance built on its first request. */
class KoinContext {
    private val definitions = HashMap<KClass<*>, Pair<Boolean, (ParameterList) -> Any>>()
    private val singles = HashMap<KClass<*>, Any>()

    fun declare(clazz: KClass<*>, single: Boolean, definition: (ParameterList) -> Any) {
        definitions[clazz] = single to definition
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(clazz: KClass<T>, parameters: () -> ParameterList): T {
        val (single, definition) = definitions[clazz] ?: throw IllegalStateException("No definition for $clazz")
        return (if (single) singles.getOrPut(clazz) { definition(parameters()) } else definition(parameters())) as T
    }
}
