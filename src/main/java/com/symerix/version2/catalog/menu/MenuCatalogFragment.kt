/*
 * Shows catalog categories and opens the screen that matches a tapped category. CatalogVM loads
 * the categories for the section stored in the arguments, and the categories reach CatalogAdapter
 * through infoMLD. Taps go back to the view model through didSelect. The selectedCategory observer
 * then opens ManufacturerActivity or ProductListActivity. The adapter and both observers are set
 * up before reloadData, so the first emission already has somewhere to go.
 */
package com.symerix.version2.catalog.menu

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.symerix.R
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.catalog.manufacturer.ManufacturerActivity
import com.symerix.version2.catalog.menu.adapter.CatalogAdapter
import com.symerix.version2.catalog.menu.adapter.NpaLayoutManager
import com.symerix.version2.catalog.menu.viewmodel.CatalogVM
import com.symerix.version2.catalog.viewmodel.CategoryItemVM
import com.symerix.version2.filter.viewmodel.AggregationVM
import com.symerix.version2.productList.ProductListActivity
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class MenuCatalogFragment: Fragment() {

    companion object{
        /**
         * With no section, the bundle has no SECTION key, so getString returns null and reloadData
         * loads with categoryId null.
         */
        fun newInstance(section: String? = null): MenuCatalogFragment {
            val bundle = Bundle()

            section?.let { section ->
                bundle.putString(SECTION, section)
            }

            val newFragment = MenuCatalogFragment()
            newFragment.arguments = bundle

            return newFragment
        }

        const val SECTION = "com.symerix.version2.catalog.menu.section"
    }

    /**
     * Koin creates the view model lazily and passes it a PreferencesHelper, which needs a Context.
     * The first access must therefore happen after the fragment is attached.
     */
    private val viewModel: CatalogVM by viewModel {
        parametersOf(PreferencesHelper(this.requireContext()))
    }

    private fun goManufacturer(item: CategoryItemVM){
        // requireContext throws when the fragment is detached, so a selection that arrives then is
        // dropped.
        if (!this.isAdded) { return }
        val intent = Intent().setClass(requireContext(), ManufacturerActivity::class.java)

        // Empty name or id values are not added as extras, so ManufacturerActivity finds those
        // keys missing rather than empty.
        if (item.name != "") {
            intent.putExtra("com.symerix.version2.catalog.manufacturer.sectionName", item.name)
        }

        if (item.id != "") {
            intent.putExtra("com.symerix.version2.catalog.manufacturer.sectionId", item.id)
        }

        this.activity?.startActivity(intent)
        this.activity?.overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
    }
    private fun goProductList(item: CategoryItemVM){
        if (!this.isAdded) { return }
        // Unlike goManufacturer, this always adds id and name, even when they are empty, and marks
        // the list type as a category.
        val intent = Intent().setClass(requireContext(), ProductListActivity::class.java)
        intent.putExtra("com.symerix.version2.productList.id", item.id)
        intent.putExtra("com.symerix.version2.productList.name", item.name)
        intent.putExtra("com.symerix.version2.productList.type", AggregationVM.TypeCatalog.CATEGORY)
        this.activity?.startActivity(intent)
        this.activity?.overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recycler = this.requireView().findViewById<RecyclerView>(R.id.menuRecyclerView)
        val layout = NpaLayoutManager(requireContext())
        recycler.layoutManager = layout

        // The adapter starts empty and gets its data later through notifyDataChange.
        val adapter = CatalogAdapter(ArrayList()) { category ->
            viewModel.didSelect(category)
        }
        this.requireView().findViewById<RecyclerView>(R.id.menuRecyclerView).adapter = adapter

        // The progress bar is hidden on every emission, including null. After a failed load the
        // spinner goes away and the list stays as it was.
        this.viewModel.infoMLD.observe(this.viewLifecycleOwner, Observer { categories ->
            this.requireView().findViewById<ProgressBar>(R.id.menuProgressBar).visibility = View.GONE

            categories?.let { itE ->
                adapter.notifyDataChange(itE)
            }
        })

        this.viewModel.selectedCategory.observe(this.viewLifecycleOwner, Observer { selectedCategory ->
            selectedCategory?.let { selectedCategory ->
                if (selectedCategory.isSeeBrand) {
                    this.goManufacturer(item = selectedCategory)
                } else {
                    this.goProductList(item = selectedCategory)
                }
            }
        })

        // The load starts last, once every observer is in place.
        this.viewModel.reloadData(categoryId = this.arguments?.getString(SECTION))
    }
}
