/*
 * Hosts the app's five-tab bottom navigation screen: each tab keeps its own fragment stack in a
 * FragNavController, and the BottomNavigationView listener is the single place where tab changes
 * are applied. Programmatic tab changes, back navigation between tabs and the first launch all set
 * selectedItemId, so they pass through that listener. The cart and account items can open other
 * activities instead of switching tabs. Login and country-change results, as well as a geozone
 * broadcast, restart the activity. The account badge is fed by chat messages arriving from
 * ZopimChatApi and by ticket counts, and the receiver and observer are registered in onCreate and
 * removed in onDestroy.
 */
package com.symerix.version2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ncapdevi.fragnav.FragNavController
import com.ncapdevi.fragnav.FragNavLogger
import com.ncapdevi.fragnav.FragNavSwitchController
import com.ncapdevi.fragnav.FragNavTransactionOptions
import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy
import com.symerix.GTM.Utils
import com.symerix.SymerixApp
import com.symerix.R
import com.symerix.cart.CartActivity
import com.symerix.login.LoginActivity
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.account.index.AccountFragment
import com.symerix.version2.favorites.FavoritesFragment
import com.symerix.version2.fragments.BaseFragment
import com.symerix.version2.home.HomeFragment
import com.symerix.version2.sections.SectionsFragment
import com.symerix.version2.views.CustomBadgeViews
import com.symerix.version2.views.MainActivity
import com.zopim.android.sdk.api.ZopimChatApi
import com.zopim.android.sdk.data.observers.ChatItemsObserver
import com.zopim.android.sdk.model.items.RowItem

import es.dmoral.toasty.Toasty

import java.util.TreeMap

