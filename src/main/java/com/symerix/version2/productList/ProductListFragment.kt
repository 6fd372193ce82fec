/*
 * Shows a paged grid of product cards loaded by an activity-scoped ProductListVM, with a filter
 * bar, an empty-state label and a spinner. onCreate subscribes to three LiveData streams: infoMLD
 * appends each loaded page, newDataMLD wipes the list and scroll state when a new query starts,
 * and idsDataMLD collects product ids in load order. onCreateView builds the layout with Anko and
 * assigns the lateinit views the observers use; fragment-owned LiveData delivers only once the
 * fragment is started, after those views exist. Scrolling asks the view model for further pages,
 * and tapping a card opens ProductListViewPager with the collected ids.
 */
package com.symerix.version2.productList

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.symerix.BaseSymerixActivity
import com.symerix.R
import com.symerix.version2.filter.FilterFragment
import com.symerix.version2.fragments.BaseFragment
import com.symerix.version2.home.adapters.ProductCVAdapter
import com.symerix.version2.home.viewsModel.ProductCVItemVM
import com.symerix.version2.productList.viewsModel.ProductListVM
import com.symerix.version2.views.EndlessRecyclerOnScrollListener
import com.symerix.version2.views.HomeViewDelegate
import com.symerix.version2.views.appToolbar
import com.symerix.version2.views.gridProducts
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import java.util.ArrayList

/**
 * Acts as the HomeViewDelegate handed to gridProducts, so card taps come back through
 * productToClick.
 */
class ProductListFragment: BaseFragment(), HomeViewDelegate {

  var title = ""
  private var subtitle = ""
  /**
   * Backing list given to gridProducts; observers change it in place and then notify the grid's
   * adapter.
   */
  var data = mutableListOf<ProductCVItemVM>()
  /**
   * Set when a new query clears the grid, so that the first page of that query re-adds the scroll
   * listener removed during the reset.
   */
  private var hasNewData = false
  /**
   * Ids of every loaded product, in load order, used to find the tapped card's position.
   */
  private var idsData: ArrayList<String> = arrayListOf()

  lateinit var viewModel: ProductListVM

  var adapter: ProductCVAdapter? = null
  lateinit var appBarLayout: AppBarLayout
  lateinit var grid: RecyclerView
  lateinit var viewLayout: CoordinatorLayout
  lateinit var filterTextView: TextView
  lateinit var progressBar: ProgressBar
  lateinit var emptyTV: TextView

  companion object {
    /**
     * When title is empty the subtitle is promoted: ("", "Shoes") gives title "Shoes" and subtitle
     * "", while ("Sale", "Shoes") keeps both.
     */
    fun newInstance(title: String, subtitle: String): ProductListFragment {
      val fragment =
          ProductListFragment()
      fragment.title = if (title != "") title else subtitle
      fragment.subtitle = if (title == "") "" else subtitle
      return fragment
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Scoped to the activity, so other fragments of the same activity get this same view model and
    // its filter state.
    viewModel = ViewModelProviders.of(requireActivity()).get(ProductListVM::class.java)
    viewModel.infoMLD.observe(this, Observer {
      // A null value means the load failed; the alert's positive button retries with reloadData.
      if(it == null) {
        val message = resources.getString(R.string.comm_generic_error)
        val title = resources.getString(R.string.splash_initial_error_title)

        requireActivity().alert(message, title) {
          positiveButton(android.R.string.yes) { viewModel.reloadData() }
        }.show()
        return@Observer
      }

      progressBar.visibility = View.GONE

      // Pages are appended; only newDataMLD empties the list before a new query.
      data.addAll(it)

      grid.adapter?.notifyDataSetChanged()
      mFragmentNavigation.getActionBarFragment()
      // Hides the footer spinner that onLoadMore turned on.
      adapter?.showProgressBar = false

      if (hasNewData) {
        addScrollListener()
        hasNewData = false
      }

      // INVISIBLE rather than GONE keeps the label's space in the layout.
      emptyTV.visibility = if (data.isEmpty()) View.VISIBLE else View.INVISIBLE
    })

    viewModel.newDataMLD.observe(this, Observer {
      // Only an explicit true resets; null or false are ignored.
      if (it != null && it) {
        data.clear()
        idsData.clear()
        grid.adapter?.notifyDataSetChanged()
        progressBar.visibility = View.VISIBLE
        // Drops the endless-scroll listener so no page requests fire while the new query loads; it
        // is re-added when hasNewData is seen in the infoMLD observer.
        grid.clearOnScrollListeners()
        grid.scrollToPosition(0)
        appBarLayout.setExpanded(true, false)
        changeColorFilterText()
        hasNewData = true
      }
    })

    viewModel.idsDataMLD.observe(this, Observer {
      if (it != null) idsData.addAll(it)
    })

    // Triggers the first load once per fragment instance, not on every view recreation.
    viewModel.reloadData()

    setHasOptionsMenu(true)
  }

  override fun configureToolbar(actionBar: ActionBar?) {
    super.configureToolbar(actionBar)
    actionBar?.title = title
    actionBar?.subtitle = subtitle
  }

  override fun onResume() {
    super.onResume()
    // Reapplies title and subtitle each time the fragment returns to the front.
    configureToolbar(mFragmentNavigation.getActionBarFragment())
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return UI {
      coordinatorLayout {

        viewLayout = this

        appBarLayout(R.style.CustomToolbarTheme) {

          appBarLayout = this

          layoutParams = CoordinatorLayout.LayoutParams(matchParent, wrapContent)
          val toolbar =
              appToolbar()

          (activity as AppCompatActivity).run {
            // The toolbar built here becomes the activity's support action bar, with the up button
            // enabled.
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
          }

        }

        relativeLayout {

          verticalLayout {

            relativeLayout {

              textView {

                isClickable = true

                // Filtering opens only when products are shown; the view model copies its
                // aggregation after FilterFragment is pushed.
                onClick {
                  if(data.isNotEmpty()) {
                    mFragmentNavigation.pushFragment(FilterFragment.newInstance())
                    viewModel.copyAggregationForFilter()
                  }
                }

                text = resources.getString(R.string.filter_action)
                this.rightPadding = context.dip(16)
                typeface = Typeface.DEFAULT_BOLD
                gravity = Gravity.CENTER
                layoutParams = RelativeLayout.LayoutParams(wrapContent, matchParent)

              }.apply {
                filterTextView = this
                changeColorFilterText()
              }

              backgroundColor = Color.WHITE
              gravity = Gravity.END or Gravity.CENTER_VERTICAL
            }.lparams(matchParent, dip(45))

            // The grid receives this fragment as delegate; its adapter is read back through a
            // nullable cast for the progress-footer flag.
            grid = gridProducts(title, data, this@ProductListFragment).apply {
              layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent)
            }
            this@ProductListFragment.adapter = grid.adapter as ProductCVAdapter?
            addScrollListener()
          }.lparams(matchParent, matchParent)

          textView {
            text = context.getString(R.string.products_scanner_empty)
            // Given in raw pixels, unlike the dip(16) and dip(45) sizes elsewhere in this layout.
            this.topPadding = 128
            textSize = 14f
          }.lparams(wrapContent, wrapContent) {
            centerHorizontally()
          }.apply {
            emptyTV = this
            visibility = View.INVISIBLE
          }

          // Visible from the start, until the first page arrives in the infoMLD observer.
          progressBar().lparams(wrapContent, wrapContent) {
            centerVertically()
            centerHorizontally()
            centerInParent()
          }.apply {
            progressBar = this
          }

        }.lparams(wrapContent, wrapContent) { behavior = AppBarLayout.ScrollingViewBehavior() }

      }
    }.view
  }

