/*
 * Lets the user choose newsletters and turn the overall subscription on or off, keeping the screen
 * in step with the server. loadNewsletters fetches the categories, the selected ids and the
 * enabled flag, and showResponse rebuilds categories in place and creates or refreshes the
 * adapter. Tapping an item flips its selection, and saveSelections sends every selected id;
 * tapping the switch sends the new state through updateSubscription. After a save the list is
 * loaded again whether the server accepted or rejected it, and a failed subscription change flips
 * the switch back. One progress dialog, held in mDialog, covers whichever request is running.
 */
package com.symerix.account.newsletters;

import com.symerix.config.ApiConfig;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.font.FontCache;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewslettersActivity extends BaseSymerixActivity {

    private boolean edited = false;
    private boolean first_load = true;

    /**
     * Created on the first response, then cleared and refilled in place, because the adapter holds
     * a reference to this same list and would not see a new one.
     */
    private ArrayList<NewsletterCategory> categories;
    private NewsletterAdapter adapter;
    private ExpandableListView expandableListview;
    /**
     * Shared by all requests; showLoadingDialog makes a new one only when none is showing.
     */
    private ProgressDialog mDialog;
    private PreferencesHelper preferences;
    /**
     * Read by the subscription listeners to put the switch back when a change fails.
     */
    Switch subscriptionSwitch;
    /**
     * Parses out the response for a valid list of newsletter categories
     */
    private final Response.Listener<JSONObject> successLoadListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {

            // Dismissed before parsing, so the dialog also closes on error results.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            try {
                // A response without a result object makes optJSONObject return null, and the call
                // then throws into the catch, which shows the unexpected-error message.
                if (response.optJSONObject("result").optBoolean("error")) {
                    showError(response.optJSONObject("result").optString("description"));
                } else {
                    final JSONObject response_content = response.optJSONObject("response");
                    final JSONArray items = response_content.optJSONArray("newsletter");
                    final JSONArray subscription = response_content.optJSONArray("ids");
                    // Without an enabled key the subscription counts as on; e.g. {"enabled":
                    // false} turns it off, while a response lacking the key keeps true.
                    boolean enabled = true;
                    if (response_content.has("enabled")) {
                        enabled = response_content.optBoolean("enabled");
                    }
                    showResponse(items, subscription, enabled);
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
     * Error listener - display an error message
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            showError(getString(R.string.comm_generic_error));
        }
    };
    /**
     * A failed save is reported like any failed request, then the list is loaded again.
     */
    private final Response.ErrorListener saveErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            errorListener.onErrorResponse(error);
            loadNewsletters();
        }
    };
    /**
     * Parses out the response for a valid update of newsletter categories
     */
    private final Response.Listener<JSONObject> successUpdateListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {

            // On success the dialog stays up: loadNewsletters keeps a dialog that is still
            // showing, and successLoadListener dismisses it when the list arrives.
            try {
                if (response.optJSONObject("result").optBoolean("error")) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    showError(response.optJSONObject("result").optString("description"));
                    // Reloading after a rejected save replaces the local toggle with the selection
                    // the server holds.
                    loadNewsletters();
                } else {
                    loadNewsletters();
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
     * Parses out the response for a valid updateSubscription of newsletter categories
     */
    private final Response.Listener<JSONObject> successUpdateSubscriptionListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {

            try {
                if (response.optJSONObject("result").optBoolean("error")) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    // The click already moved the switch before the request was sent, so the
                    // rejected change is undone by flipping it back.
                    subscriptionSwitch.setChecked(!subscriptionSwitch.isChecked());
                    showError(response.optJSONObject("result").optString("description"));
                } else {
                    final JSONObject response_content = response.optJSONObject("response");
                    // The toast needs a response object and picks its text from
                    // customer_subscription; the reload runs either way.
                    if (response_content != null) {
                        if (response_content.optBoolean("customer_subscription")) {
                            Toast.makeText(NewslettersActivity.this, getString(R.string.newsletter_alert_activated), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(NewslettersActivity.this, getString(R.string.newsletter_alert_deactivated), Toast.LENGTH_SHORT).show();
                        }
                    }
                    loadNewsletters();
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
     * Error listener - revert the subscription switch and display an error message
     */
    private final Response.ErrorListener errorSubscriptionListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            subscriptionSwitch.setChecked(!subscriptionSwitch.isChecked());
            showError(getString(R.string.comm_generic_error));
        }
    };

    /**
     * Parses the available selections.
     *
     * @return A JSON object with only the selected options from all categories.
     */
    private JSONObject getSelections() {
        final JSONObject response = new JSONObject();
        final JSONArray selections = new JSONArray();
        // Ids are gathered category by category in list order, with no merging; e.g. categories
        // with selected ids [a] and [b, c] give {"ids": ["a","b","c"]}, and an id selected in two
        // categories appears twice.
        for (int i = 0; i < categories.size(); i++) {
            final ArrayList<String> temp = categories.get(i).getSelections();
            for (int j = 0; j < temp.size(); j++) {
                selections.put(temp.get(j));
            }
        }
        try {
            response.put("ids", selections);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    private void loadListListeners() {
        expandableListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(final ExpandableListView newsLetterList, final View itemView, final int groupPosition, final int childPosition,
                                        final long id) {

                // Only the local flag is flipped here; the checkbox redraws once the reload after
                // the save reaches showResponse.
                if (categories.get(groupPosition).getItems().get(childPosition).isSelected()) {
                    categories.get(groupPosition).getItems().get(childPosition).setSelected(false);
                } else {
                    categories.get(groupPosition).getItems().get(childPosition).setSelected(true);
                }

                // The whole selected set is sent on every tap, not just the changed item.
                saveSelections();

                return true;
            }
        });

        expandableListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(final ExpandableListView newsLetterList, final View itemView, final int groupPosition, final long id) {
                // Consuming every group click stops taps from collapsing or expanding groups, so
                // the groups expanded in showResponse stay open.
                return true;

            }
        });

    }

    private void showError(final String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Loads the list of elements for the listview and the status of the general
     * newsletter subscription.
     */
    private void showResponse(final JSONArray newsletterList, final JSONArray statuses, final boolean enabled) throws Exception {

        // setChecked does not fire the switch's click listener, so matching the server value here
        // sends no further update.
        subscriptionSwitch.setChecked(enabled);
        expandableListview.setEnabled(enabled);

        if (categories == null) {
            categories = new ArrayList<NewsletterCategory>();
        } else {
            categories.clear();
        }
        for (int i = 0; i < newsletterList.length(); i++) {
            final JSONArray items = newsletterList.optJSONObject(i).optJSONArray("values");
            final String name = newsletterList.optJSONObject(i).optString("section_name");
            // A category whose name equals the stored section name, ignoring case, goes to the
            // front and the rest keep server order; e.g. A, B, C with stored name b give B, A, C,
            // and if several match, the last one ends up first.
            if (name.equalsIgnoreCase(preferences.getSectionName())) {
                categories.add(0, NewsletterCategory.generateNewsletterCategory(name, items, statuses));
            } else {
                categories.add(NewsletterCategory.generateNewsletterCategory(name, items, statuses));
            }
        }

        // The adapter is built once around categories; later responses only pass the new enabled
        // flag and ask for a redraw, which also picks up the refilled list.
        if (adapter == null) {
            adapter = new NewsletterAdapter(NewslettersActivity.this, expandableListview, categories, enabled);
            expandableListview.setAdapter(adapter);

            // Expanding every group happens only on the first build.
            for (int i = 0; i < categories.size(); i++) {
                expandableListview.expandGroup(i);
            }

        } else {
            adapter.setSubscriptionEnabled(enabled);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Makes a REST call to get the category list
     */
    void loadNewsletters() {
        // If a save's dialog is still showing, it stays with its own text, and successLoadListener
        // or errorListener closes it.
        showLoadingDialog(getString(R.string.loading));
        // The GET carries no body; results go to successLoadListener, or to errorListener on
        // failure.
        final JsonObjectRequest request = new JsonObjectRequest(this, com.android.volley.Request.Method.GET, ApiConfig.API_URL + "wscustomer/newsletters/available", null, null, successLoadListener, errorListener);
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Makes a REST call to set the category list
     */
    void saveSelections() {
        showLoadingDialog(getString(R.string.newsletter_saving));
        // getSelections runs while the request is built, so the body holds the selection as it is
        // right after the tap.
        final JsonObjectRequest request = new JsonObjectRequest(this, com.android.volley.Request.Method.PUT, ApiConfig.API_URL + "wscustomer/newsletters/available", null, getSelections(), successUpdateListener, saveErrorListener);
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    void updateSubscription(final boolean check) {
        showLoadingDialog(getString(R.string.updating));
        final JSONObject post = new JSONObject();
        try {
            // The body is {"enable_subscription": true} or false, taken from the switch state
            // after the click.
            post.put("enable_subscription", check);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JsonObjectRequest request = new JsonObjectRequest(this, com.android.volley.Request.Method.PUT, ApiConfig.API_URL + "wscustomer/newslettersubscriptions", null, post, successUpdateSubscriptionListener, errorSubscriptionListener);
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newsletters);

        preferences = new PreferencesHelper(this);

        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.newsletter_subtitle));

        final TextView title = (TextView) findViewById(R.id.tv_newsletter_title);
        title.setTypeface(FontCache.get("helvetica_neue_light.otf", this), Typeface.NORMAL);


        expandableListview = (ExpandableListView) findViewById(R.id.lvexp_newsletters);
        // Removes the built-in group indicator; getGroupView draws its own up or down icon.
        expandableListview.setGroupIndicator(null);

        // CLICK ON CHILD ELEMENT
        loadListListeners();

        // The load is queued before subscriptionSwitch is found; Volley delivers responses on the
        // main thread, so they run only after onCreate returns and the switch is set.
        loadNewsletters();

        subscriptionSwitch = (Switch) findViewById(R.id.switch_newsletter);

        // A click listener rather than a change listener, so only user taps send an update, not
        // setChecked calls from code.
        subscriptionSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The switch has already toggled when the click arrives, so check is the new state
                // the user asked for.
                final boolean check = ((Switch) v).isChecked();
                updateSubscription(check);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        final MenuInflater menuInflater = getMenuInflater();
        // Inflate menu to add items to action bar if it is present.
        menuInflater.inflate(R.menu.ok_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Handle action bar item clicks here.

        switch (menuItem.getItemId()) {
            case android.R.id.home:

                // Same exit as onBackPressed, with the reverse transition.
                finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);

                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        super.onPrepareOptionsMenu(menu);

        // Hides the cart, chat and ok actions, including the ok item this screen inflates in
        // onCreateOptionsMenu; each is hidden only if the menu holds it.
        if (menu.findItem(R.id.action_cart) != null) {
            menu.findItem(R.id.action_cart).setVisible(false);
        }

        if (menu.findItem(R.id.action_chat) != null) {
            menu.findItem(R.id.action_chat).setVisible(false);
        }

        if (menu.findItem(R.id.action_ok) != null) {
            menu.findItem(R.id.action_ok).setVisible(false);
        }

        return true;
    }

    void showLoadingDialog(final String text) {
        // A dialog already showing keeps its first message, so a request started during another
        // runs under the earlier text.
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = new ProgressDialog(this);
            mDialog.setMessage(text);
            mDialog.setCancelable(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(final DialogInterface dialog) {
                    finish();
                    overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                }
            });
            mDialog.show();
        }
    }
}
