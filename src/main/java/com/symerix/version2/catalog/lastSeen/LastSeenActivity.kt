/*
 * Shows recently viewed products in a grid that is filled from a view model's live data. The
 * activity registers its observer first, then builds the Anko layout, then starts the load. Each
 * emitted list is copied into the same ArrayList the grid was built with, and the adapter is
 * notified. The screen then shows either the grid or an empty-state text. A null emission counts
 * as a failure and opens a dialog whose button reloads the data. The nested UI class keeps
 * nullable view references that the activity reads after setContentView.
 */
package com.symerix.version2.catalog.lastSeen

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.symerix.BaseSymerixActivity
import com.symerix.R
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.catalog.lastSeen.viewmodel.LastSeenVM
import com.symerix.version2.home.viewsModel.ProductCVItemVM
import com.symerix.version2.views.HomeViewDelegate
import com.symerix.version2.views.appToolbar
import com.symerix.version2.views.gridProducts

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.design.appBarLayout
import org.koin.android.viewmodel.ext.android.viewModelByClass
import org.koin.core.parameter.parametersOf

class LastSeenActivity : BaseSymerixActivity(), HomeViewDelegate {

    private lateinit var ui: LastSeenActivityUI
    /**
     * The view model is resolved by class, with a PreferencesHelper built on this activity as its
     * construction parameter.
     */
    private val viewModel: LastSeenVM by viewModelByClass(LastSeenVM::class) {
        parametersOf(PreferencesHelper(this))
    }

    /**
     * The grid is handed this exact list instance, so results are copied in place with clear and
     * addAll. Reassigning the field would leave the grid showing the old list.
     */
    private var listProducts: ArrayList<ProductCVItemVM> = arrayListOf()

    override val contextDelegate: Context?
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The observer is registered before the lateinit ui exists. This is harmless because
        // LiveData only delivers to a lifecycle owner once it is at least started, and by then
        // onCreate has assigned ui.
        viewModel.infoMLD.observe(this, Observer {
            // The spinner is hidden on any emission, whether it is a success or a failure.
            ui.progressBar?.visibility = View.GONE
            // A null value means the load failed. The retry button calls reloadData, and its
            // result comes back through this same observer.
            if (it == null) {
                alert (resources.getString(R.string.comm_generic_error),
                        resources.getString(R.string.splash_initial_error_title)) {
                    positiveButton(android.R.string.yes) {
                        viewModel.reloadData()
                    }
                }.show()
            } else {
                listProducts.clear()
                listProducts.addAll(it)
                ui.list?.adapter?.notifyDataSetChanged()

                // For an empty list the message is shown and the grid is hidden. INVISIBLE keeps
                // the grid's layout space, unlike GONE.
                if (it.isEmpty()) {
                    ui.emptyTV?.visibility = View.VISIBLE
                    ui.list?.visibility = View.INVISIBLE
                }
                else {
                    ui.emptyTV?.visibility = View.INVISIBLE
                    ui.list?.visibility = View.VISIBLE
                }
            }
        })

        // The activity itself serves as the HomeViewDelegate passed into the grid.
        ui = LastSeenActivityUI(this, listProducts)
        ui.setContentView(this)

        setSupportActionBar(ui.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.title = getString(R.string.tab_search_visited)
        // The first load starts only after the views and toolbar are set up.
        viewModel.reloadData()
    }

    /**
     * Up navigation closes the screen with the reversed horizontal fade. The event still goes to
     * super, and super's result is returned.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * After super prepares the menu, the inherited favorites and cart items are forced visible.
     * Returning true lets the menu be displayed.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        menu?.findItem(idActionFavorites)?.isVisible = true
        menu?.findItem(idActionCart)?.isVisible = true
        return true
    }

    /**
     * Every view field stays null until createView runs, which is why callers use safe calls.
     */
    private class LastSeenActivityUI(private val homeViewDelegate: HomeViewDelegate, private val listProducts: List<ProductCVItemVM>) : AnkoComponent<LastSeenActivity> {
        var progressBar: ProgressBar? = null
        var toolbar: Toolbar? = null
        var list: RecyclerView? = null
        var emptyTV: TextView? = null

        override fun createView(ui: AnkoContext<LastSeenActivity>): LinearLayout {

            val activityUI = ui.run {

                verticalLayout {

                    appBarLayout (R.style.CustomToolbarTheme){
                        toolbar = appToolbar()
                    }.lparams(matchParent, wrapContent)

                    relativeLayout{
                        backgroundColor = Color.WHITE
                        // The grid starts invisible and appears only once the observer receives a
                        // non-empty list.
                        list = gridProducts(context.getString(R.string.tab_search_visited), listProducts, homeViewDelegate).lparams(matchParent, matchParent){}
                        list?.visibility = View.INVISIBLE
                        emptyTV = textView {
                            lparams(wrapContent, wrapContent){
                                centerHorizontally()
                            }
                            text = context.getString(R.string.products_scanner_empty)
                            // This padding is in raw pixels, not dp, so the text's offset varies
                            // with screen density.
                            topPadding = 128
                            textSize = 14f
                        }
                        emptyTV?.visibility = View.INVISIBLE
                        // The spinner is visible by default and centered over the area until the
                        // first emission hides it.
                        progressBar = progressBar(){
                            lparams(wrapContent, wrapContent){
                                centerVertically()
                                centerHorizontally()
                                centerInParent()
                            }
                        }
                    }.lparams(matchParent, wrapContent){}
                }
            }

            return activityUI
        }
    }
}
