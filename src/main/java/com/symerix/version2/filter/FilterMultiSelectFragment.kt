/*
 * Shows the child filters of one parent filter as a list and records which of them the user
 * toggles. The adapter's click callback and the bottom button's handler share the
 * itemsFilterChanged list. The button asks the activity-scoped ProductListVM for multi-select
 * results only when that list is non-empty, and then always pops back. The parent, its children
 * and the title must be set through newInstance before the view is built, because the view code
 * reads them.
 */
package com.symerix.version2.filter

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.ActionBar
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.symerix.BaseSymerixActivity
import com.symerix.R
import com.symerix.version2.filter.adapters.ItemsFilterMultiSelectViewAdapter
import com.symerix.version2.filter.model.ItemFilter
import com.symerix.version2.filter.model.ItemFilterParent
import com.symerix.version2.fragments.BaseFragment
import com.symerix.version2.productList.viewsModel.ProductListVM
import com.symerix.version2.views.appToolbar
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.button
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class FilterMultiSelectFragment : BaseFragment() {

    companion object {
        /**
         * Copies the parent's children and text into the fragment's fields and keeps the parent
         * itself, which the select button later hands to the view model.
         */
        fun newInstance(itemFilterParent: ItemFilterParent): FilterMultiSelectFragment {
            return FilterMultiSelectFragment().apply {
                itemsFilter=itemFilterParent.children
                title=itemFilterParent.text
                this.itemFilterParent=itemFilterParent
            }
        }
    }
    var itemFilterParent:ItemFilterParent?=null
    lateinit var viewModel : ProductListVM
    var itemsFilter : List<ItemFilter>?=null
    /**
     * Holds the filters whose state the user has toggled on this screen. Matching uses isEqual
     * rather than object identity.
     */
    var itemsFilterChanged = mutableListOf<ItemFilter>()

    private var title= ""
    override fun configureToolbar(actionBar: ActionBar?) {
        super.configureToolbar(actionBar)
        // The title is empty unless newInstance set it.
        actionBar?.setTitle(title.capitalize())
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The ViewModel is scoped to the activity, so this fragment gets the same ProductListVM
        // instance as other fragments in that activity.
        viewModel= ViewModelProviders.of(requireActivity()).get(ProductListVM::class.java)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return UI{
            constraintLayout {
                backgroundColor = Color.WHITE
                val toolbar =appBarLayout(R.style.CustomToolbarTheme){
                    id=View.generateViewId()
                    // The new toolbar becomes the activity's support action bar, with the back
                    // button enabled, while this view exists.
                    val toolbar_ = appToolbar()
                    (activity as AppCompatActivity).setSupportActionBar(toolbar_)
                    (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true) //show back button
                    (activity as AppCompatActivity).supportActionBar?.setHomeButtonEnabled(true)
                }.lparams(matchParent, wrapContent){
                    topToTop=ConstraintSet.PARENT_ID
                }
                val btnSelectMultiples = button {
                    id=View.generateViewId()
                    text=resources.getString(R.string.select_filter)
                    backgroundColor=ContextCompat.getColor(context,R.color.Pink4)
                    gravity = Gravity.CENTER
                    typeface= Typeface.DEFAULT_BOLD
                    textColor=Color.WHITE
                    onClick {
                        // The changed list acts only as a gate: the view model receives the parent
                        // alone, not the list.
                        if(itemsFilterChanged.isNotEmpty() && itemFilterParent != null){
                            viewModel.showResultsMultiSelect(itemFilterParent!!)
                        }
                        // The fragment is popped whether or not results were requested.
                        mFragmentNavigation.popFragment()
                    }
                }.lparams(matchParent, context.dip(60)){
                    bottomToBottom=ConstraintSet.PARENT_ID
                }
                recyclerView {
                    layoutManager=LinearLayoutManager(context)
                    // If itemsFilter is null, no adapter is attached and the list stays empty.
                    itemsFilter?.let {
                        adapter= ItemsFilterMultiSelectViewAdapter(it){
                            itemFilter: ItemFilter ->
                            val position= itemsFilterChanged.indexOfFirst { it.isEqual(itemFilter)}
                            if(position < 0){
                                itemsFilterChanged.add(itemFilter)
                            }
                            else {
                                itemsFilterChanged.removeAt(position)
                            }
                        }
                    }

                }.lparams(matchParent,0){
                    // A height of 0 with both vertical constraints stretches the list to fill the
                    // space between the toolbar and the button.
                    bottomToTop=btnSelectMultiples.id
                    topToBottom=toolbar.id
                }
            }
        }.view

    }

    /**
     * Hides the search, favorites, cart and restart-filter items while this screen is shown.
     */
    override fun onPrepareOptionsMenu(menu: Menu){
        menu.findItem(BaseSymerixActivity.idActionSearch)?.isVisible = false
        menu.findItem(BaseSymerixActivity.idActionFavorites)?.isVisible = false
        menu.findItem(BaseSymerixActivity.idActionCart)?.isVisible = false
        menu.findItem(R.id.action_restart_filter)?.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume so the title is reapplied after returning from another fragment.
        configureToolbar(mFragmentNavigation.getActionBarFragment())
    }
}
