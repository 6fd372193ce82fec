/*
 * Contract for fetching countries keyed by id, wrapped in a RepositoryResult.
 */
package com.symerix.version2.repository

import com.symerix.version2.address.model.IsoCountry

interface CountryRepositoryInterface {
    fun getIsos(): RepositoryResult<Map<String, IsoCountry>>
}