class MainBottomNavigation : MainActivity(), FragNavController.RootFragmentListener,
        BaseFragment.FragmentNavigation, FragNavController.TransactionListener {

    /**
     * The values are tab positions, used as FragNav root indices and as badge positions in
     * CustomBadgeViews.
     */
    enum class Tab(val value: Int) {
        HOME(0),
        SECTIONS(1),
        FAVORITES(2),
        CART(3),
        ACCOUNT(4)
    }

    /**
     * The values are used as request codes for startActivityForResult and are matched again in
     * onActivityResult.
     */
    enum class ActivityResult(val value: Int) {
        LOGIN(0),
        GALLERY_PICTURE(1),
        CAMERA_REQUEST(2),
        CHANGE_COUNTRY(3),
        ;

        companion object {

            /**
             * Maps a request code back to its constant; any value outside 0..3 falls to LOGIN, so
             * find(7) returns LOGIN.
             */
            fun find(value: Int): ActivityResult =
                    when {
                        value == LOGIN.value -> LOGIN
                        value == GALLERY_PICTURE.value -> GALLERY_PICTURE
                        value == CAMERA_REQUEST.value -> CAMERA_REQUEST
                        value == CHANGE_COUNTRY.value -> CHANGE_COUNTRY
                        else -> LOGIN
                    }

        }

    }

    companion object {

        internal val TAG = MainBottomNavigation::class.java.simpleName
        /**
         * Local broadcast action that makes the activity restart.
         */
        const val CHANGE_GEOZONE = "com.symerix.version2.MainBottomNavigation.change_geozone"
        /**
         * Local broadcast action that refreshes the badges and the account fragment's tickets.
         */
        const val BROADCAST_TICKET = "com.symerix.version2.MainBottomNavigation.broadcast_ticket"

    }

    /**
     * Must match the number of Tab constants, since getRootFragment is asked for each index from 0
     * to 4.
     */
    override val numberOfRootFragments = 5
    private val fragNavController: FragNavController = FragNavController(supportFragmentManager, R.id.navigation_view_container)
    /**
     * Replaced in onCreate by the restored instance when the activity is recreated, so calls reach
     * the fragment that is actually shown.
     */
    private var accountFragment: AccountFragment = AccountFragment.newInstance()
    private var homeFragment: HomeFragment = HomeFragment.newInstance()
    private var sectionsFragment: SectionsFragment = SectionsFragment.newInstance()
    private var favoritesFragment: FavoritesFragment = FavoritesFragment.newInstance()
    private lateinit var preferencesHelper: PreferencesHelper
    lateinit var toolbar: ActionBar
    private lateinit var bottomNavigation: BottomNavigationView
    private lateinit var customBadgeViews: CustomBadgeViews

    /**
     * Pops within the current tab's stack.
     */
    override fun popFragment() {
        fragNavController.popFragment()
    }

    /**
     * The four animations are enter, exit, pop-enter and pop-exit, so going back plays the inverse
     * horizontal fade.
     */
    override fun pushFragment(fragment: Fragment) {
        val build = FragNavTransactionOptions.newBuilder()
                .customAnimations(
                        R.anim.fade_in_horiz,
                        R.anim.fade_out_horiz,
                        R.anim.fade_in_horiz_inv,
                        R.anim.fade_out_horiz_inv
                )
                .build()
        fragNavController.pushFragment(fragment, build)
    }

    /**
     * Starts a fresh instance and finishes this one, which rebuilds every tab from scratch after
     * login, a country change or a geozone change.
     */
    override fun restartActivity() {
        super.restartActivity()
        val newIntent = Intent(this, MainBottomNavigation::class.java)
        startActivity(newIntent)
        finish()
    }

    /**
     * Goes through selectedItemId rather than calling switchTab directly, so the listener's cart
     * and login handling and its screen event also apply.
     */
    override fun changeTab(id: Int) {
        if (id == Tab.HOME.value) {
            bottomNavigation.selectedItemId = R.id.navigation_home
        } else if (id == Tab.SECTIONS.value) {
            bottomNavigation.selectedItemId = R.id.navigation_sections
        } else if (id == Tab.FAVORITES.value) {
            bottomNavigation.selectedItemId = R.id.navigation_favorites
        } else if (id == Tab.CART.value) {
            bottomNavigation.selectedItemId = R.id.navigation_cart
        } else if (id == Tab.ACCOUNT.value) {
            bottomNavigation.selectedItemId = R.id.navigation_account
        }
    }

    override fun getRootFragment(index: Int): Fragment {
        when (index) {
            Tab.HOME.value -> return homeFragment
            Tab.SECTIONS.value -> return sectionsFragment
            Tab.FAVORITES.value -> return favoritesFragment
            // The cart item opens CartActivity and never switches to this tab, so a plain
            // BaseFragment only fills the slot.
            Tab.CART.value -> return BaseFragment()
            Tab.ACCOUNT.value -> return accountFragment
        }
        // Reached only for an index outside 0..4.
        throw Error("Tab doesn't exist")
    }

    /**
     * The up arrow is shown whenever the current fragment is not a tab root, and the fragment then
     * sets up its own toolbar.
     */
    override fun onFragmentTransaction(fragment: Fragment?, transactionType: FragNavController.TransactionType) {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(!fragNavController.isRootFragment)
        }
        if (fragment is BaseFragment)
            fragment.configureToolbar(actionBar)
    }

    /**
     * Same toolbar handling as onFragmentTransaction, run after a tab switch.
     */
    override fun onTabTransaction(fragment: Fragment?, index: Int) {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(!fragNavController.isRootFragment)
        }

        if (fragment is BaseFragment)
            fragment.configureToolbar(actionBar)
    }

    override fun getActionBarFragment(): ActionBar? {
        return supportActionBar
    }

    /**
     * popFragment returns false at a tab root; only then does the default handling close the
     * activity.
     */
    override fun onBackPressed() {
        if (!fragNavController.popFragment()) {
            super.onBackPressed()
        }
    }

    /**
     * The toolbar up arrow pops the current stack, matching the arrow that the transaction
     * callbacks show.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            fragNavController.popFragment()
            return true
        }
        return false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the controller's tab stacks into the same bundle that initialize reads back in
        // onCreate.
        fragNavController.onSaveInstanceState(outState)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bottom_navigation)
        preferencesHelper = PreferencesHelper(this)
        prepareCheckVersion()
        //--- Zendesk ---
        ZopimChatApi.getDataSource().addChatLogObserver(chatItemsObserver)
        val filter = IntentFilter()
        filter.addAction(BROADCAST_TICKET)
        filter.addAction(CHANGE_GEOZONE)
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver, filter)

        setSupportActionBar(findViewById<View>(com.symerix.app.R.id.app_bar) as Toolbar)

        bottomNavigation = findViewById(R.id.navigationView)
        bottomNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        // Every listener and strategy is set before initialize, which builds the root fragments.
        fragNavController.transactionListener = this@MainBottomNavigation
        fragNavController.rootFragmentListener = this@MainBottomNavigation
        fragNavController.createEager = true
        fragNavController.fragNavLogger = object : FragNavLogger {
            override fun error(message: String, throwable: Throwable) {
                Log.e(TAG, message, throwable)
            }
        }
        fragNavController.fragmentHideStrategy = 1
        // When back navigation returns to an earlier tab, the strategy calls back here; selecting
        // the menu item keeps the highlighted item in step, and the listener then performs the
        // switch.
        fragNavController.navigationStrategy = UniqueTabHistoryStrategy(object : FragNavSwitchController {
            override fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions?) {
                if (index == Tab.HOME.value) {
                    bottomNavigation.selectedItemId = R.id.navigation_home
                } else if (index == Tab.SECTIONS.value) {
                    bottomNavigation.selectedItemId = R.id.navigation_sections
                } else if (index == Tab.FAVORITES.value) {
                    bottomNavigation.selectedItemId = R.id.navigation_favorites
                } else if (index == Tab.ACCOUNT.value) {
                    bottomNavigation.selectedItemId = R.id.navigation_account
                } else if (index == Tab.CART.value) {
                    bottomNavigation.selectedItemId = R.id.navigation_cart
                }
            }
        })

        // With a saved bundle the controller restores its own stacks; otherwise it starts on HOME.
        fragNavController.initialize(Tab.HOME.value, savedInstanceState)
        if (savedInstanceState == null) {
            // Only on a fresh start: this fires the listener, so the first HOME screen event is
            // sent.
            bottomNavigation.selectedItemId = R.id.navigation_home
        }

        // Flushes the restore transactions so the restored fragments are in the fragment manager
        // before it is searched below.
        fragNavController.executePendingTransactions()
        if (savedInstanceState != null) {
            supportFragmentManager.fragments.filterIsInstance<AccountFragment>().firstOrNull()?.let { accountFragment = it }
        }

        // The first child of the BottomNavigationView is taken to be its menu view, which
        // CustomBadgeViews needs in order to place badges.
        val menuView = bottomNavigation.getChildAt(0) as BottomNavigationMenuView
        customBadgeViews = CustomBadgeViews(this, menuView)

    }

    /**
     * The account badge sums two sources: for example 2 unread chat messages and 3 ticket messages
     * give 5.
     */
    override fun updateBadgeViews() {
        super.updateBadgeViews()
        customBadgeViews.setBadge(preferencesHelper.cartNumItems, Tab.CART.value)
        customBadgeViews.setBadge(preferencesHelper.numFavourites, Tab.FAVORITES.value)
        val messagesChat = getMessagesChat(this)
        customBadgeViews.setBadge(messagesChat + preferencesHelper.ticketsMessages, Tab.ACCOUNT.value)
    }

    /**
     * Returning true highlights the tapped item; returning false leaves the previous item
     * selected, as is done for cart and for account while logged out.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        val view: String
        when (item.itemId) {
            R.id.navigation_home -> {
                fragNavController.switchTab(Tab.HOME.value)
                view = "Home View"
            }
            R.id.navigation_sections -> {
                fragNavController.switchTab(Tab.SECTIONS.value)
                view = "Section View"
            }
            R.id.navigation_favorites -> {
                fragNavController.switchTab(Tab.FAVORITES.value)
                view = "Favorites View"
            }
            R.id.navigation_cart -> {
                val cartActivity = Intent(this@MainBottomNavigation, CartActivity::class.java)
                startActivity(cartActivity)
                this@MainBottomNavigation.overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
                // Returns before the screen event, so no event is sent for the cart.
                return@OnNavigationItemSelectedListener false
            }
            R.id.navigation_account -> {
                if (!preferencesHelper.isLogged) {
                    val loginActivity = Intent(this@MainBottomNavigation, LoginActivity::class.java)
                    // Login is started for a result, and a RESULT_OK in onActivityResult restarts
                    // the activity into the logged-in state.
                    startActivityForResult(loginActivity, ActivityResult.LOGIN.value)
                    this@MainBottomNavigation.overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
                    return@OnNavigationItemSelectedListener false
                }
                fragNavController.switchTab(Tab.ACCOUNT.value)
                view = "Account View"
            }
            else -> throw Error("Selected Tab doesn't exist")
        }
        // Runs only for items that actually switched tabs.
        Utils.pushOpenScreenEvent(this.application as SymerixApp, view)
        true
    }

    // --- Zendesk
    private val chatItemsObserver = object : ChatItemsObserver(this) {
        override fun updateChatItems(chatItems: TreeMap<String, RowItem<*>>) {
            // Counts messages only while the account fragment's chat is not active, and skips an
            // empty map.
            if (!accountFragment.chatActive && chatItems.size > 0) {

                // TreeMap.lastEntry is the entry with the highest key, so only the newest chat row
                // is checked.
                val (_, value) = chatItems.lastEntry()
                if (value!!.type == RowItem.Type.AGENT_MESSAGE) {
                    incrementMessageChat(this@MainBottomNavigation)
                    // The badge, fragment and toast work is posted to the main thread, whatever
                    // thread delivers the callback.
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            updateBadgeViews()
                            accountFragment.reloadMessagesChat()
                            val messagesChat = getMessagesChat(this@MainBottomNavigation)
                            // The count was just incremented, so a value of 1 means this is the
                            // first unread message, and the toast shows once rather than for every
                            // later message.
                            if (messagesChat == 1) {
                                Toasty.warning(this@MainBottomNavigation, resources.getString(R.string.new_message_chat), Toast.LENGTH_LONG, false).show()
                            }
                        }
                    })
                }
            }

        }
    }

    /**
     * Removes the observer and receiver registered in onCreate, so neither calls into this
     * activity after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        ZopimChatApi.getDataSource().deleteChatLogObserver(chatItemsObserver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Badge counts can change while another screen such as the cart is open, so they are
        // reread each time the activity resumes.
        updateBadgeViews()
        prepareCheckNewTicket()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ActivityResult.LOGIN.value && resultCode == Activity.RESULT_OK) {
            // A successful login restarts the activity; the other request-code checks below cannot
            // match LOGIN's value, so only this branch runs.
            restartActivity()
        }
        if (requestCode == ActivityResult.GALLERY_PICTURE.value || requestCode == ActivityResult.CAMERA_REQUEST.value) {
            if (resultCode == Activity.RESULT_OK) {
                // find turns the request code back into its constant, for example 2 becomes
                // CAMERA_REQUEST.
                accountFragment.setDataPicture(ActivityResult.find(requestCode), data)
            }
        }
        if (requestCode == ActivityResult.CHANGE_COUNTRY.value && resultCode == Activity.RESULT_OK) {
            restartActivity()
        }
    }

    /**
     * A null intent or an unknown action matches neither branch and does nothing.
     */
    private val broadCastReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            when (intent?.action) {
                BROADCAST_TICKET -> {
                    updateBadgeViews()
                    accountFragment.reloadTickets()
                }
                CHANGE_GEOZONE -> restartActivity()
            }
        }
    }
}
