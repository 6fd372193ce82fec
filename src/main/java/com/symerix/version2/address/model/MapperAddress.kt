/*
 * Mapper result that carries a nullable Addresses response, built on MapperResultAbs.
 */
package com.symerix.version2.address.model

import com.symerix.version2.service.MapperResultAbs

data class MapperAddress(val response: Addresses?): MapperResultAbs()
