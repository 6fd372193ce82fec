/*
 * Shows the signed-in user's favorite products in a grid and switches among that grid, a sign-in
 * prompt, an empty-list prompt, a retry prompt and a spinner. onCreate gets the view model,
 * observes its data and gives it a favorites service. onCreateView stacks every layer, hidden, in
 * one RelativeLayout. onResume calls updateViewFavorites, which either shows the sign-in prompt or
 * asks the view model to reload. Results come back through the observer, which refills the list
 * the grid was built with, stores the count and refreshes the navigation badges.
 */
package com.symerix.version2.favorites

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.symerix.R
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.MainBottomNavigation
import com.symerix.version2.favorites.viewsModel.FavoritesVM
import com.symerix.version2.fragments.BaseFragment
import com.symerix.version2.home.viewsModel.ProductCVItemVM
import com.symerix.version2.service.FavoritesService
import com.symerix.version2.service.Service
import com.symerix.version2.views.HomeViewDelegate
import com.symerix.version2.views.gridProducts
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.button
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dip
import org.jetbrains.anko.padding
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class FavoritesFragment : BaseFragment(), HomeViewDelegate {

    private lateinit var viewLayout: RelativeLayout
    private lateinit var listFavoritesView: RecyclerView
    private lateinit var noLoginView: RelativeLayout
    private lateinit var noFavoritesView: RelativeLayout
    private lateinit var noConnectionView: RelativeLayout
    private lateinit var progressBar: ProgressBar

    private lateinit var viewModel: FavoritesVM

    /**
     * The same list instance is handed to gridProducts in onCreateView, so the observer refills it
     * in place with clear and addAll and then notifies the adapter, rather than assigning a new
     * list.
     */
    private var favoritesProduct = mutableListOf<ProductCVItemVM>()

    private lateinit var preferencesHelper: PreferencesHelper

    companion object {

        fun newInstance(): FavoritesFragment = FavoritesFragment()

    }

    /**
     * When logged out, every other layer is hidden, the sign-in prompt is shown and the service is
     * not called. When logged in, the spinner is shown and reloadData is started. The observer
     * registered in onCreate then picks which of the grid, empty or retry layers to show.
     */
    private fun updateViewFavorites() {

        if (!this.preferencesHelper.isLogged()) {

            this.listFavoritesView.visibility = View.INVISIBLE
            this.progressBar.visibility = View.INVISIBLE
            noFavoritesView.visibility = View.INVISIBLE
            noConnectionView.visibility = View.INVISIBLE
            noLoginView.visibility = View.VISIBLE

        } else {

            this.progressBar.visibility = View.VISIBLE
            noLoginView.visibility = View.INVISIBLE
            this.viewModel.reloadData()

        }
    }

    override fun configureToolbar(actionBar: ActionBar?) {
        super.configureToolbar(actionBar)
        actionBar?.setTitle(resources.getString(R.string.favourites_title))
    }

    /**
     * Returns null while the fragment is not attached, since it reads the fragment's context.
     */
    override val contextDelegate: Context? get() = context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(FavoritesVM::class.java)
        // The observer is tied to the fragment's lifecycle. A null list is treated as a failed
        // load: only the retry prompt is made visible, and the grid and empty layers keep their
        // previous state. For example, 3 items store a count of 3 and show the grid, while an
        // empty list stores 0 and shows the empty prompt.
        viewModel.infoMLD.observe(this, Observer { listInfo ->
            progressBar.visibility = View.GONE
            if (listInfo != null) {
                favoritesProduct.clear()
                favoritesProduct.addAll(listInfo)

                listFavoritesView.adapter?.notifyDataSetChanged()

                // The count is stored first, and the badges are refreshed after it.
                preferencesHelper.saveNumFavourites(listInfo.size)
                mFragmentNavigation.updateBadgeViews()

                noConnectionView.visibility = View.INVISIBLE
                if (listInfo.isEmpty()) {
                    noFavoritesView.visibility = View.VISIBLE
                    listFavoritesView.visibility = View.INVISIBLE
                } else {
                    noFavoritesView.visibility = View.INVISIBLE
                    listFavoritesView.visibility = View.VISIBLE
                }
            } else {
                noConnectionView.visibility = View.VISIBLE
            }

        })

        // This is assigned after the observer is registered, which is fine because neither the
        // observer nor updateViewFavorites runs before onResume.
        this.preferencesHelper = PreferencesHelper(context)

        //Service Favorites
        val service = Service(this.preferencesHelper)
        val favoritesService = service.getRetrofit(true).create(FavoritesService::class.java)

        // Must be set before reloadData is called, which first happens from onResume.
        viewModel.service = favoritesService

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = UI {

        // Children are stacked in this order, so later ones draw over earlier ones. The grid and
        // the three prompts start INVISIBLE. The spinner keeps its default visible state until the
        // first login check or result.
        viewLayout = relativeLayout {
            listFavoritesView = gridProducts(getString(R.string.tab_favorites), favoritesProduct, this@FavoritesFragment)

            listFavoritesView.apply {
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                visibility = View.INVISIBLE
            }

            noLoginView = noLoginFavorite(
                    context.getString(R.string.favorites_empty),
                    context.getString(R.string.sign_in)) {
                this@FavoritesFragment.mFragmentNavigation.changeTab(MainBottomNavigation.Tab.ACCOUNT.value)
            }.apply {
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                visibility = View.INVISIBLE
            }

            noFavoritesView = noLoginFavorite(
                    context.getString(R.string.favorites_empty),
                    context.getString(R.string.go_home)) {
                this@FavoritesFragment.mFragmentNavigation.changeTab(MainBottomNavigation.Tab.HOME.value)
            }.apply {
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                visibility = View.INVISIBLE
            }

            // Retry reruns the same login check and reload as onResume.
            noConnectionView = noLoginFavorite(
                    context.getString(R.string.sections_list_empty),
                    context.getString(R.string.chat_media_retry)) {
                this@FavoritesFragment.updateViewFavorites()
            }.apply {
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                visibility = View.INVISIBLE
            }

            progressBar = progressBar {
            }.lparams(wrapContent, wrapContent) {
                centerVertically()
                centerHorizontally()
                centerInParent()
            }
            backgroundColor = Color.WHITE
        }
    }.view

    override fun onResume() {
        super.onResume()
        this.updateViewFavorites()
    }
}

/**
 * Builds a RelativeLayout with a message centred horizontally 100dp from the top and a 180dp-wide
 * pink button 140dp from the top. The button runs click when tapped. The caller sets the layout
 * params and the visibility.
 */
fun ViewManager.noLoginFavorite(title: String, buttonTitle: String, click: () -> Unit): RelativeLayout = relativeLayout {
    textView() {
        text = title
        textSize = 16f
    }.lparams(width = wrapContent, height = wrapContent) {
        topMargin = dip(100)

        centerHorizontally()
    }

    button() {
        text = buttonTitle
        padding = dip(16)
        backgroundColor = ContextCompat.getColor(context, R.color.Pink4)
        textColor = Color.WHITE

        onClick {
            click()
        }
    }.lparams(width = dip(180), height = wrapContent) {
        topMargin = dip(140)

        centerHorizontally()
    }
}
