/*
 * Carries a value or an exception. success leaves failure null, and failure leaves value null and,
 * typed Nothing, fits any RepositoryResult.
 */
package com.symerix.version2.repository

class RepositoryResult<out T>(
    val value: T?,
    val failure: Exception?
) {
    companion object {
        fun <T> success(value: T) : RepositoryResult<T> = RepositoryResult(value, null)
        fun failure(exception: Exception) = RepositoryResult<Nothing>(null, exception)
    }
}
