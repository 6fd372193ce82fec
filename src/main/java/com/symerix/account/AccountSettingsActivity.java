/*
 * Shows the account settings menu with four entries, access, addresses, payment cards and
 * communication, each opening its own screen when tapped. It shares the activity_account layout
 * and AccountAdapter with the enterprise account screen. onCreate sets up the toolbar and finds
 * the list view, and onResume fills it, so the view is found before any option is added. Back and
 * home both finish with the reverse animation, and the cart and chat menu items are hidden.
 */
package com.symerix.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.account.access.AccessActivity;
import com.symerix.account.ntaddresses.NTAddressesActivity;
import com.symerix.account.paytpvcards.CardListActivity;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.version2.account.communication.CommunicationActivity;

import java.util.ArrayList;

/**
 * Account options activity
 */

public class AccountSettingsActivity extends BaseSymerixActivity {

    private ListView lvOptions;

    private AccountAdapter adapter;
    private ArrayList<AccountOption> options;
    private PreferencesHelper preferences;
    private ActionBar mActionBar;

    /**
     * Creates a new list and adapter on every call. Positions 0 to 3 in the click handler follow
     * this add order, so inserting or reordering an option means updating the switch too.
     */
    private void setAccountOptions() {

        options = new ArrayList<>();

        options.add(new AccountOption(getString(R.string.account_option_access), R.drawable.ic_usuario_list));
        options.add(new AccountOption(getString(R.string.account_option_addresses), R.drawable.ic_direcciones_list));

        options.add(new AccountOption(getString(R.string.account_option_cards), R.drawable.ic_credit_cards));

        options.add(new AccountOption(getString(R.string.account_option_communication_title), R.drawable.ic_alerts_config));

        adapter = new AccountAdapter(this, options);
        lvOptions.setAdapter(adapter);

        lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Each case starts its screen and then applies the forward fade; a position
                // without a case is ignored.
                switch (position) {

                    case 0: {

                        Intent intent = new Intent().setClass(AccountSettingsActivity.this, AccessActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in_horiz,
                                R.anim.fade_out_horiz);

                        break;
                    }
                    case 1: {

                        Intent intent = new Intent().setClass(AccountSettingsActivity.this, NTAddressesActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in_horiz,
                                R.anim.fade_out_horiz);

                        break;
                    }
                    case 2: {

                        Intent intent = new Intent().setClass(AccountSettingsActivity.this, CardListActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in_horiz,
                                R.anim.fade_out_horiz);

                        break;
                    }
                    case 3: {

                        Intent intent = new Intent().setClass(AccountSettingsActivity.this, CommunicationActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in_horiz,
                                R.anim.fade_out_horiz);

                        break;
                    }
                }

            }
        });

    }

    /**
     * Finishing with the inverse animation mirrors the forward transition used when child screens
     * open.
     */
    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account);

        preferences = new PreferencesHelper(this);

        // The toolbar field is inherited from BaseSymerixActivity
        toolbar = findViewById(com.symerix.app.R.id.app_bar);
        // getSupportActionBar below returns the action bar backed by this toolbar, so this call
        // comes first.
        setSupportActionBar(toolbar);

        mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);

        // The title comes from a string resource; the list itself is filled later, in onResume.
        mActionBar.setTitle(getString(R.string.account_option_settings_cap));

        lvOptions = findViewById(com.symerix.app.R.id.lv_account_options);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow acts like back, and the item is still passed on to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        // findItem returns null when the menu lacks an item, so both items are expected in the
        // menu the superclass builds; returning true keeps the menu displayed.
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_chat).setVisible(false);

        return true;
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Rebuilding here, not in onCreate, refreshes the list each time the screen comes back to
        // the foreground.
        setAccountOptions();

    }

}
