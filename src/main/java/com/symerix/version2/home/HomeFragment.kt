/*
 * Shows a home, section or CMS screen built from a server JSON array, and sends taps, searches and
 * barcode scans on to product lists or nested CMS pages. The fragment arguments pick the mode.
 * With no arguments it is the main home and its action bar is hidden. ID_SECTION gives a section
 * page with a search menu, and ID_CMS gives a CMS page. HomeVM loads the layout, RouteVM turns tap
 * actions into destinations, and HomeProductVM looks up scanned codes. onCreate wires RouteVM and
 * HomeProductVM and handles any saved route, onCreateView builds the base views, and onViewCreated
 * then starts the layout load.
 */
package com.symerix.version2.home

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.JsonArray
import com.symerix.R
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.routePush
import com.symerix.version2.catalog.search.SearchActivity
import com.symerix.version2.favorites.noLoginFavorite
import com.symerix.version2.fragments.BaseFragment
import com.symerix.version2.fragments.ScanActivity
import com.symerix.version2.home.viewsModel.HomeProductVM
import com.symerix.version2.home.viewsModel.HomeVM
import com.symerix.version2.home.viewsModel.ImageCVItemVM
import com.symerix.version2.home.viewsModel.MapperHome
import com.symerix.version2.home.viewsModel.ProductCVItemVM
import com.symerix.version2.productList.ProductListActivity
import com.symerix.version2.productList.ProductListViewPager
import com.symerix.version2.service.CMSService
import com.symerix.version2.service.ProductService
import com.symerix.version2.service.RouteService
import com.symerix.version2.service.Service
import com.symerix.version2.views.HomeViewDelegate
import com.symerix.version2.views.home
import com.symerix.version2.views.totalProgressBar
import com.symerix.version2.viewsModel.RouteVM

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.verticalLayout

/**
 * Acts as the HomeViewDelegate for the views that home() builds, so those views report image taps,
 * search taps and scanner requests back here.
 */
class HomeFragment : BaseFragment(), HomeViewDelegate {
    companion object {
        /**
         * SCANNER is the request code both for the ScanActivity result and for the camera
         * permission request.
         */
        const val SCANNER = 1
        const val ID_SECTION = "com.symerix.version2.home.HomeFragment.idSection"
        const val ID_CMS     = "com.symerix.version2.home.HomeFragment.cms"
        const val NAME_SECTION = "com.symerix.version2.home.HomeFragment.nameSection"

        fun newInstance() = HomeFragment()

        /**
         * Any fragment made here or by newCMSPage has hasTitle true, so its action bar stays
         * visible and shows the capitalized section name.
         */
        fun newInstance(idSection: String, nameSection: String) : HomeFragment {
            val bundle = Bundle()
            bundle.putString(NAME_SECTION, nameSection)
            bundle.putString(ID_SECTION, idSection)
            val homeFragment = HomeFragment()
            homeFragment.arguments = bundle
            return homeFragment
        }

        /**
         * Only ID_CMS is stored, so isCMSPage is true and no search menu is added.
         */
        fun newCMSPage(cms: String, nameSection: String) : HomeFragment {
            val bundle = Bundle()
            bundle.putString(NAME_SECTION, nameSection)
            bundle.putString(ID_CMS, cms)
            val homeFragment = HomeFragment()
            homeFragment.arguments = bundle
            return homeFragment
        }
    }

    private lateinit var progressBar: RelativeLayout
    private lateinit var noConnectionView: RelativeLayout
    private lateinit var viewLayout: RelativeLayout
    private lateinit var viewModel: HomeVM
    private lateinit var viewModelProduct: HomeProductVM
    /**
     * Holds the last code passed to scannerProduct; the product lookup observer sends it on as the
     * upc extra.
     */
    private var scannedCode = ""
    private lateinit var routeViewModel: RouteVM
    /**
     * Lazy, so it is read from the arguments once; it is false only for the no-argument
     * newInstance().
     */
    private val hasTitle by lazy {
        arguments != null && (requireArguments().containsKey(ID_SECTION) || requireArguments().containsKey(ID_CMS))
    }
    private val isCMSPage by lazy {
        arguments != null && requireArguments().containsKey(ID_CMS)
    }

    /**
     * Replays a route saved in preferences through RouteVM, then clears it so it is handled only
     * once; it needs prepareRouteVM to have run first.
     */
    private fun checkRoutePush() {
        val pref = PreferencesHelper(context)
        val value = pref.routePush
        if (value != null) {
            routeViewModel.getData(value)
            pref.routePush = null
        }
    }

