/*
 * Customizes the Zopim SDK chat screen. On creation it sends the stored user name as both the
 * visitor name and email, then restyles the inherited container, toolbar and up arrow and sets the
 * action bar title. Chat end and the home button both play the reverse horizontal fade. isVisible
 * follows the resume/pause cycle.
 */
package com.symerix.account

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.symerix.R
import com.symerix.preferences.PreferencesHelper
import com.zopim.android.sdk.api.ZopimChat
import com.zopim.android.sdk.model.VisitorInfo
import com.zopim.android.sdk.prechat.ZopimChatActivity

class ZopimChatActivityOwner: ZopimChatActivity() {
    /**
     * Starts true, is cleared in onPause and is set again in onResume.
     */
    internal var isVisible = true

    override fun onChatEnded() {
        super.onChatEnded()

        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val helper = PreferencesHelper(this)
        val visitorInfo = VisitorInfo.Builder()
            .name(helper.userName)
            .email(helper.userName)
            .build()
        ZopimChat.setVisitorInfo(visitorInfo)
        
        val container = findViewById<RelativeLayout>(R.id.root_container)
        container.background = getDrawable(R.drawable.background_chat)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.Grey7))
        toolbar.setTitleTextAppearance(this, R.style.ToolbarTitleTextStyle)
        toolbar.context.setTheme(R.style.CustomToolbarTheme)
        // The !! throws if the toolbar has no navigation icon; SRC_ATOP tints the icon's opaque
        // pixels with Pink4.
        val upArrow: Drawable = toolbar.navigationIcon!!
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.Pink4), PorterDuff.Mode.SRC_ATOP)

        supportActionBar!!.title = getString(R.string.chat_title)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = false
        // Only the home/up item is handled; every other item returns false without reaching super.
        if (android.R.id.home == item.itemId) {
            finish()
            // Called right after finish() so the reverse fade replaces the default exit animation.
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
            result = super.onOptionsItemSelected(item)
        }

        return result
    }

    override fun onPause() {
        super.onPause()
        isVisible = false
    }

    override fun onResume() {
        super.onResume()
        isVisible = true
    }

}
