/*
 * Runs the screen where a user creates or edits an address book entry, with an invoice variant
 * that hides the default-address controls and shows the invoice section. Each text field pushes
 * its text into EditorAddressVM through set with a field type, and the LiveData from initData
 * fills the fields once data loads. Saving goes through checkAddress and uploadAddress, and
 * resultMLD closes the screen with RESULT_OK. The street field switches between a place picker and
 * manual typing, driven by results that come back in onActivityResult. The intent extras
 * "ADDRESS_KEY" and "INVOICE_KEY" are read again in each method that needs them.
 */
package com.symerix.version2.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.symerix.BaseSymerixActivity
import com.symerix.R
import com.symerix.version2.address.model.Addresses
import com.symerix.version2.address.navigation.AddressNavigation
import com.symerix.version2.address.viewmodel.EditorAddressVM
import com.symerix.version2.hideKeyboard
import com.symerix.version2.library.place.Place
import com.symerix.version2.observe
import com.symerix.version2.repository.RepositoryError
import com.symerix.version2.showToast
import com.symerix.version2.views.CustomTextWatcher
import com.symerix.version2.viewsModel.fold
import com.symerix.version2.viewsModel.observeEvent
import org.jetbrains.anko.alert
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.koin.android.viewmodel.ext.android.viewModelByClass

class EditorAddressActivity : BaseSymerixActivity() {

    /**
     * Koin supplies this view model lazily, so it is only created on first access.
     */
    val viewModel: EditorAddressVM by viewModelByClass(EditorAddressVM::class)
    /**
     * False means a tap on the street field opens the place picker. True means the street was
     * typed by hand, which also shows the custom place menu item. Only onActivityResult changes
     * it, and the view model's own manual flag is updated separately through setModeManual.
     */
    private var streetModeManual = false
    /**
     * Stays empty until initData succeeds. It is passed to the place picker on each navigation.
     */
    var isoCountry: String = ""


