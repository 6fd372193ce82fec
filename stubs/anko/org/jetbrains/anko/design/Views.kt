// Stand-in for Anko's design builders (on material / androidx), written for this app from its callers.
package org.jetbrains.anko.design

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import org.jetbrains.anko.ankoView
import org.jetbrains.anko.setLparams
import org.jetbrains.anko.wrapContent

open class _CoordinatorLayout(ctx: Context) : CoordinatorLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: CoordinatorLayout.LayoutParams.() -> Unit = {}) =
        setLparams(CoordinatorLayout.LayoutParams(width, height), init)
}

/**
 * Init runs on a plain AppBarLayout here, with no lparams helper for its children, unlike Anko,
 * whose receiver is _AppBarLayout.
 */
inline fun ViewManager.appBarLayout(theme: Int = 0, init: AppBarLayout.() -> Unit): AppBarLayout =
    ankoView({ AppBarLayout(if (theme == 0) it else ContextThemeWrapper(it, theme)) }, init)
inline fun ViewManager.coordinatorLayout(init: _CoordinatorLayout.() -> Unit): CoordinatorLayout = ankoView(::_CoordinatorLayout, init)
