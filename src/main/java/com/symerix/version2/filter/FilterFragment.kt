/*
 * Shows a product-list filter screen whose state lives in a ProductListVM shared through the
 * hosting activity. onCreate obtains that view model and subscribes to its filter and loading
 * streams. onCreateView then builds the sort-order header, the filter list, the results button and
 * the loading overlay; LiveData delivers only once the fragment is started, so these views exist
 * before any callback uses them. Tapping a filter opens a multi-select screen, while sort choices
 * and the restart menu item are forwarded to the view model.
 */
package com.symerix.version2.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.symerix.BaseSymerixActivity
import com.symerix.R
import com.symerix.version2.saveDefault
import com.symerix.version2.filter.adapters.ItemsFilterOrderViewAdapter
import com.symerix.version2.filter.adapters.ItemsFilterViewAdapter
import com.symerix.version2.filter.model.ItemSelection
import com.symerix.version2.filter.viewmodel.AggregationVM
import com.symerix.version2.filter.viewmodel.ItemSelectionVM
import com.symerix.version2.fragments.BaseFragment
import com.symerix.version2.productList.viewsModel.ProductListVM
import org.jetbrains.anko.alert

class FilterFragment : BaseFragment()  {
    /**
     * Activity-scoped in onCreate, so other fragments of the same activity see the same filter
     * state.
     */
    private lateinit var viewModel : ProductListVM
    private lateinit var filtersRecyclerView: RecyclerView
    private lateinit var loadingView : RelativeLayout
    private lateinit var buttonFilter : Button
    private lateinit var dataHeaderFilter: RecyclerView
    /**
     * Sort-order rows, kept so the filter observer can clear their selection later.
     */
    private lateinit var items : List<ItemSelectionVM>
    /**
     * Counts non-null loadDataMLD notifications and only ever grows. For example, after one
     * notification it is 1 and the button only closes the screen; after two it is 2 and results
     * are shown first.
     */
    private var hasNewResults : Int = 0

    private fun prepareActionBar(view: View) {

        val toolbar : Toolbar = view.findViewById(com.symerix.app.R.id.app_bar)
        val activity = activity as AppCompatActivity
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setHomeButtonEnabled(true)
    }

    private fun prepareButton(view: View) {

        buttonFilter = view.findViewById(R.id.button_filter)
        // totalProducts goes through toInt() before being formatted into filter_results; the
        // filter observer sets the same label again whenever the filter changes.
        buttonFilter.text = context?.getString(R.string.filter_results,viewModel.totalProducts.toInt().toString())
        buttonFilter.setOnClickListener{
            // Results are requested only after more than one loading notification. The screen is
            // closed in every case.
            if (hasNewResults > 1)
                viewModel.showResultsFilter()
            mFragmentNavigation.popFragment()
        }
    }

    private fun prepareFilter(view: View) {

        filtersRecyclerView = view.findViewById(R.id.filters_recycler_view)
        filtersRecyclerView.layoutManager = LinearLayoutManager(context)

        // Null filter data falls back to an empty list so an adapter is always attached; the
        // filter observer later replaces its items.
        val filters = viewModel.filterTypeVMForFilter?.data ?: ArrayList()
        filtersRecyclerView.adapter = ItemsFilterViewAdapter(filters) { itemFilter -> run {

            // The pushed screen gets a copy, not the row instance shown in this list.
            val newFragment : Fragment = FilterMultiSelectFragment.newInstance(itemFilter.copy())
            mFragmentNavigation.pushFragment(newFragment)
        }}
    }

