/*
 * Shows a form of the customer's personal data, fills it from a GET request to the customer data
 * endpoint, and lets the user pick a birth date when none is on record. onCreateView binds the
 * views and, while loaded is false, starts loadData. The Volley reply arrives on successListener
 * or errorListener, which hide the progress bar and then either fill the fields through
 * showResponse or show a toast through showError. A date chosen in the picker comes back through
 * onDateSet, which stores year, month and day for the getters and writes a formatted date into
 * tvBornDate.
 */
package com.symerix.account.access;

import com.symerix.config.ApiConfig;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.font.FontCache;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class PersonalDataFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    private EditText etAccessFirstName;
    private EditText etAccessLastName;
    private EditText etAccessPhone;
    private EditText etAccessEmail;
    private EditText etAccessEmailRepeat;
    private TextView tvBornDate;
    private ProgressBar pbLoading;
    /**
     * Set to the activity in onCreateView and used by showError to build toasts.
     */
    private Context context;

    /**
     * These stay 0 until the user picks a date in onDateSet; monthOfYear is stored 1-based.
     */
    private int year;
    private int monthOfYear;
    private int dayOfMonth = 0;

    /**
     * Set by any reply that reaches successListener, even one reporting an error, so later
     * onCreateView calls on this instance skip the request. A network failure leaves it false, and
     * the next view creation retries.
     */
    private boolean loaded;

    public PersonalDataFragment() {

    }

    /**
     * Shows the spinner, then queues the request on the shared Volley queue; the reply is handled
     * asynchronously by the two listener fields below.
     */
    private void loadData() {

        pbLoading.setVisibility(View.VISIBLE);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(getActivity(), Request.Method.GET,
                ApiConfig.API_URL + "wscustomer/data", null, null, successListener, errorListener);
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(jsObjRequest);
    }

    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            pbLoading.setVisibility(View.GONE);

            loaded = true;

            try {

                // A missing "result" object makes optJSONObject return null and this call throw,
                // and a missing "response" object makes showResponse throw; the catch turns both
                // into the unexpected-error toast.
                if (response.optJSONObject("result").optBoolean("error")) {
                    showError(response.optJSONObject("result").optString("description"));
                } else {
                    JSONObject jressponse = response.optJSONObject("response");
                    showResponse(jressponse);
                }


            } catch (Exception e) {
                // The toast and view access happen only while the fragment is attached to an
                // activity.
                if (getActivity() != null && isAdded()) {
                    pbLoading.setVisibility(View.GONE);
                    showError(getString(R.string.comm_unexpected_error));
                }
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            // Same attachment check as above, since the asynchronous reply can arrive after the
            // fragment has been detached.
            if (getActivity() != null && isAdded()) {
                pbLoading.setVisibility(View.GONE);

                showError(getString(R.string.comm_generic_error));
            }
        }
    };

    private void showError(String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Copies each value into its field only when it is non-empty and not the literal text "null".
     * The email fills both the email and its repeat input, so they start out equal.
     */
    private void showResponse(JSONObject response) {

        String userValue = response.optString("firstname");
        if (userValue != null && !userValue.matches("null") && !userValue.matches("")) {
            etAccessFirstName.setText(userValue);
        }
        userValue = response.optString("lastname");
        if (userValue != null && !userValue.matches("null") && !userValue.matches("")) {
            etAccessLastName.setText(userValue);
        }
        userValue = response.optString("telephone");
        if (userValue != null && !userValue.matches("null") && !userValue.matches("")) {
            etAccessPhone.setText(userValue);
        }
        userValue = response.optString("email_address");
        if (userValue != null && !userValue.matches("null") && !userValue.matches("")) {
            etAccessEmail.setText(userValue);
            etAccessEmailRepeat.setText(userValue);
        }
        userValue = response.optString("dob");
        // A stored birth date that is also not the placeholder text is shown as it is, with no
        // picker attached. Otherwise the placeholder is shown and the field becomes a clickable
        // date picker.
        if (userValue != null && !userValue.matches("null") && !userValue.matches("") && !userValue.matches(getString(R.string.access_dob_select))) {
            tvBornDate.setText(userValue);
        } else {
            tvBornDate.setText(getString(R.string.access_dob_select));
            tvBornDate.setClickable(true);
            tvBornDate.setBackgroundResource(R.drawable.spinner_background_ab_symerix);

            // Activate the date picker
            tvBornDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Calendar c = Calendar.getInstance();

                    // The dialog starts on today's date and reports the user's choice back to this
                    // fragment's onDateSet.
                    DatePickerDialog datePicker = new DatePickerDialog(getActivity(), PersonalDataFragment.this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                    //Substract 16 years to get the maximum date allowed
                    c.add(Calendar.YEAR, -16);
                    Date maxDate = c.getTime();

                    // The latest selectable date is today minus 16 years, computed from the same
                    // calendar after the dialog was built from it.
                    datePicker.getDatePicker().setMaxDate(maxDate.getTime());

                    ArrayList<View> arrayListView = datePicker.getDatePicker().getTouchables();
                    View ll_dp = arrayListView.get(0);
                    ll_dp.performClick();

                    datePicker.setCancelable(true);
                    datePicker.show();
                }
            });
        }
    }

    //region Getters
    public int getDay() {
        // Returns 0 until a date has been picked.
        return dayOfMonth;
    }

    /**
     * Reads the current input text, so each text getter needs onCreateView to have run first.
     */
    public String getEmail() {
        return etAccessEmail.getText().toString();
    }

    public String getEmailRepeat() {
        return etAccessEmailRepeat.getText().toString();
    }

    public String getFirstName() {
        return etAccessFirstName.getText().toString();
    }

    public String getLastName() {
        return etAccessLastName.getText().toString();
    }

    public int getMonth() {
        // A 1-based month from 1 to 12, or 0 if no date has been picked.
        return monthOfYear;
    }

    public String getTelephone() {
        return etAccessPhone.getText().toString();
    }

    public int getYear() {
        return year;
    }
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal_data, container, false);

        context = getActivity();
        PreferencesHelper preferencesHelper = new PreferencesHelper(context);
        pbLoading = (ProgressBar) v.findViewById(R.id.pb_loading_personal_data);

        etAccessFirstName = (EditText) v.findViewById(R.id.et_acces_personal_firstname);
        etAccessFirstName.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), 0);
        TextView tvAccesPersonalFirstName = (TextView) v.findViewById(R.id.tv_acces_personal_firstname_title);
        tvAccesPersonalFirstName.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), 0);

        etAccessLastName = (EditText) v.findViewById(R.id.et_acces_personal_lastname);
        etAccessLastName.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), 0);
        TextView tvAccesPersonalLastName = (TextView) v.findViewById(R.id.tv_acces_personal_lastname_title);
        tvAccesPersonalLastName.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), 0);

        etAccessPhone = (EditText) v.findViewById(R.id.et_acces_personal_phone);
        etAccessPhone.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), 0);
        TextView tvAccesPersonalPhone = (TextView) v.findViewById(R.id.tv_acces_personal_phone_title);
        tvAccesPersonalPhone.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), 0);

        tvBornDate = (TextView) v.findViewById(R.id.tv_acces_born_date);
        tvBornDate.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), 0);
        TextView tvAccesPersonalBornTitle = (TextView) v.findViewById(R.id.tv_acces_born_date_title);
        tvAccesPersonalBornTitle.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), 0);

        etAccessEmail = (EditText) v.findViewById(R.id.et_acces_personal_email);
        etAccessEmail.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), 0);
        TextView tvAccesPersonalEmail = (TextView) v.findViewById(R.id.tv_acces_personal_email);
        tvAccesPersonalEmail.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), 0);

        etAccessEmailRepeat = (EditText) v.findViewById(R.id.et_acces_personal_email_repeat);
        etAccessEmailRepeat.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), 0);
        TextView tvAccesPersonalEmailRepeat = (TextView) v.findViewById(R.id.tv_acces_personal_email_repeat);
        tvAccesPersonalEmailRepeat.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), 0);

        if (!loaded)
            loadData();

        return v;
    }

    /**
     * The picker's month is 0-based. Picking the third month arrives as month 2 and is stored as
     * monthOfYear 3 for getMonth, while the unchanged 2 goes to GregorianCalendar, which also
     * counts months from 0.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        this.year = year;
        monthOfYear = month + 1;
        dayOfMonth = day;

        Calendar c = new GregorianCalendar(year, month, day);
        // Formats as full weekday name, day number, full month name and four-digit year, in the
        // device's default locale.
        SimpleDateFormat df = new SimpleDateFormat("EEEE, d MMMM, yyyy");
        tvBornDate.setText(df.format(c.getTime()));
    }
}
