/*
 * Shows a list of communication items loaded through CommunicationVM and lets the user save them.
 * onCreate sets up the action bar, the view model, the RecyclerView and the save button, then
 * requests data. Results come back through the infoMLD and saveMLD observers, and each one hides
 * the progress bar. A null list or a failed save shows an alert whose yes button retries. A loaded
 * list replaces the contents of data in place and refreshes the adapter, and a successful save
 * closes the screen with the reverse horizontal fade.
 */
package com.symerix.version2.account.communication

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.symerix.BaseSymerixActivity
import com.symerix.R
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.account.communication.adapter.CommunicationViewAdapter
import com.symerix.version2.account.communication.viewsModel.CommunicationItemVM
import com.symerix.version2.account.communication.viewsModel.CommunicationVM
import com.symerix.version2.service.AccountService
import com.symerix.version2.service.Service
import org.jetbrains.anko.alert
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.yesButton

class CommunicationActivity: BaseSymerixActivity()
{
    private lateinit var viewModel: CommunicationVM
    private lateinit var preferencesHelper: PreferencesHelper
    /**
     * The adapter holds this same list instance, so the observers change its contents rather than
     * assigning a new list.
     */
    var data: ArrayList<CommunicationItemVM> = ArrayList()

    //region private methods
    private fun prepareActionBar()
    {
        setSupportActionBar(findViewById(R.id.app_bar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true);
        supportActionBar?.title = resources.getString(R.string.account_option_communication_title)
    }
    private fun prepareRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.communicationRecycler).layoutManager = layoutManager
        // Because the adapter gets the data list itself, later changes reach it only through
        // notifyDataSetChanged.
        findViewById<RecyclerView>(R.id.communicationRecycler).adapter = CommunicationViewAdapter(data)
    }
    private fun prepareSaveButton()
    {
        findViewById<Button>(R.id.communicationSaveButton).onClick {
            // The bar shown here is hidden again by the saveMLD observer, whether the save
            // succeeds or fails.
            findViewById<ProgressBar>(R.id.communicationProgressBar).visibility = ProgressBar.VISIBLE
            viewModel.saveData()
        }
    }
    private fun prepareViewModel()
    {
        viewModel = ViewModelProviders.of(this).get(CommunicationVM::class.java)
        viewModel.infoMLD.observe(this, object: Observer<List<CommunicationItemVM>?>
        {
            override fun onChanged(values: List<CommunicationItemVM>?)
            {
                findViewById<ProgressBar>(R.id.communicationProgressBar).visibility = ProgressBar.INVISIBLE
                // A null list is treated as a load failure, not as an empty result.
                if(values != null)
                {
                    // Clearing and refilling keeps the list instance the adapter already holds.
                    data.clear()
                    data.addAll(values)
                    findViewById<RecyclerView>(R.id.communicationRecycler).adapter?.notifyDataSetChanged()
                }
                else
                {
                    alert(resources.getString(R.string.comm_generic_error),resources.getString(R.string.splash_initial_error_title)) {

                        yesButton {
                            findViewById<ProgressBar>(R.id.communicationProgressBar).visibility = ProgressBar.VISIBLE
                            // A retry goes through the same observer, so its result is handled by
                            // this same branch.
                            viewModel.reloadData()
                        }
                    }.show()
                }
            }
        })
        viewModel.saveMLD.observe(this, object: Observer<Boolean?>
        {
            override fun onChanged(result: Boolean?)
            {
                findViewById<ProgressBar>(R.id.communicationProgressBar).visibility = ProgressBar.INVISIBLE
                // A null result counts as failure, the same as false.
                if(result != null && result)
                {
                    Toast.makeText(this@CommunicationActivity, R.string.access_ok,Toast.LENGTH_SHORT).show()
                    // finish comes before overridePendingTransition so that the exit uses the
                    // reverse horizontal fade, as the home and back handlers also do.
                    finish()
                    overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
                }
                else
                {
                    alert(resources.getString(R.string.comm_generic_error),resources.getString(R.string.splash_initial_error_title)) {
                        yesButton {
                            findViewById<ProgressBar>(R.id.communicationProgressBar).visibility = ProgressBar.VISIBLE
                            viewModel.saveData()
                        }
                    }.show()
                }
            }
        })
        preferencesHelper = PreferencesHelper(this)
        // The service is assigned here, and onCreate calls prepareViewModel before reloadData, so
        // the first load already has a service.
        viewModel.service = Service(preferencesHelper).getRetrofit().create(AccountService::class.java)
    }
    //endregion

    //region overriten methods
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
                return true
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        // The cart action is hidden on this screen, and returning true keeps the menu displayed.
        menu?.findItem(R.id.action_cart)?.isVisible = false
        return true
    }
    /**
     * Back does not call super and finishes directly, so it can apply the same reverse fade as the
     * home button.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
    }
    //endregion


    //region lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_communication)
        prepareActionBar()
        // viewModel is lateinit, so this call must come before prepareSaveButton and reloadData,
        // which both use it.
        prepareViewModel()
        prepareRecyclerView()
        prepareSaveButton()
        viewModel.reloadData()
        findViewById<ProgressBar>(R.id.communicationProgressBar).visibility = ProgressBar.VISIBLE
    }
    //endregion
}
