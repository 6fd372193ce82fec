/*
 * Builds a CustomException from Result's description and code, substituting an empty string when
 * result or either field is null.
 */
package com.symerix.version2.service

import com.symerix.version2.repository.RepositoryError

fun MapperResultAbs.getCustomException(): RepositoryError.CustomException {
    val message = result?.description ?: ""
    val code = result?.code ?: ""
    return RepositoryError.CustomException(message, code)
}
