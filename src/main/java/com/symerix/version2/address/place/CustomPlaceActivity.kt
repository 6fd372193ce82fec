/*
 * Lets the user search for a place by text within a country, lists the view model's matches, and
 * hands the chosen place back to the caller as an activity result. Typing in the search field
 * calls viewModel.search with the country code from the launching intent, and the observed result
 * list feeds the adapter. Item clicks either open the map editor or finish with a free-text or
 * Place extra. A map editor result with request code 2 either refills the search field or finishes
 * with the returned Place. Each finish call is followed by the same reverse fade transition.
 */
package com.symerix.version2.address.place

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.symerix.BaseSymerixActivity
import com.symerix.R
import com.symerix.version2.address.navigation.AddressNavigation
import com.symerix.version2.address.place.adapter.CustomPlaceAdapter
import com.symerix.version2.address.place.viewmodel.CustomPlaceVM
import com.symerix.version2.address.place.viewmodel.Map
import com.symerix.version2.address.place.viewmodel.MultipleCustomPlaceItemVM
import com.symerix.version2.address.place.viewmodel.NoResult
import com.symerix.version2.address.place.viewmodel.Result
import com.symerix.version2.library.place.Place
import com.symerix.version2.observe
import com.symerix.version2.showKeyboard
import com.symerix.version2.views.CustomTextWatcher
import kotlinx.android.synthetic.main.activity_custom_place.*
import org.koin.android.viewmodel.ext.android.viewModel

class CustomPlaceActivity : BaseSymerixActivity() {

    /**
     * Koin supplies this view model lazily, on first access, scoped to this activity.
     */
    private val viewModel by viewModel<CustomPlaceVM>()

    /**
     * Dispatches on the item subtype: Map opens the map editor without finishing, NoResult returns
     * the typed text, and Result returns the Place. Any other subtype is ignored.
     */
    private val itemClick: (MultipleCustomPlaceItemVM) -> Unit = {
        if (it is Map) {
            // String extra of the launching intent, falling back to an empty string
            val countryIso: String by lazy {
                val value = intent?.extras?.get("COUNTRY_ISO")
                requireNotNull(if (value is String) value else "") { "COUNTRY_ISO" }
            }
            AddressNavigation.goMapEditorAddress(this, countryIso)
        } else if (it is NoResult) {
            Intent().apply {
                putExtra("NO_RESULT_PLACE_KEY", it.text)
                setResult(Activity.RESULT_OK, this)
                finish()
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
            }
        } else if (it is Result) {
            Intent().apply {
                putExtra("CUSTOM_PLACE_KEY", it.placeItemVM.place)
                setResult(Activity.RESULT_OK, this)
                finish()
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
            }
        }
    }

    /**
     * Property initializers run in declaration order, so this must stay below itemClick; otherwise
     * the adapter would receive a null handler.
     */
    private var adapter: CustomPlaceAdapter = CustomPlaceAdapter(itemClick)

    private fun prepareView() {
        // Read lazily, so the extra is only looked up on the first text change.
        val countryIso: String by lazy {
            val value = intent?.extras?.get("COUNTRY_ISO")
            requireNotNull(if (value is String) value else "") { "COUNTRY_ISO" }
        }
        // The watcher is attached before the prefill below, so setting the initial text also
        // reaches it as a change.
        searchET.addTextChangedListener(CustomTextWatcher {
            viewModel.search(it, countryIso)
        })

        val searchText: String by lazy {
            val value = intent?.extras?.get("TEXT_CUSTOM_PLACE")
            requireNotNull(if (value is String) value else "") { "TEXT_CUSTOM_PLACE" }
        }
        searchET.setText(searchText)

        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
    }

    private fun prepareViewModel() {
        observe(viewModel.resultMLD) {
            // A null list is treated as empty, so the adapter clears instead of keeping stale
            // rows.
            adapter.update(it ?: listOf())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 2 is handled. Both extras are checked independently: an address
        // refills the field with the cursor at its end, and a Place is forwarded and closes this
        // screen.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                data?.getStringExtra("ADDRESS_KEY")?.apply {
                    searchET.setText(this)
                    searchET.setSelection(this.length)
                }

                data?.getParcelableExtra<Place>("CUSTOM_PLACE_KEY")?.let { place ->
                    Intent().apply {
                        putExtra("CUSTOM_PLACE_KEY", place)
                        setResult(Activity.RESULT_OK, this)
                        finish()
                        overridePendingTransition(
                            R.anim.fade_in_horiz_inv,
                            R.anim.fade_out_horiz_inv
                        )
                    }
                }
            }
        }
    }

    /**
     * super is not called. Finishing without setResult leaves the caller with the default
     * RESULT_CANCELED.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_place)

        setupToolbar(app_bar, getString(R.string.address_opened_subtitle))
        prepareView()
        prepareViewModel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Finishes here but still falls through to super, which also sees the home item.
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
            }
        }

        return super.onOptionsItemSelected(item)
    }


    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        // Hides the cart and edit items that the base activity's menu provides. Returning true
        // keeps the rest shown.
        menu?.findItem(idActionCart)?.isVisible = false
        menu?.findItem(R.id.action_edit)?.isVisible = false
        return true
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the map editor, so the field regains
        // focus and the keyboard reopens.
        searchET.requestFocus()
        showKeyboard()
    }
}