    /**
     * Each mode uses its own loader, but all three share one observer bound to viewLifecycleOwner,
     * so a recreated view gets a fresh registration.
     */
    private fun initData() {
        viewModel = ViewModelProviders.of(this).get(HomeVM::class.java)
        viewModel.service = Service(PreferencesHelper(context)).getRetrofit().create(CMSService::class.java)
        // Fires only once the view is started, after onCreateView has set progressBar,
        // noConnectionView and viewLayout; it is registered in onViewCreated for each new view.
        val observerValue = Observer<JsonArray> {
            progressBar.visibility = View.GONE
             // A null or empty array shows the retry view; a non-empty one is mapped and appended
             // to viewLayout, with !hasTitle passed as true only on the main home.
             if (it == null || it.size() <= 0) {
                 noConnectionView.visibility = View.VISIBLE
             } else {
                 noConnectionView.visibility = View.INVISIBLE
                 viewLayout.addView(requireContext().verticalLayout {
                     home(MapperHome(it), this@HomeFragment, !hasTitle)
                 })
             }

        }
        if (hasTitle) {
            if (isCMSPage) {
                // isCMSPage guarantees the key exists, but a null value is still turned into an
                // empty string before loading.
                viewModel.initDataCMS(arguments?.getString(ID_CMS) ?: "").observe(viewLifecycleOwner, observerValue)
            } else {
                viewModel.initData(arguments?.getString(ID_SECTION) ?: "").observe(viewLifecycleOwner, observerValue)
                // Only section pages get the options menu; CMS pages and the main home never call
                // this.
                setHasOptionsMenu(true)
            }
        } else {
            viewModel.initData().observe(viewLifecycleOwner, observerValue)
        }
    }

    /**
     * The observer uses the fragment lifecycle rather than the view lifecycle, so it survives view
     * recreation; this Retrofit is built with getRetrofit(true).
     */
    private fun prepareHomeProductVM() {
        viewModelProduct = ViewModelProviders.of(this).get(HomeProductVM::class.java)
        viewModelProduct.service = Service(PreferencesHelper(context)).getRetrofit(true).create(ProductService::class.java)
        viewModelProduct.infoMLD.observe(this, Observer {
            progressBar.visibility = View.GONE
            // A non-null id opens the product pager with that id and the scanned code; a null
            // result, or a detached fragment, shows the empty-scan toast instead.
            if (it != null && isAdded) {
                val intent = Intent().setClass(requireContext(), ProductListViewPager::class.java)
                intent.putExtra("com.symerix.version2.productList.idProduct", it)
                intent.putExtra("com.symerix.version2.productList.upc", scannedCode)
                startActivity(intent)
                requireActivity().overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
            } else {
                Toast.makeText(context, getString(R.string.products_scanner_empty), Toast.LENGTH_SHORT).show()
            }
        }
        )
    }

    /**
     * Resolves a tapped action into a destination and opens it by its type, hiding whichever
     * progress bar progressBar currently points to.
     */
    private fun prepareRouteVM() {
        routeViewModel = ViewModelProviders.of(this).get(RouteVM::class.java)
        routeViewModel.infoMLD.observe(this, Observer {
            progressBar.visibility = View.GONE
            if (it != null && isAdded) {
                when (it.type) {
                    RouteVM.Type.CMS_HOME -> {
                        // CMS_HOME pushes another HomeFragment, so CMS pages stack inside the same
                        // fragment navigation.
                        val cmsPage = newCMSPage(it.id, it.text)
                        mFragmentNavigation.pushFragment(cmsPage)
                    }
                    RouteVM.Type.PRODUCT -> {
                        val intent = Intent().setClass(requireContext(), ProductListViewPager::class.java)
                        intent.putExtra("com.symerix.version2.productList.idProduct", it.id)
                        intent.putExtra("com.symerix.version2.productList.title", arguments?.getString(NAME_SECTION)?.capitalize())
                        activity?.startActivity(intent)
                        activity?.overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
                    }
                    else -> {
                        val intent = Intent().setClass(requireContext(), ProductListActivity::class.java)
                        // Other types use transform; when it is null, ProductListActivity still
                        // opens but gets none of the extras.
                        val type = it.type.transform
                        if (type != null) {
                            intent.putExtra("com.symerix.version2.productList.id", it.id)
                            intent.putExtra("com.symerix.version2.productList.name", it.text)
                            intent.putExtra("com.symerix.version2.productList.secondID", it.secondId)
                            intent.putExtra("com.symerix.version2.productList.route", it.route)
                            intent.putExtra("com.symerix.version2.productList.type", type)
                            // The section extra is added only when this fragment was given a name.
                            arguments?.getString(NAME_SECTION)?.capitalize()?.let { section ->
                                intent.putExtra("com.symerix.version2.productList.section", section)
                            }
                        }
                        activity?.startActivity(intent)
                        activity?.overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
                    }
                }
            }
        })
        // This is set in onCreate before checkRoutePush, so the service exists before the first
        // getData.
        routeViewModel.service = Service(PreferencesHelper(context)).getRetrofit().create(RouteService::class.java)
    }

