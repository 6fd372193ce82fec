/*
 * Hosts a catalog menu fragment, a search field that forwards to another search screen, and a
 * barcode scan button. On the scan path, goToBarcodeScanner either requests camera permission or
 * starts ScanActivity, and onActivityResult takes the barcode. scannerProduct then stores the
 * code, shows the progress bar and asks HomeProductVM to search. The view model answers through
 * infoMLD, whose observer opens ProductListViewPager with the product id and scanned code, or
 * shows a toast. scannerProduct relies on prepareHomeProductVM having set the lateinit view model
 * during onCreate.
 */
package com.symerix.version2.catalog.search

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.symerix.BaseSymerixActivity
import com.symerix.R
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.catalog.menu.MenuCatalogFragment
import com.symerix.version2.fragments.ScanActivity
import com.symerix.version2.home.viewsModel.HomeProductVM
import com.symerix.version2.productList.ProductListViewPager
import com.symerix.version2.service.ProductService
import com.symerix.version2.service.Service

class SearchActivity : BaseSymerixActivity()
{
    private lateinit var viewModelProduct : HomeProductVM
    /**
     * Holds the last scanned code so the observer, which receives only the product id, can pass
     * the code on as the upc extra.
     */
    private var scannedCode = ""
    private fun goToBarcodeScanner()
    {
        // Without camera permission the scanner is not started yet; onRequestPermissionsResult
        // calls back into this method once permission is granted, using SCANNER as the request
        // code.
        if (ContextCompat.checkSelfPermission(this@SearchActivity, android.Manifest.permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this@SearchActivity,
                arrayOf(android.Manifest.permission.CAMERA), SCANNER)
        }
        else
        {
            startActivityForResult(Intent(this@SearchActivity, ScanActivity::class.java), SCANNER)
            overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
        }
    }

    private fun prepareFragment()
    {
        val catalogFragment = supportFragmentManager.beginTransaction()
        // The section comes from the launching intent's extra; getStringExtra yields null when
        // that extra is absent.
        catalogFragment.add(R.id.catalogFragmentSearch, MenuCatalogFragment.newInstance(intent.getStringExtra(
            "com.symerix.version2.catalog.menu.section")))
        catalogFragment.commit()

    }

    private fun prepareHomeProductVM() {
        // ViewModelProviders.of(this) returns the same HomeProductVM across configuration changes,
        // so the service and observer are attached again on each onCreate.
        viewModelProduct = ViewModelProviders.of(this).get(HomeProductVM::class.java)

        val prefs = PreferencesHelper(this)
        val service = Service(prefs).getRetrofit(true).create(ProductService::class.java)
        viewModelProduct.service = service
        viewModelProduct.infoMLD.observe(this, object: Observer<String> {
            override fun onChanged(idProduct: String?) {
                findViewById<ProgressBar>(R.id.progressBarSearch).visibility = View.GONE
                // A null value posted to infoMLD is treated as no product found for the scanned
                // code.
                if (idProduct != null) {
                    val productList = Intent().setClass(
                        this@SearchActivity,
                        ProductListViewPager::class.java
                    )
                    productList.putExtra("com.symerix.version2.productList.idProduct", idProduct)
                    productList.putExtra("com.symerix.version2.productList.upc", scannedCode)
                    this@SearchActivity.startActivity(productList)
                    this@SearchActivity.overridePendingTransition(
                        R.anim.fade_in_horiz,
                        R.anim.fade_out_horiz
                    )
                } else {
                    Toast.makeText(
                        this@SearchActivity,
                        this@SearchActivity.getString(R.string.products_scanner_empty),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

        })
    }

    private fun prepareSearchView()
    {
        // Because the field is not focusable, taps reach the click listener instead of starting
        // text entry.
        findViewById<EditText>(R.id.et_tab_search).isFocusable = false
        findViewById<EditText>(R.id.et_tab_search).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(p0: View?)
            {
                // This opens the SearchActivity in com.symerix.catalog.search, not this class.
                val searchIntent = Intent().setClass(this@SearchActivity,
                    com.symerix.catalog.search.SearchActivity::class.java)
                startActivity(searchIntent)
            }
        })
    }

    private fun scannerProduct(barcode: String)
    {
        // The code is stored before the search is issued so the observer can read it when the
        // answer arrives.
        scannedCode = barcode
        findViewById<ProgressBar>(R.id.progressBarSearch).visibility = View.VISIBLE
        viewModelProduct.searchData(barcode)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode)
        {
            SCANNER ->
            {
                // A cancelled scan or a result without data is ignored, and so is a result missing
                // the barcode extra.
                if (resultCode == Activity.RESULT_OK && data != null)
                {
                    val barcode = data.getStringExtra("com.symerix.version2.fragments.result")
                    barcode?.let {
                        scannerProduct(barcode)
                    }

                }
            }
        }
    }

    override fun onBackPressed()
    {
        // Back closes the screen with the reverse animation, the same way the home button does.
        finish()
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_v2)
        val toolbar = findViewById<View>(R.id.app_bar) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setHomeButtonEnabled(true)
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.title = getString(R.string.search_activity_title)

        findViewById<ImageButton>(R.id.ib_scanner).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                goToBarcodeScanner()
            }
        })

        // Runs only on first creation; after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) prepareFragment()
        prepareSearchView()
        prepareHomeProductVM()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean
    {
        when (menuItem.itemId)
        {
            android.R.id.home ->
            {
                finish()
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean
    {
        super.onPrepareOptionsMenu(menu)
        // Both items are forced visible each time the menu is prepared; idActionFavorites and
        // idLastSeen are not defined in this class.
        val favoriteItem = menu?.findItem(idActionFavorites)
        favoriteItem?.isVisible = true
        val lastSeenItem = menu?.findItem(idLastSeen)
        lastSeenItem?.isVisible = true
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode)
        {
            SCANNER ->
            {
                // An empty grantResults array means the request was interrupted, which is handled
                // like a denial: nothing happens.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    goToBarcodeScanner()
                }
            }
        }
    }

    companion object
    {
        // One request code serves both the camera permission request and the scanner activity
        // result.
        const val SCANNER = 1
    }

}
