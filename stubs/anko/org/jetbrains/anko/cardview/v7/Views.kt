// Stand-in for Anko's cardview-v7 builders (on androidx), written for this app from its callers.
package org.jetbrains.anko.cardview.v7

import android.content.Context
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import org.jetbrains.anko.ankoView
import org.jetbrains.anko.setLparams
import org.jetbrains.anko.wrapContent

open class _CardView(ctx: Context) : CardView(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: FrameLayout.LayoutParams.() -> Unit = {}) =
        setLparams(FrameLayout.LayoutParams(width, height), init)
}

inline fun ViewManager.cardView(init: _CardView.() -> Unit): CardView = ankoView(::_CardView, init)
