/*
 * Hosts one fragment container that shows a product list built from intent extras, and keeps a
 * stack of fragments pushed on top of it. onCreate first runs prepareViewModel, which fills the
 * shared ProductListVM with an AggregationVM read from the intent, a Retrofit ProductService and
 * connection options. That must happen before the first fragment is built from viewModel.title.
 * Fragments navigate through pushFragment and popFragment. Back press and the toolbar home button
 * both pop one entry, or finish with a reverse fade when the stack is empty. A back stack listener
 * re-applies the top fragment's toolbar setup after every change.
 */
package com.symerix.version2.productList

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.symerix.BaseSymerixActivity
import com.symerix.R
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.filter.viewmodel.AggregationVM
import com.symerix.version2.fragments.BaseFragment
import com.symerix.version2.mapConnectionGz
import com.symerix.version2.productList.viewsModel.ProductListVM
import com.symerix.version2.service.ProductService
import com.symerix.version2.service.Service

class ProductListActivity : BaseSymerixActivity(),
        BaseFragment.FragmentNavigation{

    private lateinit var viewModel : ProductListVM

    companion object {
        @JvmField
        val idActionRestart = R.id.action_restart_filter
        const val ID = "com.symerix.version2.productList.id"
        const val SECOND_ID = "com.symerix.version2.productList.secondID"
        const val TYPE = "com.symerix.version2.productList.type"
        const val SECTION = "com.symerix.version2.productList.section"
        const val NAME = "com.symerix.version2.productList.name"
        const val ROUTE = "com.symerix.version2.productList.route"
    }

    /**
     * Builds the catalog selection from the launching intent; a missing ID or NAME defaults to an
     * empty string, and a missing SECOND_ID or ROUTE stays null.
     */
    private fun createAggregationVM(intent: Intent): AggregationVM {
        val aVM = AggregationVM()
        val id = if( intent.hasExtra(ID)) intent.getStringExtra(ID) else ""
        val secondID = if( intent.hasExtra(SECOND_ID)) intent.getStringExtra(SECOND_ID) else null
        val route = if( intent.hasExtra(ROUTE)) intent.getStringExtra(ROUTE) else null
        val name = if( intent.hasExtra(NAME)) intent.getStringExtra(NAME) else ""
        // Without a TYPE extra the catalog type falls back to TypeCatalog.NONE.
        val type = if( intent.hasExtra(TYPE)) intent.getSerializableExtra(TYPE) as AggregationVM.TypeCatalog else AggregationVM.TypeCatalog.NONE

        // getStringExtra can still return null when the extra exists with another type, so the
        // update is skipped in that case and an unconfigured AggregationVM is returned.
        if( id != null && name != null) aVM.updateCatalogItemVM( id, secondID,  name,  type , route)
        return aVM
    }

    private fun prepareViewModel(){
        val pHelper = PreferencesHelper( this )
        // The ViewModel is scoped to this activity, so the same instance survives recreation, but
        // all three fields below are reassigned on every onCreate.
        val vm = ViewModelProviders.of( this )[ProductListVM::class.java]

        vm.aggregationVM = createAggregationVM( this.intent )
        vm.service = Service( pHelper ).getRetrofit().create( ProductService :: class.java )
        vm.options = pHelper.mapConnectionGz

        viewModel = vm
    }

    override fun getActionBarFragment(): ActionBar? {
        return supportActionBar
    }

    override fun onBackPressed() {
        // An empty back stack means only the initial list fragment is showing, so the activity
        // itself closes; otherwise the last pushed fragment is removed.
        if( supportFragmentManager.backStackEntryCount == 0 ) {
            this.finish()
            this.overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
        }
        else supportFragmentManager.popBackStack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_list)
        prepareViewModel()


        //Instancia el fragment para desplegar la lista de productos
        val section = if( intent.hasExtra(ProductListActivity.SECTION) ) intent.getStringExtra(ProductListActivity.SECTION ) else ""

        val productListFragment = section?.let { ProductListFragment.newInstance(subtitle = it, title = viewModel.title ) }

        // After recreation the fragment manager restores the existing fragment itself, so adding
        // another here would stack a duplicate list.
        if( savedInstanceState == null ) productListFragment?.let {
            supportFragmentManager.beginTransaction().add(R.id.fragment_product_list, it).commit()
        }

        // findFragmentById returns the most recently added fragment in the container, so after a
        // push or pop the visible fragment reconfigures the shared action bar.
        supportFragmentManager.addOnBackStackChangedListener {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_product_list)
            (fragment as?  BaseFragment)?.configureToolbar(supportActionBar)
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menuInflater.inflate(R.menu.product_list_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId
        return when( id ){
            // Mirrors onBackPressed so the up arrow and the system back button behave the same.
            android.R.id.home -> {
                if( supportFragmentManager.backStackEntryCount == 0 ) {
                    this.finish()
                    this.overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
                }
                else supportFragmentManager.popBackStack()
                true
            }
            // Returning false leaves the restart item unconsumed, so another handler such as a
            // fragment's can act on it.
            idActionRestart -> false
            else -> super.onOptionsItemSelected(menuItem)
        }
    }

    override fun popFragment() {
        // Skipped while finishing, when the back stack no longer needs changing.
        if (!isFinishing) supportFragmentManager.popBackStack()
    }

    override fun pushFragment(fragment: Fragment) {
        // The fragment is added rather than replaced, so the one below stays in the container. The
        // four animations are enter, exit, and the reverse pair used when the entry is popped.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in_horiz, R.anim.fade_out_horiz, R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
                .add(R.id.fragment_product_list, fragment)
                .addToBackStack(null)
                .commit()
    }
}
