// Stand-in for FragNav 3.x's UniqueTabHistoryStrategy (com.ncapdevi:frag-nav is not served); written from the app's
// calls. Remembers the tabs in the order last visited, each once; popping at a tab's root goes back to the one before.
package com.ncapdevi.fragnav.tabhistory

import com.ncapdevi.fragnav.FragNavSwitchController

class UniqueTabHistoryStrategy(private val fragNavSwitchController: FragNavSwitchController) {
    internal val history = mutableListOf<Int>()

    internal fun onTabSwitched(index: Int) {
        history.remove(index)
        history.add(index)
    }

    internal fun popTab(current: Int): Boolean {
        val previous = history.lastOrNull { it != current } ?: return false
        history.remove(current)
        fragNavSwitchController.switchTab(previous, null)
        return true
    }
}
