/*
 * Declares the address-book operations: listing, countries, deletion, creation and update, with an
 * invoice twin for each except countries. Every method returns a RepositoryResult, except the
 * getAddresses overload that reports through a completion callback instead.
 */
package com.symerix.version2.repository

import com.symerix.version2.address.model.Addresses
import com.symerix.version2.address.model.MapperAddress
import com.symerix.version2.address.model.MapperCountries
import com.symerix.version2.address.model.MapperUpdateAddress
import com.symerix.version2.service.MapperResult
import kotlin.Result

interface AddressRepositoryInterface {

    /**
     * Get Addresses
     */
    fun getAddresses(): RepositoryResult<MapperAddress>
    /**
     * Asynchronous twin of getAddresses; the result arrives through completion instead of being
     * returned.
     */
    fun getAddresses(completion: (Result<MapperAddress>) -> Unit)

    fun getCountries(): RepositoryResult<MapperCountries>
    fun getAddressesInvoice(): RepositoryResult<MapperAddress>

    /**
     * DeleteAddress
     */
    fun deleteAddress(id: String): RepositoryResult<MapperResult>
    /**
     * Same as deleteAddress, but against the invoice address book.
     */
    fun deleteAddressInvoice(id: String): RepositoryResult<MapperResult>

    /**
     * New Address
     */
    fun newAddress(
        address: Addresses.AddressBook,
        data: Map<String, List<String>>,
        modeManual: Boolean,
        countryName: String,
        countryIso: String
    ): RepositoryResult<MapperUpdateAddress>

    /**
     * Takes the same arguments as newAddress; in AddressRepository both are turned into a request
     * body by the same map function.
     */
    fun newAddressInvoice(
        address: Addresses.AddressBook,
        data: Map<String, List<String>>,
        modeManual: Boolean,
        countryName: String,
        countryIso: String
    ): RepositoryResult<MapperUpdateAddress>

    /**
     * Update Address
     */
    fun updateAddress(
        address: Addresses.AddressBook,
        data: Map<String, List<String>>,
        modeManual: Boolean,
        countryName: String,
        countryIso: String
    ): RepositoryResult<MapperUpdateAddress>

    /**
     * Mirrors updateAddress for the invoice address book, with identical parameters and body
     * building in AddressRepository.
     */
    fun updateAddressInvoice(
        address: Addresses.AddressBook,
        data: Map<String, List<String>>,
        modeManual: Boolean,
        countryName: String,
        countryIso: String
    ): RepositoryResult<MapperUpdateAddress>
}
