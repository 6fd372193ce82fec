/*
 * Shows a list of sections, and choosing one opens the home page for that section. Once the view
 * exists, it shows a spinner, hides the empty state, wires the reload button to the view model and
 * subscribes to the LiveData from initData. Each emission hides the spinner and then either shows
 * the empty state or fills the list. Tapping a row pushes a HomeFragment for that section's id and
 * name onto the fragment navigation stack.
 */
package com.symerix.version2.sections

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.symerix.R
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.fragments.BaseFragment
import com.symerix.version2.home.HomeFragment
import com.symerix.version2.sections.adapter.SectionsAdapter
import com.symerix.version2.sections.viewModel.SectionsVM
import com.symerix.version2.views.HomeViewDelegate
import kotlinx.android.synthetic.main.fragment_sections.*
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class SectionsFragment : BaseFragment(), HomeViewDelegate {

    companion object {
        fun newInstance(): SectionsFragment {
            return SectionsFragment()
        }
    }

    /**
     * The Koin delegate is lazy, so requireContext runs on first access in onViewCreated, after
     * the fragment is attached.
     */
    private val viewModelDelegate = viewModel<SectionsVM> {parametersOf(PreferencesHelper(requireContext()))}
    private val viewModel: SectionsVM get() = viewModelDelegate.value

    override fun configureToolbar(actionBar: ActionBar?) {
        super.configureToolbar(actionBar)
        actionBar?.run {
            title = getString(R.string.sections_title)
        }
    }

    override val contextDelegate: Context? get() {
        return context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_sections, container, false)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pb_sections_loading.visibility = View.VISIBLE // the loading by default
        ll_sections_empty.visibility = View.GONE // the empty by default
        bt_sections_empty_reload.setOnClickListener {
            viewModel.reloadData()
        }
        lv_sections.layoutManager = LinearLayoutManager(context)
        prepareViewModel()
    }

    private fun prepareViewModel() {
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so a
        // recreated view does not receive duplicate callbacks.
        viewModel.initData().observe(viewLifecycleOwner, Observer { sections ->
            pb_sections_loading.visibility = View.GONE
            // An empty but non-null list still installs an adapter and hides the empty state; only
            // null shows it.
            if(sections == null) {
                ll_sections_empty.visibility = View.VISIBLE
            } else {
                ll_sections_empty.visibility = View.GONE
                lv_sections.adapter = SectionsAdapter(sections) { goSection(it.id, it.name) }
            }
        })
    }

    private fun goSection(id: String, name: String) {
        val page = HomeFragment.newInstance(id, name)
        mFragmentNavigation.pushFragment(page)
    }
}