    /**
     * Uses the same mode choice and ids as initData, so a retry asks for the same content the
     * first load did.
     */
    private fun reloadData() {
        if (hasTitle) {
            if (isCMSPage) {
                viewModel.reloadDataCMS(arguments?.getString(ID_CMS) ?: "")
            } else {
                viewModel.reloadData(arguments?.getString(ID_SECTION) ?: "")
            }
        } else {
            viewModel.reloadData()
        }
    }

    /**
     * The progress bar shown here is hidden by the HomeProductVM observer once the lookup answers.
     */
    private fun scannerProduct(text: String) {
        scannedCode = text
        progressBar.visibility = View.VISIBLE
        viewModelProduct.searchData(text)
    }

    /**
     * The main home hides the action bar; the title is the capitalized NAME_SECTION, or null when
     * it is absent.
     */
    override fun configureToolbar(actionBar: ActionBar?) {
        super.configureToolbar(actionBar)
        if (!hasTitle && actionBar != null) actionBar.hide()
        actionBar?.title = if (arguments != null && arguments!!.getString(NAME_SECTION) != null) {
            arguments!!.getString(NAME_SECTION)?.capitalize()
        } else null
    }

    override val contextDelegate: Context? get() = context

    /**
     * If camera permission is missing it is requested, and onRequestPermissionsResult calls this
     * again once it is granted.
     */
    override fun goToBarcodeScanner() {
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            val intent = Intent(requireActivity(), ScanActivity::class.java)
            startActivityForResult(intent, SCANNER)
            requireActivity().overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
        } else {
            val permissions = arrayOf(Manifest.permission.CAMERA)
            this.requestPermissions(permissions, SCANNER)
        }
    }

    /**
     * A tap with an action adds a new overlay with a translucent progress bar and points
     * progressBar at it, so the RouteVM observer hides that one; the overlay layout itself stays
     * in viewLayout.
     */
    override fun imageToClick(item: ImageCVItemVM) {
        if (item.hasAction) {
            val view = context?.run {
                relativeLayout {
                    val backgroundColor = ContextCompat.getColor(this.context, R.color.DarkGreyTrans)
                    progressBar = totalProgressBar(backgroundColor)
                }
            }
            viewLayout.addView(view)
            routeViewModel.getData(item.action)
        }
    }

    /**
     * A lookup starts only for a successful scan whose result intent carries a non-null code
     * string.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SCANNER && resultCode == Activity.RESULT_OK && data != null) {
            val text = data.getStringExtra("com.symerix.version2.fragments.result")
            if (text != null) scannerProduct(text)
        }
    }

    /**
     * prepareRouteVM must run before checkRoutePush, which calls routeViewModel.getData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prepareRouteVM()
        prepareHomeProductVM()
        checkRoutePush()
    }

    /**
     * Loading starts here and not in onCreate because the observers need viewLifecycleOwner, which
     * exists only once the view does.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.section_home_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The root relative layout holds the full-screen progress bar and the hidden retry view, and
     * becomes viewLayout, where the loaded content is later appended.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        UI {
            with(relativeLayout()) {
                val backgroundColor = ContextCompat.getColor(this.context, R.color.White)
                progressBar = totalProgressBar(backgroundColor)
                noConnectionView = noLoginFavorite(context.getString(R.string.sections_list_empty), context.getString(R.string.chat_media_retry)) {
                    // Retry shows the progress bar again, and the initData observer hides it when
                    // the new result arrives.
                    progressBar.visibility = View.VISIBLE
                    reloadData()
                }.apply {
                    layoutParams = RelativeLayout.LayoutParams(matchParent, matchParent)
                }
                noConnectionView.visibility = View.INVISIBLE
                viewLayout = this
            }
        }.view

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean =
        when (menuItem.itemId) {
            R.id.action_search -> {
                // The tap counts as handled even when the fragment is detached, so the event is
                // never passed on.
                if (isAdded) {
                    val intent = Intent().setClass(requireContext(), SearchActivity::class.java)
                    // The section id is always present here because the menu exists only on
                    // section pages.
                    intent.putExtra("com.symerix.version2.catalog.menu.section", arguments?.getString(ID_SECTION))
                    activity?.startActivity(intent)
                    activity?.overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
                    true
                } else true
            }
            else -> super.onOptionsItemSelected(menuItem)
        }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            SCANNER -> {
                // Only the first grant is checked, since CAMERA is the only permission requested.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goToBarcodeScanner()
                }
            }
        }
    }

    override fun searchToClick() {
        super.searchToClick()
        // Only the main home opens the search, and it does so without a section extra; section
        // pages search through their options menu.
        if (!hasTitle && isAdded) {
            val intent = Intent().setClass(requireContext(), SearchActivity::class.java)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
        }
    }
}
