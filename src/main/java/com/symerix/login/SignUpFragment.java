/*
 * Collects a registration form, validates it, builds a nested JSON body and POSTs it to the
 * register endpoint through the shared Volley queue. On a successful reply the two returned
 * tokens, the email and the display name are stored in preferences and analytics events fire. Push
 * and OneSignal registration then run, and the host activity finishes with RESULT_OK. When created
 * with a "msg" argument the fragment hides both password fields and marks the sign-up as social.
 * Validation and body building both read that visibility to decide whether passwords are checked
 * and sent. The birth date lives in the year, monthOfYear and dayOfMonth fields, which onDateSet
 * fills with a 1-based month.
 */
package com.symerix.login;

import com.symerix.config.ApiConfig;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.symerix.R;
import com.symerix.gcm.PushRegister;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.staticweb.StaticWebActivity;
import com.symerix.staticweb.StaticWebURL;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.utils.analytics.FirebaseAnalyticsSymerix;
import com.symerix.version2.advice.AdviceActivity;
import com.symerix.version2.advice.viewsModel.AdviceVM;
import com.symerix.version2.viewsModel.OneSignalVM;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register Fragment.
 */
public class SignUpFragment extends Fragment implements OnDateSetListener {
	//UI components
	private EditText etMail;
	private EditText etPass;
	private EditText etPassRepeat;
	private EditText etName;
	private EditText etLastName;
	private TextView tvBirth;

	private RadioGroup radioGroupGender;
	
	private CheckBox cbNews;
	private CheckBox cbTerms;
	
	private TextView bSignUp;
	
	private ProgressBar pbarLogging;
	
	//Aux vars
	private boolean fromSocial = false;
	/**
	 * year and monthOfYear start at 0 and stay there until a date is picked. Because the month is
	 * stored 1-based (January is 1), a zero in any of the three fields reliably means no date was
	 * chosen.
	 */
	private int year;
	private int monthOfYear;
	private int dayOfMonth = 0;
	/**
	 * Filled by submitForm from the mail field and later saved as the user name by
	 * saveSessionAndFinish, so it always holds the address that was actually sent.
	 */
	private String email;
	
	private PreferencesHelper preferences;

	public SignUpFragment() {
	}
	
	/**
	 * Creates the fragment, optionally prefilled with data from a social login
	 */
	public static SignUpFragment newInstance(String msg, String customerFirstname, String customerLastname, String customerEmailAddress, String gender) {
		// "msg" is stored only when non-null because onCreateView switches to social mode on the
		// mere presence of that key. The other values are stored even when null and are filtered
		// when the form is prefilled.
		SignUpFragment fragment = new SignUpFragment();
		Bundle args = new Bundle();
		if (msg != null)
			args.putString("msg", msg);
		args.putString("customer_firstname", customerFirstname);
		args.putString("customer_lastname", customerLastname);
		args.putString("customer_email_address", customerEmailAddress);
		args.putString("customer_gender", gender);
		fragment.setArguments(args);
		return fragment;
	}
	
	private void setupOneSignal() {
		// Built from the same preferences instance that saveSessionAndFinish has just written, so
		// reloadData runs after the session is saved.
		OneSignalVM oneSignal = OneSignalVM.Companion.factory(getContext(), preferences);
		oneSignal.reloadData();
	}
	
