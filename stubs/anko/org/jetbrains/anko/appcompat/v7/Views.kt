// Stand-in for Anko's appcompat-v7 builders (on androidx), written for this app from its callers.
package org.jetbrains.anko.appcompat.v7

import android.view.ViewManager
import androidx.appcompat.widget.Toolbar
import org.jetbrains.anko.ankoView

inline fun ViewManager.toolbar(init: Toolbar.() -> Unit): Toolbar = ankoView(::Toolbar, init)
