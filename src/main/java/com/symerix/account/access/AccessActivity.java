package com.symerix.account.access;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.config.ApiConfig;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.utils.tabs.CustomViewPager;
import com.symerix.utils.tabs.SlidingTabLayout;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access data: personal data and password in two tabs, saved together with the OK action. A
 * successful save finishes with RESULT_OK.
 */
public class AccessActivity extends BaseSymerixActivity {

    private PersonalDataFragment personalDataFragment = new PersonalDataFragment();
    private PasswordFragment passwordFragment = new PasswordFragment();
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access);
        // After recreation the pager reuses the restored fragments, so the fields must point to them.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PersonalDataFragment)
                personalDataFragment = (PersonalDataFragment) fragment;
            else if (fragment instanceof PasswordFragment)
                passwordFragment = (PasswordFragment) fragment;
        }

        setupToolbar((Toolbar) findViewById(com.symerix.app.R.id.app_bar), getString(R.string.account_option_access));
        getSupportActionBar().setTitle(getString(R.string.account_title));

        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.access_viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? personalDataFragment : passwordFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.access_tab_personal_data : R.string.access_tab_password);
            }
        });

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.access_sliding_tabs);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setSelectedTextColor(getResources().getColor(R.color.Pink1));
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.Pink5);
            }
        });
        slidingTabLayout.setViewPager(viewPager);

        try {
            FacebookAnalyticsSingleton.getInstance(this).eventCustomerInfoNavigation();
        } catch (Exception ignored) {
        }
    }

    /**
     * Checks both forms and sends them, e.g. {"firstname":"Ana","lastname":"Ruiz",
     * "telephone":"600000000","email_address":"a@b.c","dob":{"day":1,"month":2,"year":1990},
     * "password":"x","repeat_password":"x"}; dob and the passwords only when set.
     */
    private void save() {
        String message = null;
        if (personalDataFragment.getFirstName().trim().isEmpty())
            message = getString(R.string.sign_up_form_error_name);
        else if (personalDataFragment.getLastName().trim().isEmpty())
            message = getString(R.string.sign_up_form_error_lastname);
        else if (personalDataFragment.getEmail().trim().isEmpty()
                || !personalDataFragment.getEmail().equals(personalDataFragment.getEmailRepeat()))
            message = getString(R.string.sign_up_form_error_email);
        else if (passwordFragment.isChanged()
                && !passwordFragment.getPassword().equals(passwordFragment.getPasswordRepeat()))
            message = getString(R.string.sign_up_form_error_pass_notmatch);
        if (message != null) {
            showError(message);
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("firstname", personalDataFragment.getFirstName());
            body.put("lastname", personalDataFragment.getLastName());
            body.put("telephone", personalDataFragment.getTelephone());
            body.put("email_address", personalDataFragment.getEmail());
            // A day of 0 means no new birth date was picked.
            if (personalDataFragment.getDay() != 0) {
                JSONObject dob = new JSONObject();
                dob.put("day", personalDataFragment.getDay());
                dob.put("month", personalDataFragment.getMonth());
                dob.put("year", personalDataFragment.getYear());
                body.put("dob", dob);
            }
            if (passwordFragment.isChanged()) {
                body.put("password", passwordFragment.getPassword());
                body.put("repeat_password", passwordFragment.getPasswordRepeat());
            }
        } catch (JSONException e) {
            showError(getString(R.string.comm_unexpected_error));
            return;
        }

        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.updating));
        mDialog.setCancelable(false);
        mDialog.show();
        JsonObjectRequest request = new JsonObjectRequest(this, Request.Method.PUT,
                ApiConfig.API_URL + ApiConfig.API_CUSTOMER_ACCESS_UPDATE, null, body, saveListener, errorListener);
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    private final Response.Listener<JSONObject> saveListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            mDialog.dismiss();
            boolean success = response.optJSONObject("result") != null && !response.optJSONObject("result").optBoolean("error");
            try {
                FacebookAnalyticsSingleton.getInstance(AccessActivity.this).eventCustomerInfoEdit(success);
            } catch (Exception ignored) {
            }
            try {
                if (response.optJSONObject("result").optBoolean("error")) {
                    showError(response.optJSONObject("result").optString("description"));
                } else {
                    Toast.makeText(AccessActivity.this, getString(R.string.access_ok), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    onBackPressed();
                }
            } catch (Exception e) {
                showError(getString(R.string.comm_unexpected_error));
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mDialog.dismiss();
            showError(getString(R.string.comm_generic_error));
        }
    };

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.ok_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ok) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }
}
