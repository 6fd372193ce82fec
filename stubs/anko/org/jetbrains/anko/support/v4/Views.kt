// Stand-in for Anko's support-v4 builders and Fragment.UI (on androidx), written for this app from its callers.
package org.jetbrains.anko.support.v4

import android.view.ViewManager
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.ankoView

inline fun Fragment.UI(init: AnkoContext<Fragment>.() -> Unit) = AnkoContext<Fragment>(requireActivity(), false).apply(init)

inline fun ViewManager.swipeRefreshLayout(init: SwipeRefreshLayout.() -> Unit): SwipeRefreshLayout = ankoView(::SwipeRefreshLayout, init)
inline fun ViewManager.viewPager(init: ViewPager.() -> Unit): ViewPager = ankoView(::ViewPager, init)
