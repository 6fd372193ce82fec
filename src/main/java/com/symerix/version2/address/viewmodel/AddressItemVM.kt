/*
 * Holds one address as editable form state, copying each field from an optional AddressBook with
 * "" or false defaults, so a null book gives a blank entry. updateWith overwrites the location
 * fields from a Place, check validates the fields, and getAddressBook builds a new AddressBook
 * from the current values. Equality depends on id alone. The getters at the end format names,
 * country and street for display.
 */
package com.symerix.version2.address.viewmodel

import com.symerix.version2.address.model.Addresses.AddressBook
import com.symerix.version2.address.model.InfoCountry
import com.symerix.version2.library.place.Place
import java.util.LinkedHashMap

class AddressItemVM(addressBook: AddressBook?) {

    /**
     * The only field used by equals and hashCode, and it cannot change; two items built from null
     * books both have "" and compare equal.
     */
    val id: String = addressBook?.id ?: ""

    var isDefault: Boolean = addressBook?.isDefault ?: false

    var name: String = addressBook?.name ?: ""

    var lastName: String = addressBook?.lastName ?: ""

    var vat: String = addressBook?.vat ?: ""

    var company: String = addressBook?.company ?: ""

    var idCountry: String = addressBook?.address?.idCountry ?: ""

    /**
     * Not filled from the AddressBook, so isoCountry and country return "" until it is assigned.
     */
    var infoCountry: InfoCountry? = null

    var region: String = addressBook?.address?.region ?: ""

    var city: String = addressBook?.address?.city ?: ""

    var postCode: String = addressBook?.address?.postCode ?: ""

    var street: String = addressBook?.address?.street ?: ""

    /**
     * Not read from the AddressBook; only updateWith sets it, and resetAddress clears it.
     */
    var streetNumber: String = ""

    var secondlyStreet: String = addressBook?.address?.secondlyStreet ?: ""

    private var latitude: String = addressBook?.address?.latitude ?: ""

    private var longitude: String = addressBook?.address?.longitude ?: ""

    /**
     * A LinkedHashMap, so the entries copied from a Place keep their insertion order; updateWith
     * replaces the whole content.
     */
    val data: MutableMap<String, List<String>> = LinkedHashMap()

    var modeManual = addressBook?.address?.isManual ?: false

	override fun equals(other: Any?): Boolean {
		if(other == null || other !is AddressItemVM) return false
		return other.id == id
	}

	override fun hashCode(): Int {
		return id.hashCode()
	}

	/**
	 * True when no latitude is stored and the address is not manual, for example a book with a
	 * null latitude and isManual false.
	 */
	val oldAddress: Boolean
        get() = latitude == "" && !modeManual

    /**
     * Needs either a first and last name or a VAT and company, plus street and postcode; city and
     * region are not checked. For example, with company and VAT set, no name, street "A" and
     * postcode "" this returns false.
     */
    fun check(): Boolean {
        return ((this.name != "" && this.lastName != "") || (this.vat != "" && this.company != "")) && (this.street != "") && (this.postCode != "")
    }

    fun resetAddress() {
        this.street = ""
        this.city = ""
        this.region = ""
        this.postCode = ""
        this.streetNumber = ""
    }

    /**
     * Clears first, then copies from the place. Latitude and longitude become strings, so
     * oldAddress turns false afterward; secondlyStreet, idCountry and modeManual are left
     * unchanged.
     */
    fun updateWith(place: Place) {
        this.resetAddress()
        this.street = place.street
        this.city = place.city
        this.region = place.region
        this.postCode = place.postCode
        this.streetNumber = place.streetNumber
        this.latitude = place.latitude.toString()
        this.longitude = place.longitude.toString()
        this.data.clear()
        this.data.putAll(place.data)
    }

    /**
     * Builds a new AddressBook on each call from the current field values, passing null as the
     * first Address argument.
     */
    fun getAddressBook(): AddressBook {
        val ab = AddressBook(
                id = this.id,
				isDefault = this.isDefault,
				name = this.name,
				lastName = this.lastName,
				vat = this.vat,
				company = this.company,
				address = AddressBook.Address(
						null,
						this.region,
						this.city,
						this.postCode,
						this.street,
						this.secondlyStreet,
						this.latitude,
						this.longitude,
						this.modeManual,
						this.idCountry
				)
		)
		return ab
	}

	//
	// GETTERS CALCULADOS
	//
	val isoCountry: String
		get() {
			// Returns "" when either infoCountry or its iso is null.
			return if(infoCountry == null) "" else infoCountry!!.iso ?: ""
		}

	val country: String
		get(){
			return if(infoCountry == null) "" else infoCountry!!.name ?: ""
		}

	val fullName: String
		get(){
			// Always inserts the space, so an empty last name gives "Ana ".
			return "${this.name} ${this.lastName}"
		}

	val fullNameInvoice: String
		get(){
			// An empty VAT still yields the parentheses, as in "Foo ()".
			return "${this.company} (${this.vat})"
		}

	val fullAddress: String
		get(){
			// Only non-empty parts are joined with the default ", " separator: "Main St, 5", or ""
			// when both are empty.
			val list = arrayListOf<String>()
			if(this.street != "")
				list.add(this.street)
			if(this.streetNumber != "")
				list.add(this.streetNumber)
			return list.joinToString()
		}
}
