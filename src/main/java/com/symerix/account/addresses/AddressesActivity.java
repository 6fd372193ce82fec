/*
 * Shows the user's addresses in two tabs, the default address and the full list, loaded from the
 * server each time the screen resumes. onResume shows a cancelable progress dialog and calls
 * loadAddresses. The Volley success listener then parses the reply in showResponse, and
 * updateAddressViews pushes the data into both fragments or shows an empty-state alert. A single
 * button, tvNewEdit, acts as "edit" on the first tab when addresses exist, and otherwise as "add
 * new", capped at MAX_NUMBER_OF_ADDRESSES. numberOfAddresses connects loading to that button: it
 * stays -1 until a reply has been handled.
 */
package com.symerix.account.addresses;

import com.symerix.config.ApiConfig;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.utils.tabs.CustomViewPager;
import com.symerix.utils.tabs.SlidingTabLayout;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressesActivity extends BaseSymerixActivity {

    private ActionBar mActionBar;
    /**
     * Replaced on every onResume. Both listeners dismiss it when a reply or failure arrives.
     */
    private ProgressDialog mDialog;

    private TextView tvAlert;
    private TextView tvNewEdit;

    private CustomViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private AddressesPagerAdapter pagerAdapter;
    private AddressDetailFragment addressDetailFragment;
    private AddressListFragment addressListFragment;

    private ArrayList<Address> addresses;
    /**
     * Index of the last address flagged as default, or 0 when none is flagged. With flags on items
     * 1 and 2 it ends as 2. The detail tab and the edit action both use it.
     */
    private int defaultPos;

    /**
     * Adding is allowed only while fewer than this many addresses are loaded.
     */
    private final int MAX_NUMBER_OF_ADDRESSES = 3;
    /**
     * -1 means no list has been loaded yet. While it is -1, the add action does nothing.
     */
    private int numberOfAddresses = -1;

    /**
     * A reply with result.error set shows its description and then resets the views to the empty
     * state. Otherwise the array at response.address_books is shown. A missing "result" or
     * "response" object makes optJSONObject return null, and the resulting exception is caught
     * below and reported as an unexpected error.
     */
    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            try {
                if (response.optJSONObject("result").optBoolean("error")) {
                    showError(response.optJSONObject("result").optString("description"));
                    showResponse(new JSONArray());
                } else {
                    JSONArray addressesHistory = response.optJSONObject("response")
                            .optJSONArray("address_books");
                    showResponse(addressesHistory);
                }
            } catch (Exception e) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                showError(getString(R.string.comm_unexpected_error));
            }
        }
    };
    /**
     * On a network or HTTP failure only a toast is shown. The views and numberOfAddresses keep
     * their previous values, so after a failed first load the add action still does nothing.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            showError(getString(R.string.comm_generic_error));
        }
    };

    public AddressesActivity(){
    }

    private void showError(String error){
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds the list from scratch on every reply. get(i) is valid because item i has just been
     * added. A non-object element or a parse failure throws out to the success listener's catch.
     */
    private void showResponse(JSONArray response) throws Exception {
        this.addresses = new ArrayList<Address>();
        this.defaultPos = 0;
        for(int i=0; i<response.length(); i++){
            JSONObject addressJson = response.getJSONObject(i);
            this.addresses.add(Address.generateAddress(addressJson));

            if(this.addresses.get(i).isDefaultAddressBook()){
                this.defaultPos = i;
            }
        }

        this.updateAddressViews();
    }

    /**
     * Any earlier request with the same tag still in the queue is cancelled first, so only the
     * latest load reaches the listeners.
     */
    void loadAddresses(){
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll("loadAddresses");

        final Request<JSONObject> request = new JsonObjectRequest(
            this,
            Request.Method.GET,
            ApiConfig.API_URL + "wscustomer/addresses",
            null,
            null,
            successListener,
            errorListener
        );
        request.setTag("loadAddresses");

        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Needs the views and fragments from onCreate. An empty or null list switches to the alert and
     * sets numberOfAddresses to 0, which lets "add new" work.
     */
    void updateAddressViews(){
        if(this.addresses != null && this.addresses.size() > 0) {
            tvAlert.setVisibility(View.GONE);

            mViewPager.setVisibility(View.VISIBLE);
            mSlidingTabLayout.setVisibility(View.VISIBLE);

            addressDetailFragment.setAddress(this.addresses.get(this.defaultPos));
            addressListFragment.setAddresses(this.addresses);

            this.numberOfAddresses = this.addresses.size();
            // The label follows the tab already selected: "edit" only on tab 0.
            tvNewEdit.setText(getString(mViewPager.getCurrentItem() == 0 ? R.string.address_edit : R.string.address_add_new));
        } else {
            tvNewEdit.setText(getString(R.string.address_add_new));

            tvAlert.setVisibility(View.VISIBLE);

            mViewPager.setVisibility(View.GONE);
            mSlidingTabLayout.setVisibility(View.GONE);

            tvAlert.setText("\u26a0 "+getString(R.string.address_empty));

            this.numberOfAddresses = 0;
        }
    }

    @Override
    public void onBackPressed(){
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addresses);

        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);

        mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getString(R.string.address_subtitle));

        tvAlert = (TextView) findViewById(R.id.tv_address_alert);

        tvNewEdit = (TextView) findViewById(R.id.tv_address_new_edit);
        // This label is provisional. updateAddressViews and onPageSelected set the right one once
        // data or a tab change arrives.
        tvNewEdit.setText(getString(R.string.address_edit));
        tvNewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit path opens the editor in update mode with the default address. It needs
                // at least one address, since defaultPos indexes the list.
                if(mViewPager.getCurrentItem() == 0 && addresses != null && addresses.size() > 0) {
                    Intent intent = new Intent().setClass(AddressesActivity.this, AddressEditorActivity.class);
                    intent.putExtra("address", (Serializable) addresses.get(defaultPos));
                    intent.putExtra("mode", AddressEditorActivity.MODE_UPDATE);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
                } else {
                    // With 3 loaded addresses, 3 < MAX_NUMBER_OF_ADDRESSES fails, so a toast is
                    // shown instead of opening the editor.
                    if(numberOfAddresses < 0){
                        // NO HACER NADA
                    } else if (numberOfAddresses < MAX_NUMBER_OF_ADDRESSES) {
                        Intent intent = new Intent().setClass(AddressesActivity.this, AddressEditorActivity.class);
                        intent.putExtra("mode", AddressEditorActivity.MODE_CREATE);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
                    } else {
                        Toast.makeText(AddressesActivity.this, getString(R.string.address_max_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The pager adapter returns these exact instances, and updateAddressViews calls setters on
        // them directly. On recreation the pager reuses the pages that the fragment manager restored,
        // so those are the instances kept.
        addressDetailFragment = (AddressDetailFragment) pagerPage(R.id.addresses_viewpager, 0);
        // A new detail fragment is made only when the pager had none to restore.
        if (addressDetailFragment == null) {
            addressDetailFragment = AddressDetailFragment.newInstance(null, true);
        }
        addressListFragment = (AddressListFragment) pagerPage(R.id.addresses_viewpager, 1);
        if (addressListFragment == null) {
            addressListFragment = new AddressListFragment();
        }

        pagerAdapter = new AddressesPagerAdapter(this, getSupportFragmentManager(), addressDetailFragment, addressListFragment);
        mViewPager = (CustomViewPager) findViewById(R.id.addresses_viewpager);
        mViewPager.setAdapter(pagerAdapter);
        // With only two pages, this limit keeps both fragments created, so both have views when
        // updateAddressViews calls their setters.
        mViewPager.setOffscreenPageLimit(10);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.addresses_sliding_tabs);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setSelectedTextColor(getResources().getColor(R.color.Pink1));
        // Every tab gets the same indicator color.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.Pink5);
            }
        });
        mSlidingTabLayout.setViewPager(mViewPager);
        // Keeps the button label in step with the tab: "edit" only on tab 0 with addresses loaded.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(position == 0 && addresses != null && addresses.size() > 0) {
                    tvNewEdit.setText(getString(R.string.address_edit));
                } else {
                    tvNewEdit.setText(getString(R.string.address_add_new));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // This screen hides the cart and chat actions.
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_chat).setVisible(false);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any dialog left from an earlier resume is closed before it is replaced, so only one
        // shows at a time.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.address_loading));
        mDialog.setCancelable(true);
        // Cancelling the loading dialog, for example with back, leaves the screen instead of
        // staying without data.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
            }
        });
        mDialog.show();

        // Loading on every resume means changes made in the editor show up after returning.
        this.loadAddresses();
    }
}
