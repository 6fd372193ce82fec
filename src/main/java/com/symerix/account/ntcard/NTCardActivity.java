/*
 * Shows the customer's gift-points history and card-euro history as two tabbed lists, with both
 * balances and the card number above them. onCreate builds both ListViews, shows a cancellable
 * progress dialog and queues two independent GET requests. Each success listener fills its list,
 * sets its loaded flag and calls showData, which does nothing until both flags are true and then
 * fills the header and builds the pager, so the responses can arrive in either order. Tapping a
 * row that carries an order id opens OrderActivity, and an intent extra "tab" chooses the page
 * shown first.
 */
package com.symerix.account.ntcard;

import com.symerix.config.ApiConfig;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.account.orders.OrderActivity;
import com.symerix.account.points.PointsUpdate;
import com.symerix.account.points.PointsUpdateAdapter;
import com.symerix.account.vipcard.VipcardUpdate;
import com.symerix.account.vipcard.VipcardUpdateAdapter;
import com.symerix.utils.font.FontCache;
import com.symerix.utils.tabs.CustomViewPager;
import com.symerix.utils.tabs.SlidingTabLayout;
import com.symerix.version2.MainBottomNavigation;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NTCardActivity extends BaseSymerixActivity {

    private ListView listPoints;
    /**
     * Set from the first entry's balance followed by the points abbreviation, and null until a
     * points response with at least one entry arrives.
     */
    private String pointsBalance;

    private ListView listEuros;
    private String eurosBalance;
    /**
     * pointsLoaded and eurosLoaded are the gate in showData; each is set only at the end of its
     * show*Response method.
     */
    private boolean pointsLoaded = false;
    /**
     * Holds the whole label text (description string, a space, then the number), not only the raw
     * number.
     */
    private String vipCardNumber = null;
    private boolean eurosLoaded = false;

    private ProgressDialog mDialog;

    @Override
    public void onBackPressed(){

        // When this activity is the root of its task, the main screen is started first so that
        // finishing does not leave the task with nothing beneath it.
        if(isTaskRoot()){
            startActivity(new Intent().setClass(this, MainBottomNavigation.class));
        }

        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    /**
     * Read from the "tab" extra in onCreate, but applied only in showData once both lists have
     * loaded.
     */
    int selectedTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ntcard);

        toolbar = (Toolbar)findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.vipcard_subtitle));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("tab")) {
            selectedTab = bundle.getInt("tab");
        }

        // Both lists are created in code rather than found in the layout; showData later hands
        // them to NTCardPagerAdapter as the two pages.
        listPoints = new ListView(this);
        listPoints.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                PointsUpdate updt = (PointsUpdate)parent.getItemAtPosition(pos);

                String idOrder = updt.getOrderId();

                // matches on these patterns is a whole-string comparison, so rows whose order id
                // is null, the text "null", or empty do nothing when tapped.
                if (  (idOrder != null) && ! idOrder.matches("null") && ! idOrder.matches("")) {

                    Intent intent = new Intent().setClass(NTCardActivity.this, OrderActivity.class);
                    Bundle orderBundle = new Bundle();
                    // The order id is passed under the key "id_order".
                    orderBundle.putString("id_order", idOrder);
                    intent.putExtras(orderBundle);
                    startActivity(intent);
                    NTCardActivity.this.overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);

                }
            }
        });

        listEuros = new ListView(this);

        listEuros.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                //Gets order id from the vipcard updates array
                VipcardUpdate updt = (VipcardUpdate)parent.getItemAtPosition(pos);

                String idOrder = updt.getOrderId();

                if ((idOrder != null) && !idOrder.matches("null") && !idOrder.matches("")) {

                    Intent intent = new Intent().setClass(NTCardActivity.this, OrderActivity.class);
                    Bundle orderBundle = new Bundle();
                    orderBundle.putString("id_order", idOrder);
                    intent.putExtras(orderBundle);
                    startActivity(intent);
                    NTCardActivity.this.overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);

                }
            }
        });

        // The dialog is created once here and closed either by showData after both loads or by any
        // error path; cancelling it finishes the activity.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.loading));
        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                NTCardActivity.this.finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
            }
        });
        mDialog.show();

        // Both requests go onto the queue one after the other, and neither waits for the other's
        // response.
        loadGiftPoints();
        loadVipcard();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {

            // Same rule as onBackPressed: open the main screen first when nothing lies below this
            // activity.
            if(isTaskRoot()){
                startActivity(new Intent().setClass(this, MainBottomNavigation.class));
            }

            this.finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_chat).setVisible(false);
        return true;
    }

    private final Response.Listener<JSONObject> successPointsListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {

            try {

                // On a server-reported error pointsLoaded stays false, so showData never gets past
                // its check for this instance, even if the euros response succeeds.
                if (response.optJSONObject("result").optBoolean("error")) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    showError(response.optJSONObject("result").optString("description"));
                } else {
                    // A missing "response" object or "entries" array gives null, and the
                    // NullPointerException that follows ends in the catch below.
                    JSONArray jsonArray = response.optJSONObject("response").optJSONArray("entries");
                    showPointsResponse(jsonArray);
                }

            } catch (Exception ex) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                showError(getString(R.string.comm_unexpected_error));
            }


        }
    };

    private final Response.Listener<JSONObject> successEurosListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {

            try {

                if (response.optJSONObject("result").optBoolean("error")) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    showError(response.optJSONObject("result").optString("description"));
                } else {
                    JSONObject objectResponse = response.optJSONObject("response");
                    JSONArray jsonArray = objectResponse.optJSONArray("entries");
                    // The raw card number goes to showEurosResponse together with the entries,
                    // which turns it into the full label.
                    String number = objectResponse.optString("card_number");
                    showEurosResponse(number, jsonArray);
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

        // Both requests share this listener, so the two failures cannot be told apart, and if both
        // fail two toasts are shown.
        @Override
        public void onErrorResponse(VolleyError error) {

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            showError(getString(R.string.comm_generic_error));
        }
    };


    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void showEurosResponse(String vipcardNumber, JSONArray itemList) throws Exception {

        // With a null card number or the text "null", vipCardNumber stays null and showData leaves
        // the layout's own text in place.
        if (vipcardNumber != null && !vipcardNumber.matches("null")) {
            vipCardNumber = getString(R.string.vipcard_description) + " " + vipcardNumber;
        }

        ArrayList<VipcardUpdate> eurosList = new ArrayList<>();

        for (int i=0;i<itemList.length(); i++) {
            JSONObject update = itemList.getJSONObject(i);

            // Only the first entry's balance is kept. With an empty array eurosBalance stays null,
            // and showData shows "0€" instead.
            if (i==0) {
                eurosBalance = update.optString("balance");
            }

            eurosList.add(VipcardUpdate.generatePointsUpdate(update));
        }

        VipcardUpdateAdapter adapter = new VipcardUpdateAdapter(this,0,eurosList);

        listEuros.setAdapter(adapter);

        eurosLoaded = true;
        showData();

    }

    private void showPointsResponse(JSONArray itemList) throws Exception {

        ArrayList<PointsUpdate> pointsList = new ArrayList<>();

        for (int i=0;i<itemList.length(); i++) {
            JSONObject update = itemList.getJSONObject(i);

            if (i==0) {
                // Example: a balance of "120" becomes "120", a space, then the points
                // abbreviation.
                pointsBalance = update.optString("balance") + " " + getString(R.string.points_abreviature);
            }

            pointsList.add(PointsUpdate.generatePointsUpdate(update));
        }

        PointsUpdateAdapter adapter = new PointsUpdateAdapter(this,0,pointsList);

        listPoints.setAdapter(adapter);

        pointsLoaded = true;
        showData();

    }

    private void showData(){

        // Example: if the points response arrives first, pointsLoaded is true and eurosLoaded
        // false, so the method returns; when the euros response then arrives, both are true and
        // the screen is built.
        if (eurosLoaded && pointsLoaded) {

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            ((TextView)(findViewById(R.id.tv_ntcard_number))).setTypeface(FontCache.get("helvetica_neue_light.otf", this), Typeface.NORMAL);
            if (vipCardNumber != null && !vipCardNumber.matches("null")) {
                ((TextView) (findViewById(R.id.tv_ntcard_number))).setText(vipCardNumber);
            }

            ((TextView)(findViewById(R.id.tv_ntcard_balance_points_desc))).setTypeface(FontCache.get("helvetica_neue_light.otf", this), Typeface.NORMAL);
            ((TextView)(findViewById(R.id.tv_ntcard_balance_euros_desc))).setTypeface(FontCache.get("helvetica_neue_light.otf", this), Typeface.NORMAL);

            ((TextView)(findViewById(R.id.tv_ntcard_balance_points))).setTypeface(FontCache.get("helvetica_neue_bold.otf", this), Typeface.NORMAL);
            ((TextView)(findViewById(R.id.tv_ntcard_balance_euros))).setTypeface(FontCache.get("helvetica_neue_bold.otf", this), Typeface.NORMAL);


            // An empty or missing points balance shows "0", while the euros field falls back to
            // "0€".
            if (pointsBalance != null && !pointsBalance.matches("")) {
                ((TextView) (findViewById(R.id.tv_ntcard_balance_points))).setText(pointsBalance);
            } else {
                ((TextView) (findViewById(R.id.tv_ntcard_balance_points))).setText("0");
            }

            if (eurosBalance != null && !eurosBalance.matches("")) {
                ((TextView) (findViewById(R.id.tv_ntcard_balance_euros))).setText(eurosBalance);
            } else {
                ((TextView) (findViewById(R.id.tv_ntcard_balance_euros))).setText("0€");
            }

            // The pager adapter is created only here, after both ListViews already have their
            // adapters.
            NTCardPagerAdapter ntCardPagerAdapter = new NTCardPagerAdapter(this, listPoints ,listEuros);

            CustomViewPager mViewPager = (CustomViewPager) findViewById(R.id.nt_card_viewpager);
            mViewPager.setAdapter(ntCardPagerAdapter);
            mViewPager.setOffscreenPageLimit(10);

            SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.nt_card_sliding_tabs);
            mSlidingTabLayout.setDistributeEvenly(true);
            mSlidingTabLayout.setSelectedTextColor(getResources().getColor(R.color.Pink1));
            mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    return getResources().getColor(R.color.Pink5);
                }
            });
            mSlidingTabLayout.setViewPager(mViewPager);
            // Set after setViewPager so the tab strip follows the chosen page; ViewPager clamps an
            // out-of-range index into 0 to count - 1.
            mViewPager.setCurrentItem(selectedTab);
        }

    }

    void loadVipcard() {

        JsonObjectRequest vipcardRequest = new JsonObjectRequest(this, Request.Method.GET, ApiConfig.API_URL + "wscustomer/vipcard", null, null, successEurosListener, errorListener);

        VolleySingleton.getInstance(this).getRequestQueue().add(vipcardRequest);
    }

    void loadGiftPoints() {

        JsonObjectRequest pointsRequest = new JsonObjectRequest(this, Request.Method.GET, ApiConfig.API_URL + "wscustomer/giftpoints", null, null, successPointsListener, errorListener);

        VolleySingleton.getInstance(this).getRequestQueue().add(pointsRequest);

    }

}
