/*
 * Base for fragments that call back into their host activity through FragmentNavigation. onAttach
 * captures the host, and subclasses override configureToolbar to adjust the action bar.
 */
package com.symerix.version2.fragments

import android.content.Context
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment(){

    /**
     * Set only in onAttach, and only when the host implements FragmentNavigation; reading it
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var mFragmentNavigation: FragmentNavigation
    open fun configureToolbar(actionBar: ActionBar?) {
        actionBar?.show()
    }

    interface FragmentNavigation {


        fun restartActivity() {

        }

        fun updateBadgeViews() {

        }

        fun getActionBarFragment(): ActionBar? = null

        fun pushFragment(fragment: Fragment) {

        }

        fun popFragment() {

        }

        fun changeTab(id: Int) {

        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is FragmentNavigation) {
            mFragmentNavigation = context
        }
    }

    companion object {
        val ARGS_INSTANCE = "com.symerix.version2.fragments.BaseFragment.argsInstance"
    }

}
