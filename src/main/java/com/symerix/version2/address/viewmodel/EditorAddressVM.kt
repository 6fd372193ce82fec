/*
 * Backs an address edit form for regular and invoice addresses. initData records whether the
 * address is new (no address book given) and whether it is an invoice address, then creates the
 * form LiveData and calls reloadData. reloadData fetches the ISO country map on the IO dispatcher
 * and hands it to prepareData, which builds the shared addressItemVM, picks its country info and
 * publishes it. The field setters change that shared model, and uploadAddress or deleteAddress
 * send it to the repository and report through resultMLD as one-shot Events. Call initData first,
 * because every method that reads the lateinit addressItemVM throws until prepareData has run.
 */
package com.symerix.version2.address.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.symerix.version2.address.model.Addresses
import com.symerix.version2.address.model.IsoCountry
import com.symerix.version2.address.model.getIsoWithCountry
import com.symerix.version2.address.model.getIsoWithGeozone
import com.symerix.version2.library.place.Place
import com.symerix.version2.repository.AddressRepositoryInterface
import com.symerix.version2.repository.CountryRepositoryInterface
import com.symerix.version2.repository.RepositoryError
import com.symerix.version2.repository.UserRepositoryInterface
import com.symerix.version2.repository.fold
import com.symerix.version2.viewsModel.Event
import com.symerix.version2.viewsModel.ResultViewModel
import com.symerix.version2.viewsModel.Scope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditorAddressVM(
    private val repository: AddressRepositoryInterface,
    internal val countryRepository: CountryRepositoryInterface,
    private val userRepository: UserRepositoryInterface,
) : ViewModel(), Scope by Scope.Impl() {
    /**
     * Selects which AddressItemVM field set() writes the text into.
     */
    enum class Type {
        NAME,
        LAST_NAME,
        SECONDLY_STREET,
        VAT,
        COMPANY,
        POSTAL_CODE,
        REGION,
        CITY,
        STREET
    }

    /**
     * Stays null until the first initData call, so whether it is null tells initData if loading
     * has already started.
     */
    internal var addressItemVMMLD: MutableLiveData<ResultViewModel<AddressItemVM>>? = null
    /**
     * Together with isNew, chooses which repository call uploadAddress and deleteAddress make;
     * only initData changes it.
     */
    private var isInvoice = false
    val resultMLD = MutableLiveData<Event<ResultViewModel<String>>>()
    /**
     * Fires true when an existing address is flagged oldAddress and its street fields have been
     * blanked.
     */
    val showOldAddressMLD = MutableLiveData<Event<Boolean>>()
    private lateinit var addressItemVM: AddressItemVM
    /**
     * True when initData received a null address book; it also decides how prepareData picks the
     * country.
     */
    private var isNew = true


    init {
        initScope()
    }

    internal fun prepareData(
        isoCountry: Map<String, IsoCountry>?,
        addressBook: Addresses.AddressBook?
    ) {
        addressItemVM = AddressItemVM(addressBook)
        // Only existing addresses are checked: an oldAddress has its street and street number
        // cleared so the user must enter them again.
        if (!isNew) {
            addressItemVM?.let {
                if (it.oldAddress) {
                    it.street = ""
                    it.streetNumber = ""
                    showOldAddressMLD.value = Event(true)
                }
            }
        }
        // A new address takes its country from the user's geozone, and an existing one from its
        // own idCountry; a null map from a failed fetch leaves infoCountry null.
        addressItemVM.infoCountry = if (isNew) {
            isoCountry?.let { it.getIsoWithGeozone(userRepository.getGeozone()) }
        } else {
            isoCountry?.let { it.getIsoWithCountry(addressItemVM.idCountry) }
        }
        addressItemVMMLD?.let {
            it.value = ResultViewModel.loaded(addressItemVM)
        }
    }

    fun checkAddress(): Boolean {
        return addressItemVM.check()
    }

    fun deleteAddress() {
        val id = addressItemVM.id
        // An empty id means the address was never saved, so nothing is deleted and no event is
        // emitted.
        if (id == "") {
            return
        }
        launch {
            resultMLD.value = Event(ResultViewModel.loading())
            withContext(Dispatchers.IO) {
                if (isInvoice) repository.deleteAddressInvoice(id)
                else repository.deleteAddress(id)
            }.fold({ data ->
                val result = data.result
                resultMLD.value = Event(
                    if (result?.error == true)
                        ResultViewModel.error(
                            RepositoryError.CustomException(
                                result.description ?: "",
                                result.code ?: ""
                            )
                        )
                    else ResultViewModel.loaded(id)
                )
            }, {
                resultMLD.value = Event(ResultViewModel.error(it))
            })
        }
    }

    fun initData(
        addressBook: Addresses.AddressBook?,
        isInvoice: Boolean
    ): MutableLiveData<ResultViewModel<AddressItemVM>> {
        this.isInvoice = isInvoice
        // Both flags are updated on every call, even when no reload follows.
        isNew = addressBook == null
        // The first call builds the LiveData and loads the form; later calls re-emit the existing
        // addressItemVM, once loaded, without fetching again, so user edits are kept.
        if (addressItemVMMLD == null) {
            addressItemVMMLD = MutableLiveData()
            reloadData(addressBook)
        } else if (::addressItemVM.isInitialized) {
            addressItemVMMLD?.let {
                it.value = ResultViewModel.loaded(addressItemVM)
            }
        }
        // This is non-null here because the branch above assigns it whenever it was null.
        return addressItemVMMLD!!
    }

    override fun onCleared() {
        super.onCleared()
        // Pairs with the initScope call in init.
        destroyScope()
    }

    fun reloadData(addressBook: Addresses.AddressBook?){
        launch {
            addressItemVMMLD?.let {
                // Loading is emitted before the country fetch so observers can show progress.
                it.value = ResultViewModel.loading()
            }
            withContext(Dispatchers.IO) {
                countryRepository.getIsos()
            }.fold({ data ->
                prepareData(data, addressBook)
            }, {
                // A failed country fetch still builds the form, just without country info.
                prepareData(null, addressBook)
            })
        }
    }

    /**
     * Writes only into the in-memory model and emits nothing, unlike setStreetAddress, which
     * republishes the model.
     */
    fun set(text: String, type: Type) {
        when (type) {
            Type.NAME -> addressItemVM.name = text
            Type.LAST_NAME -> addressItemVM.lastName = text
            Type.SECONDLY_STREET -> addressItemVM.secondlyStreet = text
            Type.VAT -> addressItemVM.vat = text
            Type.COMPANY -> addressItemVM.company = text
            Type.CITY -> addressItemVM.city = text
            Type.REGION -> addressItemVM.region = text
            Type.POSTAL_CODE -> addressItemVM.postCode = text
            Type.STREET -> addressItemVM.street = text
        }
    }

    fun setIsDefault(isChecked: Boolean) {
        addressItemVM.isDefault = isChecked
    }

    fun setModeManual(modeManual: Boolean) {
        addressItemVM.modeManual = modeManual
    }

    fun setStreetAddress(place: Place) {
        // The place fills the model's address fields, and the model is then republished so the
        // form shows the new values.
        addressItemVM.updateWith(place)
        addressItemVMMLD?.let {
            it.value = ResultViewModel.loaded(addressItemVM)
        }
    }

    fun uploadAddress() {
        launch {
            resultMLD.value = Event(ResultViewModel.loading())
            withContext(Dispatchers.IO) {
                // These values are read from addressItemVM inside the IO block, just before they
                // are passed to the repository call chosen below.
                val addresses = addressItemVM.getAddressBook()
                val data = addressItemVM.data
                val modeManual = addressItemVM.modeManual
                val country = addressItemVM.country
                val isoCountry = addressItemVM.isoCountry
                // There are four cases in all, two per flag. For example, isNew=false with
                // isInvoice=true matches none of the first three and falls to else, calling
                // updateAddressInvoice.
                when {
                    isNew && !isInvoice -> repository.newAddress(
                        addresses,
                        data,
                        modeManual,
                        country,
                        isoCountry
                    )
                    isNew && isInvoice -> repository.newAddressInvoice(
                        addresses,
                        data,
                        modeManual,
                        country,
                        isoCountry
                    )
                    !isNew && !isInvoice -> repository.updateAddress(
                        addresses,
                        data,
                        modeManual,
                        country,
                        isoCountry
                    )
                    else -> repository.updateAddressInvoice(
                        addresses,
                        data,
                        modeManual,
                        country,
                        isoCountry
                    )
                }
            }.fold({ data ->
                resultMLD.value = Event(
                    if (data.error != null)
                        ResultViewModel.error(RepositoryError.CustomException(data.error,""))
                    else
                        ResultViewModel.loaded(addressItemVM.id)
                )
            }, {
                resultMLD.value = Event(ResultViewModel.error(it))
            })
        }
    }
}
