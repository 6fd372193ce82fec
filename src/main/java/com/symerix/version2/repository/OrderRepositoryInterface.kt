/*
 * Contract for asynchronous cart purchase and retrieval, both reporting through completion
 * callbacks.
 */
package com.symerix.version2.repository

interface OrderRepositoryInterface {
    fun buy(
        id: String,
        isGift: Boolean,
        completion: (Result<*>) -> Unit
    )
    fun get(completion: (Result<*>) -> Unit)
}
