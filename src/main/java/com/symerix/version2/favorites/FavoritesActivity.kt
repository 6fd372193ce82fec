/*
 * Shows the favourites screen by placing a FavoritesFragment into the fragment_favorites container
 * and installing the app_bar toolbar with an up button and the favourites title. Back and up both
 * finish this activity with the reversed horizontal fade. A tab change either goes to the main
 * navigation screen or opens login for a result. A successful login also returns to the main
 * screen, with the task cleared.
 */
package com.symerix.version2.favorites

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.symerix.BaseSymerixActivity
import com.symerix.app.R
import com.symerix.login.LoginActivity
import com.symerix.version2.MainBottomNavigation
import com.symerix.version2.MainBottomNavigation.ActivityResult
import com.symerix.version2.MainBottomNavigation.Tab
import com.symerix.version2.fragments.BaseFragment

class FavoritesActivity : BaseSymerixActivity(), BaseFragment.FragmentNavigation {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.symerix.R.layout.activity_favorites)

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            val ft = supportFragmentManager.beginTransaction()
            ft.add(com.symerix.R.id.fragment_favorites, FavoritesFragment())
            ft.commit()
        }

        prepareActionBar()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)

        if (menu != null) {
            // If the menu has no item with idActionSearch, the safe call skips it, and returning
            // true keeps the menu shown.
            val actionSearch = menu.findItem(idActionSearch)
                actionSearch?.isVisible = true
        }

        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            // Up behaves exactly like back rather than navigating to a parent activity.
            android.R.id.home -> {
                finish()
                overridePendingTransition(com.symerix.R.anim.fade_in_horiz_inv, com.symerix.R.anim.fade_out_horiz_inv)
                true
            }
            else -> super.onOptionsItemSelected(menuItem)
        }
    }

    /**
     * Here super is not called, so the inverse transition below is applied to this finish.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(com.symerix.R.anim.fade_in_horiz_inv, com.symerix.R.anim.fade_out_horiz_inv)
    }


    /**
     * The HOME tab restarts the main screen. The ACCOUNT tab opens login, and its result is
     * handled in onActivityResult. Any other id does nothing beyond super.
     */
    override fun changeTab(id: Int) {
        super.changeTab(id)

        if (id == Tab.HOME.value)
            goHomeActivity()
        else if (id == Tab.ACCOUNT.value) {
            startActivityForResult(Intent(this, LoginActivity::class.java), ActivityResult.LOGIN.value)
            overridePendingTransition(com.symerix.R.anim.fade_in_horiz, com.symerix.R.anim.fade_out_horiz)
        }
    }

    /**
     * These overrides pass calls unchanged to the inherited implementations.
     */
    override fun pushFragment(fragment: Fragment) {
        super.pushFragment(fragment)
    }

    override fun popFragment() {
        super.popFragment()
    }

    override fun updateBadgeViews() {
        super.updateBadgeViews()
    }

    override fun restartActivity() {
        super.restartActivity()
    }

    override fun getActionBarFragment(): ActionBar? {
        return super.getActionBarFragment()
    }

    /**
     * This must run after setContentView, since app_bar is looked up in the inflated layout.
     */
    private fun prepareActionBar() {
        val toolbar = findViewById<View>(R.id.app_bar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.title = resources.getString(com.symerix.R.string.favourites_title)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK login result leaves favourites; a cancelled login keeps the user on this
        // screen.
        if (requestCode == ActivityResult.LOGIN.value) {
            if (resultCode == Activity.RESULT_OK)
                goHomeActivity()
        }
    }

    private fun goHomeActivity() {
        val intent = Intent(this, MainBottomNavigation::class.java)
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so
        // MainBottomNavigation becomes the root.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

}
