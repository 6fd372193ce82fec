/*
 * Builds the fixed list of account menu options and refreshes the counts of its chat and tickets
 * entries. The constructor fills the list once, in display order, and reads the titles from string
 * resources. Only CHAT and TICKETS get a starting count; the rest keep 0, which the adapter hides.
 * The reload methods change number in place on the same AccountOption objects, so an adapter
 * holding this list shows the new value once action triggers a redraw.
 */
package com.symerix.version2.account.index.viewModel

import android.app.Activity

import com.symerix.R
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.account.index.model.AccountOption
import com.symerix.version2.account.index.model.IdAccountOption
import com.symerix.version2.getMessagesChat

class AccountOptionVM(activity: Activity) {
    /**
     * Typed as a read-only List but backed by an ArrayList, which init casts in order to add
     * entries. Callers cannot add entries through this type.
     */
    val list : List<AccountOption> = ArrayList()

    init {

        val resources = activity.resources
        var prefs = PreferencesHelper(activity);
        (list as ArrayList<AccountOption>).add(AccountOption(IdAccountOption.CHAT, resources.getString(R.string.account_option_chat), R.drawable.ic_action_chat, getMessagesChat(activity)))
        (list as ArrayList<AccountOption>).add(AccountOption(IdAccountOption.REFERRALS, resources.getString(R.string.account_option_my_referrals), R.drawable.ic_usuario_list))
        (list as ArrayList<AccountOption>).add(AccountOption(IdAccountOption.VIPCARD, resources.getString(R.string.account_option_vipcard), R.drawable.ic_tarjeta_vip_list))
        (list as ArrayList<AccountOption>).add(AccountOption(IdAccountOption.ORDERS, resources.getString(R.string.account_option_orders), R.drawable.ic_pedidos_list))
        (list as ArrayList<AccountOption>).add(AccountOption(IdAccountOption.REVIEWS, resources.getString(R.string.account_option_reviews), R.drawable.ic_valoraciones_list))
        (list as ArrayList<AccountOption>).add(AccountOption(IdAccountOption.TICKETS, resources.getString(R.string.account_option_tickets), R.drawable.ic_tickets_list, prefs.getTicketsMessages()))
        (list as ArrayList<AccountOption>).add(AccountOption(IdAccountOption.SETTINGS, resources.getString(R.string.account_option_settings), R.drawable.ic_settings))
        (list as ArrayList<AccountOption>).add(AccountOption(IdAccountOption.COUNTRY, resources.getString(R.string.account_option_country), R.drawable.ic_direcciones_list))
        (list as ArrayList<AccountOption>).add(AccountOption(IdAccountOption.COMPANY, resources.getString(R.string.account_option_company), R.drawable.ic_referidos_list))
        (list as ArrayList<AccountOption>).add(AccountOption(IdAccountOption.ALERTS, resources.getString(R.string.account_option_alerts), R.drawable.ic_new_alert))
    }

    /**
     * Finds the CHAT entry and stores getMessagesChat's current value in it. action runs only when
     * the entry is found, and init always adds one.
     */
    fun reloadMessagesChat(activity: Activity, action: () -> Unit) {
        var item = list.firstOrNull { item -> item.id== IdAccountOption.CHAT }
        item?.let {
            it.number = getMessagesChat(activity)
            action()
        }
    }

    /**
     * Works like reloadMessagesChat but for TICKETS, and reads the count through a new
     * PreferencesHelper.
     */
    fun reloadTickets(activity: Activity, action: () -> Unit) {
        var item = list.firstOrNull { item -> item.id== IdAccountOption.TICKETS }
        item?.let {
            var prefs = PreferencesHelper(activity);
            it.number = prefs.getTicketsMessages()
            action()
        }
    }


}
