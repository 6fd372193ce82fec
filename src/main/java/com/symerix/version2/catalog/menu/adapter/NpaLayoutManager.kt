/*
 * A vertical linear layout manager that turns off predictive item animations, so RecyclerView
 * skips their pre-layout pass.
 */
package com.symerix.version2.catalog.menu.adapter

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class NpaLayoutManager(context: Context?): LinearLayoutManager(context) {

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
