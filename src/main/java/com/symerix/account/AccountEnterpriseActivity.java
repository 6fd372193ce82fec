/*
 * Shows a two-entry account menu, contact and company information, as a list that opens the
 * matching screen when tapped. onCreate inflates the layout, sets up the toolbar with an up button
 * and finds the list view. onResume then builds the options and adapter, so the list view is
 * always found before setAccountOptions uses it. Back and the toolbar home button both finish with
 * the reverse animation, and the cart and chat menu items are hidden.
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
import com.symerix.company.CompanyActivity;
import com.symerix.company.contact.ContactActivity;
import com.symerix.preferences.PreferencesHelper;

import java.util.ArrayList;

/**
 * Account options activity
 */

public class AccountEnterpriseActivity extends BaseSymerixActivity {

    private ListView lvOptions;

    private AccountAdapter adapter;
    private ArrayList<AccountOption> options;
    private PreferencesHelper preferences;
    private ActionBar mActionBar;

    /**
     * Builds a new option list and adapter on every call; the order of the adds below is the
     * position the click handler switches on.
     */
    private void setAccountOptions() {

        options = new ArrayList<>();

        options.add(new AccountOption(getString(R.string.account_option_contact), R.drawable.ic_boletin_list));
        options.add(new AccountOption(getString(R.string.account_option_information), R.drawable.ic_tickets_list));

        adapter = new AccountAdapter(this, options);
        lvOptions.setAdapter(adapter);

        lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Position 0 is the contact entry and 1 the company entry, following the add order
                // above; any other position does nothing.
                switch (position) {

                    case 0: {

                        Intent intent = new Intent().setClass(AccountEnterpriseActivity.this, ContactActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in_horiz,
                                R.anim.fade_out_horiz);

                        break;
                    }
                    case 1: {

                        Intent intent = new Intent().setClass(AccountEnterpriseActivity.this, CompanyActivity.class);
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
     * Closes with the inverse of the fade used when child screens open.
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
        // has to come first.
        setSupportActionBar(toolbar);

        mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);

        mActionBar.setTitle(getString(R.string.account_option_company));

        lvOptions = findViewById(com.symerix.app.R.id.lv_account_options);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow acts like back, and the event is still passed to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        // findItem returns null when the menu has no such item, so this relies on the superclass
        // menu containing both items.
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_chat).setVisible(false);

        return true;
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Done here rather than in onCreate, so the list is rebuilt each time the screen returns
        // to the foreground.
        setAccountOptions();

    }

}
