/*
 * Provides shared helpers that turn Retrofit calls into results. executeRepository runs a call
 * synchronously and wraps the outcome in a RepositoryResult. callBack builds an asynchronous
 * Callback that hands a kotlin Result to a completion. The fold extension lets callers branch on a
 * RepositoryResult.
 */
package com.symerix.version2.repository

import java.io.IOException
import kotlin.Result
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class BaseRepository {

    /**
     * Success needs both a 2xx status and a non-null body. A 2xx with no body, a non-2xx status
     * and an IOException all become HttpException. Any other exception from execute is not caught
     * and reaches the caller.
     */
    fun <T> executeRepository(call: Call<T>): RepositoryResult<T> {
        return try {
            val response: Response<T> = call.execute()
            if (response.isSuccessful && response.body() != null) {
                RepositoryResult.success(response.body()!!)
            } else {
                RepositoryResult.failure(RepositoryError.HttpException())
            }
        } catch (e: IOException) {
            RepositoryResult.failure(RepositoryError.HttpException())
        }
    }

    /**
     * Any failure reaching onFailure is reported as JsonException, whatever the throwable was.
     */
    fun <T> callBack(completion: (Result<T>) -> Unit) = object : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) {
            completion.invoke(Result.failure(RepositoryError.JsonException()))
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            // Same rule as executeRepository: success only with a 2xx status and a non-null body,
            // otherwise HttpException.
            response.takeIf { it.isSuccessful && it.body() != null }
                ?.let {
                    completion.invoke(Result.success(it.body()!!))
                }
                ?: run {
                    completion.invoke(Result.failure(RepositoryError.HttpException()))
                }
        }
    }
}

/**
 * Calls [onSuccess] with the value if there is one, otherwise [onFailure] with the failure or a plain exception.
 */
fun <T> RepositoryResult<out T>.fold(onSuccess: (T) -> Unit, onFailure: (Exception) -> Unit) {
    val successValue = value
    if (successValue == null) {
        onFailure.invoke(failure ?: Exception())
    } else {
        onSuccess.invoke(successValue)
    }
}
