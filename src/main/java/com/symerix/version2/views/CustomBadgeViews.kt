/*
 * Attaches one pink, offset QBadgeView to each child of a bottom navigation menu, kept in menu
 * order so that setBadge can set a numeric badge by item index.
 */
package com.symerix.version2.views

import android.content.Context
import androidx.core.content.ContextCompat
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.symerix.R
import org.jetbrains.anko.childrenSequence
import q.rorbin.badgeview.QBadgeView

class CustomBadgeViews(context: Context, menu: BottomNavigationMenuView) {
    private val badgeViews = mutableListOf<QBadgeView>()

    init {
        menu.childrenSequence().forEach { v ->
            val badgeView = QBadgeView (context)
            badgeView.setGravityOffset(8.0f,0.0f, true)
            badgeView.bindTarget(v)
            badgeView.setBadgeBackgroundColor(ContextCompat.getColor(menu.context, R.color.Pink4))
            badgeViews.add(badgeView)
        }
    }

    fun setBadge(value: Int, index: Int) {

        // Indexes at or past the badge count are ignored, and children added to the menu after
        // construction get no badge.
        if (index<badgeViews.size) {
            badgeViews[index].badgeNumber = value
        }

    }
}