	/**
	 * Validate input fields of form
	 * 
	 * @param termsAccepted true if the user accepted the terms
	 * @return true if the form is valid
	 */
	boolean validateForm(String name, String lastName, String email, String pass, String passRepeat, boolean termsAccepted){
		// Checks run in a fixed order and only the first failure is reported as a toast.
		// matches("") is true only for an empty string, so a name made of spaces passes.
		if (name.matches("")) {
			Toast.makeText(getActivity(), getString(R.string.sign_up_form_error_name), Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (lastName.matches("")) {
			Toast.makeText(getActivity(), getString(R.string.sign_up_form_error_lastname), Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (year == 0 || monthOfYear == 0 || dayOfMonth == 0 ) {
			Toast.makeText(getActivity(), getString(R.string.sign_up_form_error_birth), Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (email.matches("")) {
			Toast.makeText(getActivity(), getString(R.string.sign_up_form_error_email), Toast.LENGTH_SHORT).show();
			return false;
		}
		else {
			// Passwords are checked only when both fields are visible. In social mode they are
			// hidden, so empty passwords are accepted there.
			if (etPass.getVisibility()!= View.GONE && etPassRepeat.getVisibility() != View.GONE) {
				if (pass.equals("") || passRepeat.equals("")) {
					Toast.makeText(getActivity(), getString(R.string.sign_up_form_error_pass), Toast.LENGTH_SHORT).show();
					return false;
				}
				else if (!pass.equals(passRepeat)) {
					Toast.makeText(getActivity(), getString(R.string.sign_up_form_error_pass_notmatch), Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			// The terms check runs in both modes and comes last, so it is reported only after
			// every other field is valid.
			if (!termsAccepted) {
				Toast.makeText(getActivity(), getString(R.string.sign_up_form_error_terms), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/**
	 *  Listener for sign up
	 */
	private final Listener<JSONObject> loginSuccessListener = new Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// The spinner is replaced by the button before parsing, so any outcome below leaves
			// the form ready for another submit.
			pbarLogging.setVisibility(View.GONE);
			bSignUp.setVisibility(View.VISIBLE);
			try {
				// An application-level failure arrives as a normal response with result.error set,
				// and its description is shown as is. A missing "result" or "response" object
				// throws here, which the outer catch turns into the generic error toast.
				if (response.optJSONObject("result").optBoolean("error")){
					Toast.makeText(getActivity(), response.optJSONObject("result").optString("description"), Toast.LENGTH_SHORT).show();	
				}
				else {
					String token = response.optJSONObject("response").optString("token");
					String keep_logged_token = response.optJSONObject("response").optString("keep_logged_token");

					// optString yields an empty string for a missing key, so both tokens must be
					// present and non-empty to log the user in.
					if (!token.isEmpty() && !keep_logged_token.isEmpty()){
                        try{
                            // The provider label is LoginActivity.socialProvider for social
                            // sign-ups and the fixed "StoreApp" otherwise. Any exception from
                            // either analytics call is ignored, so saving the session still
                            // happens.
                            if (fromSocial){
                                FacebookAnalyticsSingleton.getInstance(getActivity()).eventRegistrationCompleted(LoginActivity.socialProvider, preferences.getReferrerToken());
                                FirebaseAnalyticsSymerix.signUpEvent(getActivity(), LoginActivity.socialProvider, preferences.getReferrerToken());
                            }
                            else{
                                FacebookAnalyticsSingleton.getInstance(getActivity()).eventRegistrationCompleted("StoreApp", preferences.getReferrerToken());
                                FirebaseAnalyticsSymerix.signUpEvent(getActivity(), "StoreApp", preferences.getReferrerToken());
                            }

                        }catch (Exception ex){
                        }

						// buildRegisterBody sends the referrer token whenever it is non-null.
						// Clearing it after a successful registration stops it from being sent
						// again.
						if (preferences.getReferrerToken()!=null)
							preferences.saveReferrerToken(null);

						saveSessionAndFinish(token, keep_logged_token);
					}else{
						Toast.makeText(getActivity(), getString(R.string.sign_up_generic_error), Toast.LENGTH_SHORT).show();
					}
				}
					
			} catch (Exception e1) {
				// The fragment may already be detached when the reply arrives, and getString would
				// fail without an attached activity.
				if (getActivity() != null && isAdded())
					Toast.makeText(getActivity(), getString(R.string.sign_up_generic_error), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Error listener for sign up
	 */
	private final ErrorListener loginErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// The view updates sit inside the attachment check, unlike the success listener, so a
			// late network error on a detached fragment does nothing.
			if (getActivity() != null && isAdded() ) {
				pbarLogging.setVisibility(View.GONE);
				bSignUp.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), getString(R.string.sign_up_generic_error), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Sends the register POST request
	 */
	void sendRegisterRequest(JSONObject registerBody) {
		// Hiding the button while the request is pending prevents a second submit. Both listeners
		// restore it.
		pbarLogging.setVisibility(View.VISIBLE);
		bSignUp.setVisibility(View.GONE);
		
		JsonObjectRequest loginRequest = new JsonObjectRequest(
				getActivity(), 
				Request.Method.POST, 
				ApiConfig.API_URL + "wsauth/register", 
				null,
				registerBody, 
				loginSuccessListener, 
				loginErrorListener);
		
		// The request goes to the app-wide queue, so it keeps running if the fragment goes away;
		// the listeners guard against that where noted.
		VolleySingleton.getInstance(getActivity()).getRequestQueue().add(loginRequest);
	}
	
	

	/**
	 * Builds the JSON body of the register request
	 */
	JSONObject buildRegisterBody(String name, String lastName, String email, String pass, String gender, boolean newsletter) {
		// body is assigned before any put, so on a JSONException the partly filled object is
		// returned rather than null.
		JSONObject body = null;
		
		try {
			body = new JSONObject();

			JSONObject userInfo = new JSONObject();
			userInfo.put("customer_gender", gender);
			userInfo.put("customer_firstname", name);
			userInfo.put("customer_lastname", lastName);
			userInfo.put("customer_email_address", email);
			// The same visibility test as validateForm. Hidden password fields mean a social
			// sign-up, which sends no password and sets is_social_login to true.
			if (etPass.getVisibility() != View.GONE && etPassRepeat.getVisibility() != View.GONE) {
				userInfo.put("customer_password", pass);
				// repeat_password reuses pass, which validateForm has already confirmed equals the
				// repeated entry.
				userInfo.put("repeat_password", pass);
				body.put("is_social_login", false);
			}
			else{
				body.put("is_social_login", true);
			}
			userInfo.put("customer_newsletter_enabled", newsletter);
			userInfo.put("section_id", preferences.getSectionId());

			// Uses the stored 1-based month. For example, picking 5 March 1990 sends day 5, month
			// 3, year 1990.
			JSONObject dob = new JSONObject();
			dob.put("day", dayOfMonth);
			dob.put("month", monthOfYear);
			dob.put("year", year);

			userInfo.put("customer_dob", dob);
			
			body.put("user_info", userInfo);
			body.put("keep_me_logged_in", true);

			if (preferences.getReferrerToken()!=null) {
				body.put("app_invite_token", preferences.getReferrerToken());
				Log.i("REFERRER", "Referrer sending on register: "+preferences.getReferrerToken());
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}
	
	/**
	 * Gets the value of gender selected by user
	 */
	String getGenderCode(){
		String code;
		// Maps the checked radio button to a code: male "1", female "2", and "0" for anything
		// else, including no selection (-1).
		int id = radioGroupGender.getCheckedRadioButtonId();
		switch (id) {
		case R.id.radio_signup_male: { 
			code = "1";
			break;
		}
		case R.id.radio_signup_female: { 
			code = "2";
			break;
		}
		default: {
			code = "0";
			break;
		}
		}
		return code;

	}
	
	/**
	 * Saves the tokens required in the session and finishes the current activity
	 */
	void saveSessionAndFinish(String token, String keep_logged_token) {
		//Save tokens
		preferences.saveToken(token);
		preferences.saveTokenRememberMe(keep_logged_token);
		preferences.saveUserName(email);
		preferences.saveUserDisplayName(etName.getText().toString());
		
		// Save logged in status
		preferences.saveLogged(true);

		// Preferences are written before this check, so a detached fragment still leaves the user
		// logged in. Only push registration, OneSignal setup and finishing are skipped.
		if (getActivity() == null)
			return;

        //Push register

		PushRegister pushRegister = new PushRegister();
		// Passing the application context keeps the registration task off the activity that is
		// about to finish.
		pushRegister.new TaskGCMRegistration(getActivity().getApplicationContext()).execute();

        //Setup OneSignal User Id
		setupOneSignal();
		
		//Finish activity
		getActivity().setResult(Activity.RESULT_OK);
		// Setting RESULT_OK first lets the launching screen tell a completed registration apart
		// from a back press.
		getActivity().finish();
	}
	
	/**
	 * Reads every field once, keeps the email in the field for saveSessionAndFinish, and sends the
	 * request only if validation passes.
	 */
	void submitForm() {
		String name = etName.getText().toString();
		String lastName = etLastName.getText().toString();
		email = etMail.getText().toString();
		String pass = etPass.getText().toString();
		String passRepeat = etPassRepeat.getText().toString();

		if (validateForm(name, lastName, email, pass, passRepeat,  cbTerms.isChecked())) {
			String gender = getGenderCode();
			JSONObject body = buildRegisterBody(name, lastName, email, pass, gender, cbNews.isChecked());
			sendRegisterRequest(body);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_signup, container,false);
		// All listeners and request methods use preferences, so none of them may run before this
		// line.
		preferences = new PreferencesHelper(getActivity());
		
		TextView tvMsg = (TextView) v.findViewById(R.id.et_signup_alert);
		radioGroupGender = (RadioGroup) v.findViewById(R.id.radioGroup_signup_gender);
		etName = (EditText) v.findViewById(R.id.et_signup_name);
		etLastName = (EditText) v.findViewById(R.id.et_signup_lastname);
		
		tvBirth = (TextView) v.findViewById(R.id.et_signup_birth);
		tvBirth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The dialog opens on today's date. c is moved back afterwards, so only the max
				// date uses the shifted value.
				Calendar c = Calendar.getInstance();
				DatePickerDialog dpd = new DatePickerDialog(
						getActivity(), 
						SignUpFragment.this, 
						c.get(Calendar.YEAR), 
						c.get(Calendar.MONTH), 
						c.get(Calendar.DAY_OF_MONTH));	
				// Sets the latest selectable birth date to exactly sixteen years ago. For example,
				// if today is 10 June, the last allowed day is 10 June sixteen years earlier.
				c.add(Calendar.YEAR, -16); // Sólo puede registrarse gente mayor de 16 años
				Date d = c.getTime();
				dpd.getDatePicker().setMaxDate(d.getTime()); 
				
				dpd.setCancelable(true);
				dpd.show();
			}
		});
		
		etMail = (EditText) v.findViewById(R.id.et_signup_mail);
		etPass = (EditText) v.findViewById(R.id.et_signup_pass);
		etPassRepeat = (EditText) v.findViewById(R.id.et_signup_pass_repeat);
		cbNews = (CheckBox) v.findViewById(R.id.cb_signup_news);
		cbTerms = (CheckBox) v.findViewById(R.id.cb_signup_terms);
		
		
		TextView tvTerms = (TextView) v.findViewById(R.id.tv_signup_terms);
		tvTerms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i;
				Bundle b;
				i = new Intent().setClass(getActivity(), StaticWebActivity.class);
				b = new Bundle();
				
				String userLang = preferences.getUserLang();
				// The terms link opens the privacy page in the language stored in preferences,
				// titled with the terms string.
				b.putString("url", StaticWebURL.getURL(StaticWebURL.TYPE_PRIVACY, userLang));
				b.putString("title",getString(R.string.sign_up_terms_title) );
								
				i.putExtras(b);
				startActivity(i);
				if (getActivity() != null)
					getActivity().overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
			}
		});
		
        ImageButton tvQuestionTerms = (ImageButton) v.findViewById(R.id.tv_signup_terms_question);
        tvQuestionTerms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
                Bundle b;
                i = new Intent().setClass(getActivity(), AdviceActivity.class);
                b = new Bundle();

                // The GDPR type value is passed under the extra key that AdviceActivity reads as
                // its id.
                b.putInt("com.symerix.version2.advice.AdviceActivity.id", AdviceVM.Type.GDPR.getValue());
                b.putString("title",getString(R.string.sign_up_terms_title) );

                i.putExtras(b);
                startActivity(i);
                if (getActivity() != null)
                    getActivity().overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
            }
        });
		
		//Loading progress bar
		pbarLogging = (ProgressBar) v.findViewById(R.id.pbar_sign_up);
		
		//Sign-up button
		bSignUp = (TextView) v.findViewById(R.id.b_sign_up);
		bSignUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitForm();
			}
		});
		
		//Autocomplete data from social login
		Bundle args = getArguments(); 
		// The presence of "msg" alone switches to social mode: the message is shown, both password
		// fields are hidden and fromSocial marks analytics for the social provider.
		if (args != null && args.containsKey("msg")){
			tvMsg.setVisibility(View.VISIBLE);
			tvMsg.setText("⚠ " + args.getString("msg"));
			etPass.setVisibility(View.GONE);
			etPassRepeat.setVisibility(View.GONE);
			fromSocial = true;
		}
		
		// Each prefill skips both a missing value and the literal text "null", so neither is
		// written into the field.
		if (args != null && args.containsKey("customer_firstname") 
				&& args.getString("customer_firstname") != null  && !args.getString("customer_firstname").matches("null"))
			etName.setText(args.getString("customer_firstname"));		
		if (args != null && args.containsKey("customer_lastname") 
				&&  args.getString("customer_lastname") != null &&  !args.getString("customer_lastname").matches("null"))
			etLastName.setText(args.getString("customer_lastname"));
		if (args != null && args.containsKey("customer_email_address") 
				&& args.getString("customer_email_address") != null && !args.getString("customer_email_address").matches("null"))
			etMail.setText(args.getString("customer_email_address"));
		if (args != null && args.containsKey("customer_gender") 
				&& args.getString("customer_gender") != null  && !args.getString("customer_gender").matches("null")){
			// parseInt throws on a non-numeric gender. A value of 2 selects female and any other
			// number selects male, which is also the default when no gender is given.
			int gender = Integer.parseInt(args.getString("customer_gender"));
			if (gender == 2)
				radioGroupGender.check(R.id.radio_signup_female);
			else
				radioGroupGender.check(R.id.radio_signup_male);
		
		}
		else
			radioGroupGender.check(R.id.radio_signup_male);
		
		return v;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		//Mes +1 porque comienza desde 0 para el mes enero 
		// Aux vars
		this.year = year;
		// The DatePicker counts months from 0, so the +1 makes January 1 and keeps 0 free as the
		// unset marker.
		this.monthOfYear = monthOfYear + 1;
		this.dayOfMonth = dayOfMonth;

		// Uses the raw 0-based month because GregorianCalendar also counts from 0. Picking March
		// gives 2 here, which is stored as 3 and displayed as March.
		Calendar c = new GregorianCalendar(year, monthOfYear, dayOfMonth);
		// With no locale given, the pattern formats in the device's default locale, for example
		// "Monday, 5 March, 1990".
		SimpleDateFormat format1 = new SimpleDateFormat("EEEE, d MMMM, yyyy");
		tvBirth.setText(format1.format(c.getTime()));
		
	}

}
