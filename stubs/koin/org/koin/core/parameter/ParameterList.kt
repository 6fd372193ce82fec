// Stand-in for Koin 1.0's ParameterList, written for this app from its callers.
package org.koin.core.parameter

class ParameterList(private vararg val values: Any?) {
    @Suppress("UNCHECKED_CAST")
    operator fun <T> component1(): T = values[0] as T
}

fun parametersOf(vararg values: Any?) = ParameterList(*values)