    private fun prepareView() {
        // Initialize name [TextInputEditText]
        findViewById<TextInputEditText>(R.id.addressNameET).addTextChangedListener(CustomTextWatcher {
            viewModel.set(it, EditorAddressVM.Type.NAME)
        })
        // Appends " *" to the existing hint to mark the field as required, so a hint "Name"
        // becomes "Name *". The same is done for last name, company, NIF, postal code and street.
        findViewById<TextInputLayout>(R.id.addressNameTIL).hint =  "${findViewById<TextInputLayout>(R.id.addressNameTIL).hint} *"

        // Initialize lastname [TextInputEditText]
        findViewById<TextInputEditText>(R.id.addressLastNameET).addTextChangedListener(CustomTextWatcher {
            viewModel.set(it, EditorAddressVM.Type.LAST_NAME)
        })
        findViewById<TextInputLayout>(R.id.addressLastNameTIL).hint =  "${findViewById<TextInputLayout>(R.id.addressLastNameTIL).hint} *"

        // Initialize company [TextInputEditText]
        findViewById<TextInputEditText>(R.id.addressCompanyET).addTextChangedListener(CustomTextWatcher {
            viewModel.set(it, EditorAddressVM.Type.COMPANY)
        })
        findViewById<TextInputLayout>(R.id.addressCompanyTIL).hint =  "${findViewById<TextInputLayout>(R.id.addressCompanyTIL).hint} *"

        // Initialize NIF [TextInputEditText]
        findViewById<TextInputEditText>(R.id.addressNIFET).addTextChangedListener(CustomTextWatcher {
            viewModel.set(it, EditorAddressVM.Type.VAT)
        })
        findViewById<TextInputLayout>(R.id.addressNIFTIL).hint =  "${findViewById<TextInputLayout>(R.id.addressNIFTIL).hint} *"

        // Initialize secondly street [TextInputEditText]
        findViewById<TextInputEditText>(R.id.addressSecondlyStreetET).addTextChangedListener(CustomTextWatcher {
            viewModel.set(it, EditorAddressVM.Type.SECONDLY_STREET)
        })

        // Initialize region [TextInputEditText]
        findViewById<TextInputEditText>(R.id.regionET).addTextChangedListener(CustomTextWatcher {
            viewModel.set(it, EditorAddressVM.Type.REGION)
            // The focus check means only typing by the user switches the view model to manual
            // mode. Text set in code on an unfocused field, such as loaded data, only updates the
            // value.
            if(findViewById<TextInputEditText>(R.id.regionET).hasFocus()) viewModel.setModeManual(true)
        })

        // Initialize city [TextInputEditText]
        findViewById<TextInputEditText>(R.id.cityET).addTextChangedListener(CustomTextWatcher {
            viewModel.set(it, EditorAddressVM.Type.CITY)
            if(findViewById<TextInputEditText>(R.id.cityET).hasFocus()) viewModel.setModeManual(true)
        })

        // Initialize zipcode [TextInputEditText]
        findViewById<TextInputEditText>(R.id.postalCodeET).addTextChangedListener(CustomTextWatcher {
            viewModel.set(it, EditorAddressVM.Type.POSTAL_CODE)
            if(findViewById<TextInputEditText>(R.id.postalCodeET).hasFocus()) viewModel.setModeManual(true)
        })
        findViewById<TextInputLayout>(R.id.postalCodeTIL).hint =  "${findViewById<TextInputLayout>(R.id.postalCodeTIL).hint} *"

        // Initialize street [TextInputEditText]
        findViewById<TextInputEditText>(R.id.addressStreetET).addTextChangedListener(CustomTextWatcher {
            viewModel.set(it, EditorAddressVM.Type.STREET)
            if(findViewById<TextInputEditText>(R.id.addressStreetET).hasFocus()) viewModel.setModeManual(true)
        })
        findViewById<TextInputLayout>(R.id.addressStreetTIL).hint =  "${findViewById<TextInputLayout>(R.id.addressStreetTIL).hint} *"

        // Click event to CustomPlace
        findViewById<TextInputEditText>(R.id.addressStreetET).onClick {
            // In picker mode the tap leaves this screen for the place search, seeded with the
            // current street text. The keyboard is hidden and focus cleared so the field is not
            // left in editing state.
            if(streetModeManual.not()) {
                val street = findViewById<AppCompatEditText>(R.id.addressStreetET).text.toString()
                AddressNavigation.goCustomPlace(this@EditorAddressActivity, street, isoCountry)
                this@EditorAddressActivity.hideKeyboard()
                currentFocus?.clearFocus()
            }
        }

        // A missing extra or a non-Boolean value counts as false.
        val invoice: Boolean by lazy { intent?.extras?.get("INVOICE_KEY") as? Boolean ?: false }
        // Invoice addresses cannot be made the default address, so that section and its checkbox
        // are hidden.
        if (invoice) {
            findViewById<ConstraintLayout>(R.id.addressMainInfoCL).visibility = View.GONE
            findViewById<CheckBox>(R.id.addressMainCB).visibility = View.GONE

            findViewById<ConstraintLayout>(R.id.addressInvoiceInfoCL).visibility = View.VISIBLE
        }

        // Null means a new address is being created.
        val address: Addresses.AddressBook? by lazy { intent?.extras?.get("ADDRESS_KEY") as? Addresses.AddressBook }

        // Initialize main address checkbox
        findViewById<CheckBox>(R.id.addressMainCB).isEnabled = !(address?.isDefault?: false)
        findViewById<CheckBox>(R.id.addressMainCB).isChecked = address?.isDefault?:false
        findViewById<CheckBox>(R.id.addressMainCB).onCheckedChange { _, isChecked ->
            viewModel.setIsDefault(isChecked)
        }

        // Initialize save button
        findViewById<TextView>(R.id.saveButton).onClick {
            // Uploads only when the view model reports the required fields as complete; otherwise
            // it shows a toast and nothing is sent.
            if(viewModel.checkAddress()) viewModel.uploadAddress()
            else showToast(getString(R.string.address_not_completed))
        }

        //Request focus
        if(address == null) {
            // A new invoice address starts at company; any other new address starts at name.
            findViewById<TextInputEditText>(if (invoice) R.id.addressCompanyET else R.id.addressNameET).requestFocus()
        }
    }

