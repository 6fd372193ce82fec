/*
 * Mapper result that carries a nullable Countries response, built on MapperResultAbs.
 */
package com.symerix.version2.address.model

import com.symerix.version2.service.MapperResultAbs

data class MapperCountries(val response: Countries?): MapperResultAbs()
