/*
 * Receives the result code and optional message that ends the Sequra checkout screen.
 */
package com.symerix.version2.cart.checkout

interface SequraWebActivity {
    fun exit(result: Int, data: String? = null)
}