  /**
   * Each call adds another listener, so callers clear old ones first, as the newDataMLD observer
   * does.
   */
  fun addScrollListener() {

    val layoutManager = grid.layoutManager as LinearLayoutManager

    grid.addOnScrollListener(
        object :
            EndlessRecyclerOnScrollListener(layoutManager) {
          override fun onLoadMore(
            currentPage: Int
          ) {

            // Pages past the total are ignored: with totalPages 3, a request for page 4 does
            // nothing.
            if(currentPage <= viewModel.totalPages) {
              viewModel.aggregationVM?.page = currentPage
              viewModel.reloadData()
              adapter?.showProgressBar = true
            }
          }
        })
  }

  /**
   * Black8 when the view model reports a reset aggregation, otherwise Pink4 to mark an active
   * filter.
   */
  private fun changeColorFilterText() {

    if (viewModel.isResetAggregation)
      filterTextView.textColor = ContextCompat.getColor(requireContext(), R.color.Black8)
    else
      filterTextView.textColor = ContextCompat.getColor(requireContext(), R.color.Pink4)
  }

  override val contextDelegate: Context?
    get() = context

  /**
   * Shows search, favorites and cart, and hides the restart-filter action on this screen.
   */
  override fun onPrepareOptionsMenu(menu: Menu) {
    menu.findItem(BaseSymerixActivity.idActionSearch)?.isVisible = true
    menu.findItem(BaseSymerixActivity.idActionFavorites)?.isVisible = true
    menu.findItem(BaseSymerixActivity.idActionCart)?.isVisible = true
    menu.findItem(R.id.action_restart_filter)?.isVisible = false
    super.onPrepareOptionsMenu(menu)
  }

  override fun productToClick(title: String, item: ProductCVItemVM, items: List<ProductCVItemVM>?) {
    // Leaves early when the fragment is detached or its context is not an Activity, since an
    // activity transition is started below.
    if (!isAdded || contextDelegate !is Activity) return

    val intent = Intent().setClass(contextDelegate!!, ProductListViewPager::class.java)
    // Yields -1 when the tapped product's id has not been collected, which takes the single-id
    // branch.
    val index = idsData.indexOf(item.id)

    if(index >= 0) {
      // pass the ids up to at most 1000 entries after the clicked product
      val endPosition = if(index + 1000 > idsData.size) idsData.size else index + 1000

      // With 2500 ids and index 600, endPosition is 1600, so the extra list holds ids 0 to 1599
      // and position 600 points at the tapped product.
      intent
          .putExtra("com.symerix.version2.productList.position", index)
          .putExtra("com.symerix.version2.productList.title", title)
          .putExtra("com.symerix.version2.productList.data", ArrayList(idsData.subList(0, index) + idsData.subList(index, endPosition)))
    } else {
      // Passes only the tapped product's id when its position in the list is unknown.
      intent
        .putExtra("com.symerix.version2.productList.title", title)
        .putExtra("com.symerix.version2.productList.idProduct", item.id)
    }

    // Starts the pager with a horizontal fade in place of the default transition.
    contextDelegate?.startActivity(intent)
    (contextDelegate as Activity).overridePendingTransition(
        R.anim.fade_in_horiz, R.anim.fade_out_horiz
    )
  }
}