    private fun prepareViewModel() {
        val address: Addresses.AddressBook? by lazy { intent?.extras?.get("ADDRESS_KEY") as? Addresses.AddressBook }
        val invoice: Boolean by lazy { intent?.extras?.get("INVOICE_KEY") as? Boolean ?: false }
        // fold takes three branches in order: loading shows the progress overlay, success fills
        // the form, and error offers a retry.
        observe(viewModel.initData(address, invoice)) {
            it?.fold({
                findViewById<ConstraintLayout>(R.id.progressBar).visibility = View.VISIBLE
            }, { addressData, _ ->
                findViewById<ConstraintLayout>(R.id.progressBar).visibility = View.GONE
                // Because the watchers are already attached, each setText here also sends the
                // loaded value back to the view model through set.
                findViewById<TextInputEditText>(R.id.addressNameET).setText(addressData.name)
                findViewById<TextInputEditText>(R.id.addressLastNameET).setText(addressData.lastName)
                findViewById<TextInputEditText>(R.id.addressNIFET).setText(addressData.vat)
                findViewById<TextInputEditText>(R.id.addressCompanyET).setText(addressData.company)
                findViewById<TextInputEditText>(R.id.addressStreetET).setText(addressData.fullAddress)
                findViewById<TextInputEditText>(R.id.addressSecondlyStreetET).setText(addressData.secondlyStreet)
                findViewById<CheckBox>(R.id.addressMainCB).isChecked = addressData.isDefault
                findViewById<TextInputEditText>(R.id.regionET).setText(addressData.region)
                findViewById<TextInputEditText>(R.id.cityET).setText(addressData.city)
                findViewById<TextInputEditText>(R.id.postalCodeET).setText(addressData.postCode)
                // Kept for later calls to the place picker.
                isoCountry = addressData.isoCountry
            }, { _, _ ->
                findViewById<ConstraintLayout>(R.id.progressBar).visibility = View.GONE
                alert(getString(R.string.comm_generic_error), getString(R.string.address_opened_subtitle)) {
                    positiveButton(android.R.string.yes) {
                        // The retry reloads with the same address taken from the intent.
                        viewModel.reloadData(address)
                    }
                }.show()
            })
        }

        // Observe the result of saving the address
        observeEvent(viewModel.resultMLD) {
            // Success returns RESULT_OK to the caller and closes the screen. Failure keeps the
            // form open so the user can correct it.
            it.fold({
                findViewById<ConstraintLayout>(R.id.progressBar).visibility = View.VISIBLE
            }, { _, _ ->
                findViewById<ConstraintLayout>(R.id.progressBar).visibility = View.GONE
                setResult(Activity.RESULT_OK)
                finish()
            }, { e, _ ->
                findViewById<ConstraintLayout>(R.id.progressBar).visibility = View.GONE
                // Only a RepositoryError.CustomException carries a message shown to the user; any
                // other error gets the generic text.
                showToast(
                    if (e is RepositoryError.CustomException) e.description
                    else getString(R.string.comm_unexpected_error)
                )
            })
        }

        // Observe to old address
        observeEvent(viewModel.showOldAddressMLD) {
            // The event carries a Boolean, and the alert appears only for true.
            if(it) alert(getString(R.string.old_address_to_new_address), getString(R.string.address_opened_subtitle)).show()
        }
    }

    // On create activity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor_address)
        setupToolbar(findViewById(R.id.app_bar), getString(R.string.address_opened_subtitle))
        // Called first so the text watchers exist before prepareViewModel fills the fields from
        // loaded data.
        prepareView()
        prepareViewModel()
    }

    // Inflate custom place menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.custom_place_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        // The shared menu has a cart item that is not used on this screen.
        menu?.findItem(R.id.action_cart)?.isVisible = false
        val address: Addresses.AddressBook? by lazy { intent?.extras?.get("ADDRESS_KEY") as? Addresses.AddressBook }
        // Delete is offered only for an existing address that is not the default; a null isDefault
        // counts as not default. For example, no address hides it, isDefault true hides it, and
        // isDefault false shows it.
        menu?.findItem(R.id.action_clear)?.isVisible = address != null && (address?.isDefault?.not() ?: true)
        // Follows streetModeManual. invalidateOptionsMenu in onActivityResult re-runs this method
        // after each mode change.
        menu?.findItem(R.id.action_custom_place)?.isVisible = streetModeManual
        return true
    }

    // Handle menu item clicks
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.action_clear -> {viewModel.deleteAddress()}
        // Opens the place search with an empty query, so the user can go back from manual entry to
        // picking a place.
        R.id.action_custom_place -> {AddressNavigation.goCustomPlace(this, "", isoCountry)}
        android.R.id.home -> {
            finish()
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
        }
        else -> {}
    }.let {
        // Every branch, including the handled ones, ends by returning the result of super.
        super.onOptionsItemSelected(item)
    }

    // Get result from new activity
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only successful results for request code 3 are handled; anything else is ignored.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK ) {
            // A plain street string means the user chose to type the street, so the screen
            // switches to manual mode and the field becomes editable on touch.
            val streetResult = data?.getStringExtra("NO_RESULT_PLACE_KEY")
            if(streetResult !== null) {
                findViewById<TextInputEditText>(R.id.addressStreetET).setText(streetResult)
                streetModeManual = true
                findViewById<TextInputEditText>(R.id.addressStreetET).isFocusableInTouchMode = true
                viewModel.setModeManual(true)
                invalidateOptionsMenu()
            }
            (data?.getParcelableExtra("CUSTOM_PLACE_KEY") as? Place)?.let {
                viewModel.setStreetAddress(it)
                streetModeManual = false
                findViewById<TextInputEditText>(R.id.addressStreetET).isFocusableInTouchMode = false
                viewModel.setModeManual(false)
                invalidateOptionsMenu()
            }
        }
    }

    override fun onBackPressed() {
        // Back uses the same exit transition as the toolbar home button.
        finish()
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
    }
}
