/*
 * Runs the gift step of checkout. On create it adds the carousel fragment, observes the shared
 * GiftVM for totals, finished purchases and errors, and asks it to reload. Fragments call back
 * through GiftsInterface to show the progress bar or to swap in the full list. Gifts with
 * attributes come back through onActivityResult with request code RESULT, which stores the
 * returned quantity and reloads; onResume reloads in other cases, and fromActivityResult keeps the
 * two from both reloading. Continue stays disabled until a result arrives, and then it opens
 * checkout.
 */
package com.symerix.version2.cart.checkout.gifts

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.symerix.BaseSymerixActivity
import com.symerix.R
import com.symerix.cart.checkout.AddAddressDialog
import com.symerix.cart.checkout.AddPhoneDialog
import com.symerix.cart.checkout.CheckOutActivity
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.cart.checkout.gifts.viewmodel.GiftVM
import com.symerix.version2.cart.checkout.gifts.viewmodel.ListGiftProductVM
import kotlinx.android.synthetic.main.activity_gifts.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class GiftsActivity : BaseSymerixActivity(), GiftsInterface {

    companion object {
        /**
         * Request code the carousel passes to startActivityForResult; onActivityResult acts only
         * on this code.
         */
        const val RESULT = 1
    }

    /**
     * Assigned in onCreateOptionsMenu and passed to configureCartMenu after the stored cart count
     * changes.
     */
    lateinit var mOptionsMenu: Menu

    /**
     * Built with a PreferencesHelper for this activity; fragments get the same instance through
     * sharedViewModel.
     */
    private val viewModel: GiftVM by viewModel { parametersOf(PreferencesHelper(this)) }

    /**
     * Starts true so the first onResume, which follows the reload in prepareViewModel, does not
     * load again; onResume clears it and onActivityResult sets it back.
     */
    private var fromActivityResult = true

    /**
     * Called only when savedInstanceState is null, because a restored activity gets the fragment
     * back from the FragmentManager and adding it again would stack a second carousel.
     */
    private fun prepareFragment() {
        supportFragmentManager.beginTransaction().apply {
            add(R.id.checkout_gifts_fragment, GiftsFragmentCarousel())
        }.commit()
    }

    private fun prepareTotal(total: String, points: String) {
        tv_checkout_gifts_total_points.text = points
        tv_checkout_gifts_total_price.text = total
    }

    private fun prepareViewModel(){
        // A non-null result fills both totals and enables Continue; the progress bar is hidden
        // even when the result is null.
        viewModel.resultMLD.observe(this, Observer {
            it?.apply {
                prepareTotal(total, points)
                tv_checkout_gifts_continue.isEnabled = true
            }
            activity_gifts_progress_bar.visibility = View.GONE
        })
        viewModel.finishBuyMLD.observe(this, Observer {
            // Each finished purchase adds one to the stored cart count and refreshes the menu.
            if(it == true){
                val cart = PreferencesHelper(this)
                cart.saveCartNumItems(cart.getCartNumItems() + 1)
                configureCartMenu(mOptionsMenu, true)
            }
        })
        viewModel.errorMLD.observe(this, Observer {
            it?.apply {
                activity_gifts_progress_bar.visibility = View.GONE
                // Codes "-1", "-5", "0" and empty show a toast, using the generic message when
                // description is empty; "-3" and "-4" open the address or phone dialog with the
                // description; any other code only hides the progress bar.
                when (code) {
                    "-1","-5", "0", "" -> Toast.makeText(this@GiftsActivity, if (description == "") getString(R.string.comm_generic_error) else description, Toast.LENGTH_LONG).show()
                    "-3" -> AddAddressDialog.newInstance(description).show(supportFragmentManager, "fragment_add_address")
                    "-4" -> AddPhoneDialog.newInstance(description).show(supportFragmentManager, "fragment_add_address")
                }
            }
        })
        // Shown before the first load; the result and error observers hide it.
        activity_gifts_progress_bar.visibility = View.VISIBLE
        viewModel.reloadData()
    }

    override fun exitSeeAll() {
        supportFragmentManager.popBackStack()
    }

    override fun goSeeAll(listGiftProductVM: ListGiftProductVM) {
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                    R.anim.fade_in_vertical, R.anim.fade_out_vertical,
                    R.anim.fade_in_vertical_inv, R.anim.fade_out_vertical_inv
            )
            replace(R.id.checkout_gifts_fragment, GiftsFragmentList.newInstance(listGiftProductVM.title))
            // The back stack entry lets exitSeeAll pop back to the carousel.
            addToBackStack(null)
        }.commit()
    }

    /**
     * Fragments call this before a purchase; the observers hide the bar again.
     */
    override fun load() {
        activity_gifts_progress_bar.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RESULT -> {
                // Set before resultCode is checked, so the next onResume skips its reload even
                // when the selection was cancelled.
                fromActivityResult = true
                if (resultCode == RESULT_OK) {
                    // Without data the count becomes 0; with data but no extra it becomes 1. The
                    // value replaces the stored count rather than adding to it.
                    val quantity = data?.getIntExtra("quantity", 1) ?: 0
                    val cart = PreferencesHelper(this)
                    cart.saveCartNumItems(quantity)
                    if (::mOptionsMenu.isInitialized) configureCartMenu(mOptionsMenu, true)
                    activity_gifts_progress_bar.visibility = View.VISIBLE
                    viewModel.reloadData()
                }
            }
        }
    }

    /**
     * Back always closes the activity with the reverse animation, even while the full list is on
     * the back stack.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gifts)
        toolbar = app_bar as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
            it.title = getString(R.string.checkout_gifts_title)
        }
        // Stays disabled until resultMLD delivers a non-null result.
        tv_checkout_gifts_continue.isEnabled = false
        tv_checkout_gifts_continue.onClick {
            val goCartActivity = Intent().setClass(this@GiftsActivity, CheckOutActivity::class.java)
            startActivity(goCartActivity)
            overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
        }
        if (savedInstanceState == null) prepareFragment()
        prepareViewModel()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        mOptionsMenu = menu
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // Up and the cart action both close the screen, the same as back.
            android.R.id.home,
            R.id.action_cart -> {
                finish()
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
                return true
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onResume() {
        super.onResume()
        // Returning from onActivityResult already triggered a reload
        if (!fromActivityResult) {
            activity_gifts_progress_bar.visibility = View.VISIBLE
            viewModel.reloadData()
        }
        // Cleared so that later resumes, such as returning from checkout, reload.
        fromActivityResult = false
    }
}
