/*
 * Shows the customer's saved addresses on two tabbed pages, shipping and invoice, and reloads the
 * shipping list from the server each time the activity resumes. onResume replaces the progress
 * dialog and calls loadAddresses, which queues a tagged GET. successListener passes the returned
 * address_books array to showResponse, which rebuilds the list with default entries first, and
 * updateAddressesView then switches between the pager and an empty-state alert and records
 * numberOfAddresses. The "new" text view's click handler reads the current page and
 * numberOfAddresses to open the editor, show the limit message, or hand off to the invoice
 * fragment.
 */
package com.symerix.account.ntaddresses;

import com.symerix.config.ApiConfig;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.symerix.account.addresses.Address;
import com.symerix.account.addresses.AddressListFragment;
import com.symerix.account.invoices.InvoicesAddressesFragment;
import com.symerix.utils.tabs.CustomViewPager;
import com.symerix.utils.tabs.SlidingTabLayout;
import com.symerix.version2.address.navigation.AddressNavigation;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NTAddressesActivity extends BaseSymerixActivity {
    private ActionBar mActionBar;

    private TextView tvAlert;
    private TextView tvNewEdit;

    private SlidingTabLayout mSlidingTabLayout;
    private CustomViewPager mViewPager;

    private NTAddressesPagerAdapter pagerAdapter;
    private InvoicesAddressesFragment invoicesAddressListFragment;
    private AddressListFragment addressListFragment;

    private ProgressDialog mDialog;

    //Creates a arraylist to save all the addresses
    private ArrayList<Address> addresses;
    /**
     * Only the click handler on tvNewEdit compares against this cap; nothing else here limits how
     * many addresses the list may hold.
     */
    private final int MAX_NUMBER_OF_ADDRESSES = 3;
    /**
     * Stays -1 until a list has loaded. updateAddressesView sets it to the list size, or to 0
     * when the list is empty.
     */
    private int numberOfAddresses = -1;

    @Override
    public void onBackPressed() {
        // Back uses the same reverse horizontal fade as the home button and the dialog's cancel
        // listener, so all three exits look alike.
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ntaddresses);

        // toolbar is assigned but not declared in this class, so it is a field of the base
        // activity.
        toolbar = (Toolbar)findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        // Enabling home/up makes the toolbar arrow deliver android.R.id.home to
        // onOptionsItemSelected, where it finishes the activity.
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getString(R.string.address_subtitle));

        //Instances the "no address" textview and the one corresponding to add addresses
        tvAlert = findViewById(R.id.tv_ntaddress_alert);
        tvNewEdit = findViewById(R.id.tv_ntaddress_new);
        tvNewEdit.setText(getString(R.string.address_add_new));
        tvNewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tab 0 opens the shipping editor, tab 1 creates an invoice address.
                if (mViewPager.getCurrentItem() == 0) {

                    // With MAX_NUMBER_OF_ADDRESSES at 3, counts up to 2 (-1 while none is loaded) open the editor and a count
                    // of 3 shows the limit message, so a fourth address cannot be added here.
                    if(numberOfAddresses < MAX_NUMBER_OF_ADDRESSES) {
                        AddressNavigation.INSTANCE.goEditorAddress(null, false, NTAddressesActivity.this, 1);
                    } else {
                        Toast.makeText(NTAddressesActivity.this, getString(R.string.address_max_error), Toast.LENGTH_SHORT).show();
                    }

                } else { invoicesAddressListFragment.createNewInvoiceAddress(); }

            }
        });

        // The activity keeps these exact instances and calls them directly (setAddresses,
        // createNewInvoiceAddress), so the adapter is given them rather than creating its own. On
        // recreation the pager reuses the pages that the fragment manager restored, so those are the
        // instances kept.
        invoicesAddressListFragment = (InvoicesAddressesFragment) pagerPage(R.id.ntaddresses_viewpager, 1);
        if (invoicesAddressListFragment == null) {
            invoicesAddressListFragment = InvoicesAddressesFragment.newInstance(false);
        }
        addressListFragment = (AddressListFragment) pagerPage(R.id.ntaddresses_viewpager, 0);
        if (addressListFragment == null) {
            addressListFragment = new AddressListFragment();
        }

        // The adapter keeps references to these two fragments and returns them from getItem
        // instead of building new pages.
        pagerAdapter = new NTAddressesPagerAdapter(this, getSupportFragmentManager(), addressListFragment, invoicesAddressListFragment);
        mViewPager = findViewById(R.id.ntaddresses_viewpager);
        mViewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 10 keeps both attached, so the shipping fragment stays
        // alive for setAddresses while the invoice tab is showing.
        mViewPager.setOffscreenPageLimit(10);

        mSlidingTabLayout = findViewById(R.id.ntaddresses_sliding_tabs);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setSelectedTextColor(getResources().getColor(R.color.Pink1));
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.Pink5);
            }
        });
        mSlidingTabLayout.setViewPager(mViewPager);

        // Every callback is empty; page changes trigger nothing, and the click handler reads
        // getCurrentItem only when it needs to.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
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
        int id = item.getItemId();

        if (id == android.R.id.home) {
            this.finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem returns null when no item has the id, so both items must be present in the menu
        // built by the base class's onCreateOptionsMenu.
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_chat).setVisible(false);
        return true;
    }

    @Override
    protected void onResume(){

        super.onResume();

        // A dialog left over from an earlier resume is dismissed before its reference is
        // overwritten, otherwise it would stay on screen with nothing left to close it.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.address_loading));
        mDialog.setCancelable(true);
        // Cancelling, for example with the back key while loading, finishes the activity instead
        // of leaving an unfilled screen behind.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                NTAddressesActivity.this.finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
            }
        });
        mDialog.show();
        // Loading runs on every resume, so returning from the address editor shows the list again
        // as the server now has it.
        loadAddresses();

    }

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Each call replaces the list rather than appending, and a non-object array element makes
     * getJSONObject throw, which ends in successListener's catch.
     */
    private void showResponse(JSONArray addressesJSONArray) throws Exception{

        //Creates an array to store the addresses JSON array
        addresses = new ArrayList<Address>();

        //Loops over the JSON array to create several address objects
        for(int i = 0; i < addressesJSONArray.length(); i++ ) {
            Address address = Address.generateAddress(addressesJSONArray.getJSONObject(i));
            // Default entries are inserted at the front. Example: [A, B (default), C] becomes [A],
            // then [B, A], then [B, A, C]; if two entries are default, the later one ends up
            // first.
            if(address.isDefaultAddressBook()) {
                addresses.add(0, address);
            }
            else {
                addresses.add(address);
            }
        }
        updateAddressesView();

    }

    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            try {

                // optJSONObject returns null when "result" is missing, so optBoolean throws a
                // NullPointerException and the catch shows the unexpected-error toast.
                if (response.optJSONObject("result").optBoolean("error")) {
                    showError(response.optJSONObject("result").optString("description"));
                    // An empty array sends a server-reported error through the empty path: the
                    // alert is shown and numberOfAddresses becomes 0.
                    showResponse(new JSONArray());
                } else {
                    // If address_books is absent, optJSONArray yields null and length() in
                    // showResponse throws, which also lands in the catch.
                    JSONArray jsonArray = response.optJSONObject("response").optJSONArray("address_books");
                    showResponse(jsonArray);
                }

            } catch (Exception ex) {

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                showError(getString(R.string.comm_unexpected_error));
            }
        }
    };

    //Manage error
    private final Response.ErrorListener errorListener = new Response.ErrorListener(){

        @Override
        public void onErrorResponse(VolleyError error) {

            // On a network or HTTP failure the view and numberOfAddresses are left as they were,
            // so on a first load the count stays -1 and the add button still opens the editor.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            showError(getString(R.string.comm_generic_error));
        }
    };

    void loadAddresses() {

        // Cancelling requests tagged "loadAddresses" before queuing a new one keeps a quick series
        // of resumes from delivering more than one response.
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll("loadAddresses");

        JsonObjectRequest addressRequest = new JsonObjectRequest(this, Request.Method.GET, ApiConfig.API_URL + "wscustomer/addresses", null, null, successListener, errorListener);

        addressRequest.setTag("loadAddresses");
        VolleySingleton.getInstance(this).getRequestQueue().add(addressRequest);

    }

    /**
     * With a non-empty list, the tabs are shown and the list is passed to the shipping fragment.
     * With a null or empty list, only the alert is visible and numberOfAddresses is set to 0.
     */
    void updateAddressesView() {

        // addresses is assigned in showResponse right before each call, and an empty array still
        // gives a non-null list, so the size test decides which branch runs.
        if(addresses != null && addresses.size() > 0){

            tvAlert.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            mSlidingTabLayout.setVisibility(View.VISIBLE);

            // Only the shipping fragment receives the loaded list; the invoice fragment is given
            // nothing here.
            addressListFragment.setAddresses(addresses);
            numberOfAddresses = addresses.size();
        }

        else{
            tvAlert.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            mSlidingTabLayout.setVisibility(View.GONE);
            numberOfAddresses = 0;

            // The alert text is the warning-sign character followed by the empty-list message.
            tvAlert.setText("\u26A0 " + getString(R.string.address_empty));

        }

    }

}
