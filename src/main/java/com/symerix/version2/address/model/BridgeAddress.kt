/*
 * Converts an account Address into the Addresses.AddressBook model in one static call, filling
 * both nested constructors by position.
 */
package com.symerix.version2.address.model

import com.symerix.account.addresses.Address

class BridgeAddress {
    companion object {
        /**
         * Lets Java callers write BridgeAddress.newInstance(address) without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(address: Address): Addresses.AddressBook {
            // The literal text "null" in these fields is turned into an empty string
            val addresses = Addresses.AddressBook.Address(
                address.displayCountry,
                address.displayRegion,
                address.displayCity,
                address.postCode,
                address.street,
                if (address.complement == "null") "" else address.complement,
                if (address.latitude == "null") "" else address.latitude,
                if (address.longitude == "null") "" else address.longitude,
                address.manual,
                address.countryId
            )

            // Arguments are positional, so reordering the AddressBook constructor's String
            // properties would still compile but swap values, such as first and last name.
            return Addresses.AddressBook(
                address.addressBookId,
                address.isDefaultAddressBook,
                address.firstName,
                address.lastName,
                address.vatNumber,
                address.companyName,
                addresses
            )
        }
    }
}
