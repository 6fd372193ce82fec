/*
 * Shows one or more products as swipeable full-screen pages. onCreate reads either a list of
 * product ids with a start position or a single product id with an optional UPC, then feeds them
 * to a FragmentStatePagerAdapter that builds a ProductFragment per page. Both back and the home
 * button return to the main screen when this activity is the task root, so the user does not leave
 * the app. The options menu is stored when it is created so the cart and favorites badges can be
 * refreshed later through ProductListViewPagerInterface callbacks. A one-time swipe hint overlay
 * appears only when there is more than one page.
 */
package com.symerix.version2.productList

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.symerix.BaseSymerixActivity
import com.symerix.R
import com.symerix.catalog.products.product.LetMeKnowDialog
import com.symerix.catalog.products.product.ProductFragment
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.MainBottomNavigation
import com.symerix.version2.isFirstTimeProducts
import org.jetbrains.anko.dip
import java.util.ArrayList

class ProductListViewPager : BaseSymerixActivity(), ProductListViewPagerInterface, LetMeKnowDialog.OnLetMeKnowDialogListener {
    private var mPager: ViewPager? = null
    private var mPagerAdapter: PagerAdapter? = null
    private var mActionBar: ActionBar? = null
    /**
     * Index of the page opened first; set from the intent before the pager is built.
     */
    private var position: Int = 0
    /**
     * Product ids, one per page; it stays null when the intent has neither DATA nor IDPRODUCT,
     * which leaves the pager empty.
     */
    private var data: ArrayList<String>? = null
    /**
     * Kept from onCreateOptionsMenu so the badge update callbacks have a menu to reconfigure; it
     * is null until the menu is created.
     */
    private var mOptionsMenu: Menu? = null
    /**
     * Set only on the single-product path and passed to every page the adapter builds.
     */
    private var selectedUPC : String? = null

    private fun prepareTutorial() {
        val pHelper = PreferencesHelper(this)

        // The hint is pointless with one page, so it needs both the first-time flag and at least
        // two ids; tapping the text clears the flag so it never shows again.
        if (pHelper.isFirstTimeProducts) {
            if ((data?.size ?: 0) > 1) {
                val vLayout = findViewById<View>(R.id.layout_first_time) as RelativeLayout
                val fade_in = AnimationUtils.loadAnimation(this, R.anim.cart_alpha_in)
                val fade_out = AnimationUtils.loadAnimation(this, R.anim.cart_alpha_out)
                vLayout.visibility = View.VISIBLE
                vLayout.startAnimation(fade_in)
                findViewById<TextView>(R.id.tv_first_time).setOnClickListener {
                    pHelper.isFirstTimeProducts = false
                    vLayout.visibility = View.GONE
                    vLayout.startAnimation(fade_out)
                }
            }
        }
    }

    override fun onAlertResult(alertOK: Boolean,
                               message: String?,
                               aid: String?) {
        // The dialog's message is shown whether alertOK is true or false.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun onBackPressed() {

        // When this activity was launched as the only one in its task, the main screen is started
        // first so finishing does not close the app.
        if (isTaskRoot) {
            val homePage = Intent().setClass(this, MainBottomNavigation  ::class.java)
            startActivity(homePage)
        }
        finish()
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_product_list_view_pager)

        // toolbar is not declared in this class; the app bar is stored there and then installed as
        // the support action bar.
        toolbar = findViewById<View>(com.symerix.app.R.id.app_bar) as Toolbar
        setSupportActionBar(toolbar)

        mActionBar = supportActionBar
        mActionBar?.setHomeButtonEnabled(true)
        mActionBar?.setDisplayHomeAsUpEnabled(true)

        // Checking for extra data
        val extras = intent.extras
        if (extras != null) {
            // A DATA list takes priority; IDPRODUCT is read only when DATA is absent. For example,
            // DATA of three ids with POSITION 2 opens on the third product.
            if (extras.containsKey(DATA)) {
                data = extras.getStringArrayList(DATA)
                position = extras.getInt(POSITION, 0)
                mActionBar?.setTitle(extras.getString(TITLE, getString(R.string.product_title)))
            } else if (extras.containsKey(IDPRODUCT)) {
                val id = extras.getString(IDPRODUCT, "")
                this.selectedUPC = extras.getString(UPC)
                // A single id becomes a one-page list, so the adapter code is the same for both
                // paths.
                data = arrayListOf( id)
                position = 0
                mActionBar?.setTitle(extras.getString(TITLE, getString(R.string.product_title)))
            }
        } else { finish(); overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv) }

        mPager = findViewById(R.id.pager) as ViewPager
        mPagerAdapter = ProductSlidePagerAdapter(supportFragmentManager)
        mPager!!.adapter = mPagerAdapter
        // dip converts 10 density-independent pixels to pixels for the gap between pages, which is
        // filled with the Black6 drawable.
        mPager!!.pageMargin = dip(10)
        mPager!!.setPageMarginDrawable(R.color.Black6)
        // Set after the adapter is attached so the requested page already exists.
        mPager!!.currentItem = position

        prepareTutorial()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        this.mOptionsMenu = menu
        // Returning true lets the menu be shown; items are not inflated here.
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                if (isTaskRoot) {
                    val homePage = Intent().setClass(this, MainBottomNavigation::class.java)
                    startActivity(homePage)
                }
                finish()
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
                return true
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)

        // Favorites and search are made visible on every prepare pass; both ids come from outside
        // this class.
        menu?.findItem(idActionFavorites)?.isVisible = true

        menu?.findItem(idActionSearch)?.isVisible = true
        return true
    }

    override fun showLetMeKnowDialog(idProduct: String) {
        // Showing a dialog fragment while the activity is finishing would attach it to a closing
        // host, so the call is ignored then.
        if (!isFinishing) {
            val f = LetMeKnowDialog.newInstance(idProduct, true)
            // The tag lets the fragment manager find the dialog later.
            f.show(supportFragmentManager, "fragment_LetMeKnow")
        }
    }

    override fun updateCartBadgedMenuItem() {
        // The true flag and the stored menu are passed on unchanged; nothing is refreshed here
        // directly.
        configureCartMenu(mOptionsMenu, true)
    }

    override fun updateFavoriteBadgedMenuItem() {
        configureFavoritesMenu(mOptionsMenu, true)
    }

    /**
     * An inner class so it reads the activity's data and selectedUPC. FragmentStatePagerAdapter
     * drops off-screen page fragments and keeps only their saved state.
     */
    private inner class ProductSlidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int {
            // A null list gives zero pages.
            return data?.size ?: 0
        }

        override fun getItem(position: Int): Fragment {
            // A UPC exists only on the single-product path, so this branch serves position 0.
            return if( selectedUPC != null){

                ProductFragment.newInstance(data?.get(position), selectedUPC!!)
            }else
                ProductFragment.newInstance(data?.get(position))
        }
    }

    companion object {
        const val DATA = "com.symerix.version2.productList.data"
        const val POSITION = "com.symerix.version2.productList.position"
        const val IDPRODUCT = "com.symerix.version2.productList.idProduct"
        const val TITLE = "com.symerix.version2.productList.title"
        const val UPC = "com.symerix.version2.productList.upc"
    }
}
