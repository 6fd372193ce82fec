// Stand-in for FragNav 3.x (com.ncapdevi:frag-nav is not served); written from the app's calls.
// Keeps one stack of fragments per tab in the container. Only the current tab's top fragment shows; the others are
// detached, or hidden when fragmentHideStrategy is 1. Transactions run at once, so listeners see attached fragments.
package com.ncapdevi.fragnav

import android.os.Bundle
import androidx.annotation.AnimRes
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy

class FragNavController(private val fragmentManager: FragmentManager, @IdRes private val containerId: Int) {

    interface RootFragmentListener {
        val numberOfRootFragments: Int
        fun getRootFragment(index: Int): Fragment
    }

    interface TransactionListener {
        fun onTabTransaction(fragment: Fragment?, index: Int)
        fun onFragmentTransaction(fragment: Fragment?, transactionType: TransactionType)
    }

    enum class TransactionType { PUSH, POP }

    var transactionListener: TransactionListener? = null
    var rootFragmentListener: RootFragmentListener? = null
    var createEager = false
    var fragNavLogger: FragNavLogger? = null
    /**
     * Only HIDE (1) hides here and every other value detaches, while FragNav also has REMOVE and
     * DETACH_ON_NAVIGATE_HIDE_ON_SWITCH, all public on its companion, where this stub keeps DETACH
     * and HIDE private.
     */
    var fragmentHideStrategy = DETACH
    var navigationStrategy: UniqueTabHistoryStrategy? = null

    private val stacks = mutableListOf<MutableList<Fragment>>()
    private var currentIndex = -1
    private var tagCount = 0

    private val currentFrag: Fragment? get() = stacks.getOrNull(currentIndex)?.lastOrNull()

    val isRootFragment: Boolean get() = (stacks.getOrNull(currentIndex)?.size ?: 0) <= 1

    fun initialize(index: Int, savedInstanceState: Bundle?) {
        val count = checkNotNull(rootFragmentListener) { "rootFragmentListener must be set" }.numberOfRootFragments
        if (savedInstanceState == null || !restore(savedInstanceState, count)) {
            stacks.clear()
            repeat(count) { stacks.add(mutableListOf()) }
            currentIndex = index
            val transaction = fragmentManager.beginTransaction()
            for (i in 0 until count) {
                if (!createEager && i != index) continue
                val root = addRoot(transaction, i)
                if (i != index) transaction.conceal(root)
            }
            commit(transaction)
            navigationStrategy?.onTabSwitched(index)
        }
        transactionListener?.onTabTransaction(currentFrag, currentIndex)
    }

    fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions? = null) {
        // A tab that does not exist throws IllegalArgumentException here, while FragNav throws
        // IndexOutOfBoundsException.
        require(index in stacks.indices) { "No tab at index $index" }
        if (index == currentIndex) return
        val transaction = begin(transactionOptions)
        currentFrag?.let { transaction.conceal(it) }
        currentIndex = index
        val top = stacks[index].lastOrNull()
        if (top != null) transaction.reveal(top) else addRoot(transaction, index)
        commit(transaction)
        navigationStrategy?.onTabSwitched(index)
        transactionListener?.onTabTransaction(currentFrag, index)
    }

    fun pushFragment(fragment: Fragment?, transactionOptions: FragNavTransactionOptions? = null) {
        if (fragment == null || currentIndex !in stacks.indices) return
        val transaction = begin(transactionOptions)
        currentFrag?.let { transaction.conceal(it) }
        transaction.add(containerId, fragment, newTag(fragment))
        stacks[currentIndex].add(fragment)
        commit(transaction)
        transactionListener?.onFragmentTransaction(fragment, TransactionType.PUSH)
    }

    /** Pops the current tab's top fragment; at a tab's root, goes back to the previous tab if the history has one. */
    fun popFragment(transactionOptions: FragNavTransactionOptions? = null): Boolean {
        val stack = stacks.getOrNull(currentIndex) ?: return false
        if (stack.size <= 1) return navigationStrategy?.popTab(currentIndex) ?: false
        val transaction = begin(transactionOptions)
        transaction.remove(stack.removeAt(stack.lastIndex))
        transaction.reveal(stack.last())
        commit(transaction)
        transactionListener?.onFragmentTransaction(stack.last(), TransactionType.POP)
        return true
    }

    fun executePendingTransactions() {
        try {
            fragmentManager.executePendingTransactions()
        } catch (e: IllegalStateException) {
            fragNavLogger?.error("Unable to execute pending transactions", e)
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_INDEX, currentIndex)
        outState.putInt(KEY_TAG_COUNT, tagCount)
        stacks.forEachIndexed { i, stack -> outState.putStringArrayList(KEY_STACK + i, stack.mapTo(ArrayList()) { it.tag }) }
        navigationStrategy?.let { outState.putIntegerArrayList(KEY_HISTORY, ArrayList(it.history)) }
    }

    private fun restore(state: Bundle, count: Int): Boolean {
        if (!state.containsKey(KEY_INDEX)) return false
        val restored = try {
            (0 until count).map { i ->
                val tags = state.getStringArrayList(KEY_STACK + i) ?: throw IllegalStateException("No saved stack for tab $i")
                tags.mapTo(mutableListOf()) { fragmentManager.findFragmentByTag(it) ?: throw IllegalStateException("No fragment tagged $it") }
            }
        } catch (e: IllegalStateException) {
            fragNavLogger?.error("Could not restore the tab stacks", e)
            return false
        }
        stacks.clear()
        stacks.addAll(restored)
        currentIndex = state.getInt(KEY_INDEX)
        tagCount = state.getInt(KEY_TAG_COUNT)
        state.getIntegerArrayList(KEY_HISTORY)?.let { navigationStrategy?.history?.apply { clear(); addAll(it) } }
        return true
    }

    private fun addRoot(transaction: FragmentTransaction, index: Int): Fragment {
        val root = rootFragmentListener!!.getRootFragment(index)
        transaction.add(containerId, root, newTag(root))
        stacks[index].add(root)
        return root
    }

    private fun newTag(fragment: Fragment) = fragment.javaClass.name + ++tagCount

    private fun begin(options: FragNavTransactionOptions?) = fragmentManager.beginTransaction().apply {
        options?.run { setCustomAnimations(enterAnimation, exitAnimation, popEnterAnimation, popExitAnimation) }
    }

    private fun commit(transaction: FragmentTransaction) {
        transaction.commit()
        executePendingTransactions()
    }

    private fun FragmentTransaction.conceal(fragment: Fragment) {
        if (fragmentHideStrategy == HIDE) hide(fragment) else detach(fragment)
    }

    private fun FragmentTransaction.reveal(fragment: Fragment) {
        if (fragmentHideStrategy == HIDE) show(fragment) else attach(fragment)
    }

    private companion object {
        const val DETACH = 0
        const val HIDE = 1
        const val KEY_INDEX = "fragnav.index"
        const val KEY_TAG_COUNT = "fragnav.tagCount"
        const val KEY_STACK = "fragnav.stack."
        const val KEY_HISTORY = "fragnav.history"
    }
}

interface FragNavLogger {
    fun error(message: String, throwable: Throwable)
}

interface FragNavSwitchController {
    fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions?)
}

class FragNavTransactionOptions private constructor(
    @AnimRes val enterAnimation: Int,
    @AnimRes val exitAnimation: Int,
    @AnimRes val popEnterAnimation: Int,
    @AnimRes val popExitAnimation: Int
) {
    class Builder {
        private var enter = 0
        private var exit = 0
        private var popEnter = 0
        private var popExit = 0

        fun customAnimations(@AnimRes enter: Int, @AnimRes exit: Int, @AnimRes popEnter: Int, @AnimRes popExit: Int) = apply {
            this.enter = enter
            this.exit = exit
            this.popEnter = popEnter
            this.popExit = popExit
        }

        fun build() = FragNavTransactionOptions(enter, exit, popEnter, popExit)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
