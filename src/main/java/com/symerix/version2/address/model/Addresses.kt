/*
 * Gson parses an address-book list from JSON, with each @SerializedName mapping a JSON key onto a
 * property. Every property is nullable, so a key missing from the payload leaves null rather than
 * failing the parse. AddressBook and its nested Address are Parcelable through @Parcelize, so one
 * entry can travel in a Bundle or Intent, while the outer Addresses wrapper cannot.
 */
package com.symerix.version2.address.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

data class Addresses(
    @SerializedName("address_books")
    val addressBooks: List<AddressBook>?
) {

    @Parcelize
    data class AddressBook(
        @SerializedName("AddressBookId")
        val id: String?,
        @SerializedName("isDefaultAddressBook")
        val isDefault: Boolean?,
        @SerializedName("FirstName")
        val name: String?,
        @SerializedName("LastName")
        val lastName: String?,
        @SerializedName("VatNumber")
        val vat: String?,
        @SerializedName("CompanyName")
        val company: String?,
        @SerializedName("Address")
        val address: Address?
    ): Parcelable {

        @Parcelize
        data class Address(
            @SerializedName("AddressCountry")
            val country: String?,
            @SerializedName("AddressRegion")
            val region: String?,
            @SerializedName("AddressCity")
            val city: String?,
            @SerializedName("AddressPostCode")
            val postCode: String?,
            @SerializedName("AddressStreet")
            val street: String?,
            @SerializedName("AddressComplement")
            val secondlyStreet: String?,
            @SerializedName("AddressLatitude")
            val latitude: String?,
            @SerializedName("AddressLongitude")
            val longitude: String?,
            @SerializedName("is_manual")
            val isManual: Boolean?,
            val idCountry: String?
        ): Parcelable
    }
}
