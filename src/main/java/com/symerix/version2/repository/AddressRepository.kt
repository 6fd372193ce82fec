/*
 * Implements the address repository over two Retrofit service instances built from the same
 * preferences. Reads and deletes go through service and return a RepositoryResult by blocking in
 * executeRepository. The callback overload of getAddresses is the exception: it enqueues and
 * reports through a kotlin Result. Creates and updates, for regular and invoice addresses alike,
 * build their body with map and send it through writeService.
 */
package com.symerix.version2.repository

import com.symerix.SymerixApp
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.address.model.Addresses
import com.symerix.version2.address.model.MapperAddress
import com.symerix.version2.address.model.MapperCountries
import com.symerix.version2.address.model.MapperUpdateAddress
import com.symerix.version2.service.AddressService
import com.symerix.version2.service.MapperResult
import com.symerix.version2.service.Service
import kotlin.Result

/**
 * Reads go through service (getRetrofit(true)) and writes through writeService (getRetrofit()).
 */
class AddressRepository() : BaseRepository(), AddressRepositoryInterface {

    /**
     * Builds the body for the four create and update calls, nesting every field under a single
     * "address" key. Missing optional fields become empty strings and a missing default flag
     * becomes false. The data map is only checked for emptiness; its keys and values are never
     * read.
     */
    private fun map(
        addressBook: Addresses.AddressBook,
        data: Map<String, List<String>>,
        modeManual: Boolean,
        countryName: String,
        countryIso: String
    ): Map<String, Any> {
        // The id is sent as "0" when it is null or empty, e.g. id "" gives "0" while id "42" stays
        // "42". countryName and countryIso go in exactly as given.
        val customerDicInfo = mapOf(
            "address_book_id" to if (addressBook.id == "") "0" else (addressBook.id ?: "0"),
            "is_default" to (addressBook.isDefault ?: false),
            "firstname" to addressBook.name.orEmpty(),
            "lastname" to addressBook.lastName.orEmpty(),
            "name" to addressBook.company.orEmpty(),
            "vatnumber" to addressBook.vat.orEmpty(),
            "postcode" to addressBook.address?.postCode.orEmpty(),
            "address" to addressBook.address?.street.orEmpty(),
            "complement" to addressBook.address?.secondlyStreet.orEmpty(),
            "is_manual" to modeManual,
            "country" to countryName,
            "country_iso" to countryIso,
            "city" to addressBook.address?.city.orEmpty(),
            "region" to addressBook.address?.region.orEmpty()
        )

        var newDic = customerDicInfo

        // Latitude and longitude are added only when data has at least one entry, so an empty map
        // yields a body without coordinates. The + operator returns a new map and leaves
        // customerDicInfo unchanged.
        if (data.isNotEmpty()) {
            newDic = newDic + mapOf(
                "latitude" to addressBook.address?.latitude.orEmpty(),
                "longitude" to addressBook.address?.longitude.orEmpty()
            )
        }
        return mapOf("address" to newDic)
    }

    /**
     * Built from SymerixApp.instance at construction, so that instance must exist before this
     * repository is created.
     */
    val preferencesHelper = PreferencesHelper(SymerixApp.instance)
    /**
     * Must stay below preferencesHelper, because property initializers run top to bottom and both
     * services read it.
     */
    val service = Service(preferencesHelper).getRetrofit(true).create(AddressService::class.java)

    /**
     * Built with getRetrofit() and no argument, unlike service; what that flag changes is decided
     * inside Service.
     */
    private val writeService = Service(preferencesHelper).getRetrofit().create(AddressService::class.java)

    /**
     * Blocks the calling thread in call.execute until the response arrives.
     */
    override fun getAddresses(): RepositoryResult<MapperAddress> {
        val callService = service.addresses()
        return executeRepository(callService)
    }

    /**
     * Returns at once; completion runs later from Retrofit's callback with the mapped result.
     */
    override fun getAddresses(completion: (Result<MapperAddress>) -> Unit) {
        val callService = service.addresses()
        callService.enqueue(callBack(completion))
    }

    override fun getCountries(): RepositoryResult<MapperCountries> {
        val callService = service.countries()
        return executeRepository(callService)
    }

    override fun getAddressesInvoice(): RepositoryResult<MapperAddress> {
        val callService = service.addressesInvoice()
        return executeRepository(callService)
    }

    /**
     * Deletes use the read service, not writeService.
     */
    override fun deleteAddress(id: String): RepositoryResult<MapperResult> {
        val callService = service.deleteAddress(id)
        return executeRepository(callService)
    }

    override fun deleteAddressInvoice(id: String): RepositoryResult<MapperResult> {
        val callService = service.deleteAddressInvoice(id)
        return executeRepository(callService)
    }

    override fun updateAddress(
        address: Addresses.AddressBook,
        data: Map<String, List<String>>,
        modeManual: Boolean,
        countryName: String,
        countryIso: String
    ): RepositoryResult<MapperUpdateAddress> {
        // The path id is address.id or an empty string, while the body's address_book_id turns an
        // empty id into "0". The two values therefore differ for an address without an id.
        val callService =
            writeService.updateAddress(address.id.orEmpty(), map(address, data, modeManual, countryName, countryIso))
        return executeRepository(callService)
    }

    override fun updateAddressInvoice(
        address: Addresses.AddressBook,
        data: Map<String, List<String>>,
        modeManual: Boolean,
        countryName: String,
        countryIso: String
    ): RepositoryResult<MapperUpdateAddress> {
        val callService =
            writeService.updateAddressInvoice(address.id.orEmpty(), map(address, data, modeManual, countryName, countryIso))
        return executeRepository(callService)
    }

    override fun newAddress(
        address: Addresses.AddressBook,
        data: Map<String, List<String>>,
        modeManual: Boolean,
        countryName: String,
        countryIso: String
    ): RepositoryResult<MapperUpdateAddress> {
        // No separate id is passed; the only id sent is address_book_id inside the body built by
        // map.
        val callService = writeService.newAddress(map(address, data, modeManual, countryName, countryIso))
        return executeRepository(callService)
    }

    override fun newAddressInvoice(
        address: Addresses.AddressBook,
        data: Map<String, List<String>>,
        modeManual: Boolean,
        countryName: String,
        countryIso: String
    ): RepositoryResult<MapperUpdateAddress> {
        val callService = writeService.newAddressInvoice(map(address, data, modeManual, countryName, countryIso))
        return executeRepository(callService)
    }

}
