/*
 * Shows the brands of one catalog section, taken from the section id and name extras. onCreate
 * sets up the toolbar and the list, observes the view model's infoMLD, then asks for the data.
 * Each result hides the progress bar and either refills the shared list or shows an error toast.
 * Tapping a brand opens the product list filtered by that manufacturer.
 */
package com.symerix.version2.catalog.manufacturer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.symerix.BaseSymerixActivity
import com.symerix.R
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.catalog.manufacturer.adapter.ManufacturerAdapter
import com.symerix.version2.catalog.manufacturer.viewmodel.ManufacturerVM
import com.symerix.version2.catalog.menu.adapter.NpaLayoutManager
import com.symerix.version2.catalog.viewmodel.ManufacturerItemVM
import com.symerix.version2.filter.viewmodel.AggregationVM
import com.symerix.version2.productList.ProductListActivity
import com.symerix.version2.showToast
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Brands of a catalog section; a tap opens that brand's product list.
 */
class ManufacturerActivity : BaseSymerixActivity() {

    companion object {
        const val SECTION_NAME = "com.symerix.version2.catalog.manufacturer.sectionName"
        const val SECTION_ID = "com.symerix.version2.catalog.manufacturer.sectionId"
    }

    /**
     * Koin builds the view model with a PreferencesHelper of this activity as its parameter.
     */
    private val viewModel: ManufacturerVM by viewModel {
        parametersOf(PreferencesHelper(this))
    }

    /**
     * The adapter keeps this same list, so it is refilled in place.
     */
    private val manufacturers = ArrayList<ManufacturerItemVM>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manufacturer)

        val sectionName = intent.getStringExtra(SECTION_NAME)
        setupToolbar(findViewById(R.id.app_bar), sectionName)
        // Set after setupToolbar, so it replaces any title that call gave the action bar.
        supportActionBar?.title = getString(R.string.see_manufacturers)

        val recycler = findViewById<RecyclerView>(R.id.manufacturerRecyclerView)
        recycler.layoutManager = NpaLayoutManager(this)
        val adapter = ManufacturerAdapter(manufacturers) { goProductList(it, sectionName) }
        recycler.adapter = adapter

        val progressBar = findViewById<ProgressBar>(R.id.manufacturerProgressBar)
        viewModel.infoMLD.observe(this, Observer { list ->
            progressBar.visibility = View.GONE
            if (list == null) {
                // On error the list keeps its earlier contents.
                showToast(getString(R.string.comm_generic_error))
            } else {
                manufacturers.clear()
                manufacturers.addAll(list)
                adapter.notifyDataSetChanged()
            }
        })

        // Requested after the observer is attached; a missing id extra is passed on as null.
        viewModel.reloadData(section = intent.getStringExtra(SECTION_ID))
    }

    private fun goProductList(item: ManufacturerItemVM, sectionName: String?) {
        val intent = Intent().setClass(this, ProductListActivity::class.java)
        intent.putExtra(ProductListActivity.ID, item.id)
        intent.putExtra(ProductListActivity.NAME, item.name)
        intent.putExtra(ProductListActivity.TYPE, AggregationVM.TypeCatalog.MANUFACTURER)
        // The section extra is added only when this screen received a section name.
        sectionName?.let { intent.putExtra(ProductListActivity.SECTION, it) }
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
    }

    override fun onBackPressed() {
        finish()
        // Finishes without calling super, then sets the reversed animation so the exit mirrors the
        // opening transition.
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
    }
}