    private fun prepareHeaderFilter(view: View) {

        dataHeaderFilter = view.findViewById(R.id.data_header_filter)

        val layoutManager = FlexboxLayoutManager(context)
        // Lays the sort options out as a flex column starting at the top.
        layoutManager.flexDirection = FlexDirection.COLUMN
        layoutManager.justifyContent = JustifyContent.FLEX_START
        dataHeaderFilter.layoutManager = layoutManager

        // Four sort options, each built from an OrderKey id, a zero count, a label and an
        // unselected state.
        val arrayItems = arrayOf(
            ItemSelection(AggregationVM.OrderKey.PRICE.id,0,resources.getString(R.string.filter_order_price),false),
            ItemSelection(AggregationVM.OrderKey.STARS.id,0,resources.getString(R.string.filter_order_comments),false),
            ItemSelection(AggregationVM.OrderKey.ALPHA.id,0,resources.getString(R.string.filter_order_alpha),false),
            ItemSelection(AggregationVM.OrderKey.SCORE.id,0,resources.getString(R.string.filter_order_relevance),false)
        )
        items= arrayItems.map{ItemSelectionVM(it)}

        // Marks the option whose id equals the current sort id. If aggregationForFilter is null,
        // no option is marked.
        for (item in items) {
            val id = item.id.toInt()
            if (viewModel.aggregationForFilter?.sort?.id == (id)) item.setSelected()
        }
        // A tap passes the option id to changeOrder; the reloaded filter then arrives through
        // filterMLD.
        dataHeaderFilter.adapter = ItemsFilterOrderViewAdapter(items) { itemSelected -> run {
            viewModel.changeOrder(itemSelected.id.toInt())
        }}
    }

    private fun prepareLoadingView(view: View) {
        loadingView = view.findViewById(R.id.loading_screen_filter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_filter, container, false)
        // Each lateinit view is assigned here before the view is returned, so observer callbacks
        // can use them.
        prepareHeaderFilter(view)
        prepareFilter(view)
        prepareButton(view)
        prepareLoadingView(view)

        prepareActionBar(view)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requireActivity().let {
            viewModel = ViewModelProviders.of(it).get(ProductListVM::class.java)
        }

        viewModel.filterMLD.observe(this , Observer {

            // A null value is handled as a failed load: an alert is shown whose positive button
            // retries through reloadFilter.
            if (it == null) {

                val msgTxtSuffix = resources.getString(R.string.comm_generic_error)
                val titleTxt = resources.getString(R.string.splash_initial_error_title)
                requireActivity().alert(msgTxtSuffix , titleTxt) {
                    positiveButton(android.R.string.yes) {
                        // Si da . Reintentamos
                        viewModel.reloadFilter()
                    }
                }.show()
            }
            else
            {
                // Items are replaced and the list redrawn only when an ItemsFilterViewAdapter is
                // obtained.
                val adapter = saveDefault(null) { filtersRecyclerView.adapter as ItemsFilterViewAdapter }
                if (adapter != null) {
                    adapter.itemsFilter = it.data
                    filtersRecyclerView.adapter?.notifyDataSetChanged()
                }

                buttonFilter.text = context?.getString(R.string.filter_results,viewModel.totalProducts.toInt().toString())

                // When the sort has returned to DEFAULT, every sort option is deselected and the
                // header redrawn.
                if (viewModel.aggregationForFilter?.sort == AggregationVM.OrderKey.DEFAULT) {
                    for (itemOrder in items) itemOrder.selected = false
                    dataHeaderFilter.adapter?.notifyDataSetChanged()
                }
            }
        })

        viewModel.loadDataMLD.observe(this, Observer {
            // Contamos las notificaciones de carga recibidas
            if (it == null) return@Observer
            // INVISIBLE hides the overlay but keeps its layout space.
            loadingView.visibility = if (it) View.VISIBLE else View.INVISIBLE
            hasNewResults++
        })

        // Needed for onPrepareOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    companion object {
        fun newInstance() = FilterFragment()
    }

    override fun configureToolbar(actionBar: ActionBar?) {
        super.configureToolbar(actionBar)
        actionBar?.title = resources.getString(R.string.filter_open).capitalize()
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so the title is restored when returning from the multi-select
        // screen.
        configureToolbar(mFragmentNavigation.getActionBarFragment())
    }

    override fun onPrepareOptionsMenu(menu: Menu) {

        // Hides the activity's search, favorites and cart actions and shows only the
        // restart-filter action.
        menu?.findItem(BaseSymerixActivity.idActionSearch)?.let { it.isVisible = false }
        menu?.findItem(BaseSymerixActivity.idActionFavorites)?.let { it.isVisible = false }
        menu?.findItem(BaseSymerixActivity.idActionCart)?.let { it.isVisible = false }
        menu?.findItem(R.id.action_restart_filter) ?.let { it.isVisible = true }

        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {

        when (menuItem?.itemId) {
            // Consumes the event; the reset state comes back through the filterMLD observer.
            R.id.action_restart_filter ->  { viewModel.resetFilter() ; return true }
            else -> return super.onOptionsItemSelected(menuItem)
        }
    }
}
