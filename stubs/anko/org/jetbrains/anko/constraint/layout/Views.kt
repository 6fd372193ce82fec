// Stand-in for Anko's constraint-layout builders (on androidx), written for this app from its callers.
package org.jetbrains.anko.constraint.layout

import android.content.Context
import android.view.View
import android.view.ViewManager
import androidx.constraintlayout.widget.ConstraintLayout
import org.jetbrains.anko.ankoView
import org.jetbrains.anko.setLparams
import org.jetbrains.anko.wrapContent

open class _ConstraintLayout(ctx: Context) : ConstraintLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: ConstraintLayout.LayoutParams.() -> Unit = {}) =
        setLparams(ConstraintLayout.LayoutParams(width, height), init)
}

inline fun ViewManager.constraintLayout(init: _ConstraintLayout.() -> Unit): ConstraintLayout = ankoView(::_ConstraintLayout, init)
