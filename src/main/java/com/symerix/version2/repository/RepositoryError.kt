package com.symerix.version2.repository

/**
 * Only groups the error types. CustomException's description is also its message.
 */
class RepositoryError {
    // MARK: - JSON Exception
    class JsonException : Exception("JSON Exception")
    // MARK: - HTTP exception
    class HttpException: Exception("HTTP Exception")
    // MARK: - Custom exception
    class CustomException(val description: String, val code: String) : Exception(description)

}
