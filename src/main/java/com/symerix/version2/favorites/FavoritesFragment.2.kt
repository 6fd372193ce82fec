package com.symerix.version2.favorites

import android.graphics.Color
import android.view.ViewManager
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.symerix.R
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.button
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.dip
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * Both children are placed by top margin from the parent, not relative to each other, so the
 * button's top sits 40dp below the text's top whatever the title's height.
 */
fun ViewManager.noLoginFavorite(title: String, buttonTitle: String, click: () -> Unit): RelativeLayout = relativeLayout {
    textView() {
        text = title
        textSize = 16f
    }.lparams(width = wrapContent, height = wrapContent) {
        topMargin = dip(100)

        centerHorizontally()
    }

    button() {
        text = buttonTitle
        padding = dip(16)
        backgroundColor = ContextCompat.getColor(context, R.color.Pink4)
        textColor = Color.WHITE

        // The click callback is wrapped rather than passed straight through, so the caller's
        // lambda runs on each tap.
        onClick {
            click()
        }
    }.lparams(width = dip(180), height = wrapContent) {
        topMargin = dip(140)

        centerHorizontally()
    }
}
