/*
 * Hosts AddressEditorFragment to create a new address or update an existing one, chosen by the
 * "mode" extra. When the fragment reports a finished address, onFinishAddress shows a wait dialog
 * and saveAddress sends the address JSON with POST or PUT to the plain or invoice endpoint. A
 * successful reply stores the returned geozone and country in preferences, shows a toast for the
 * mode and closes the screen. The base context is wrapped with the user's saved language before
 * anything else runs.
 */
package com.symerix.account.addresses;

import com.symerix.config.ApiConfig;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.version2.MyContextWrapper;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import org.json.JSONObject;

public class AddressEditorActivity extends FragmentActivity
		implements AddressEditorFragment.OnFinishAddressEditionListener {
	private static final String ADDRESS_BOOKS_PATH = "addresses";
	private static final String INVOICE_ADDRESS_BOOKS_PATH = "invoiceaddresses";

	/**
	 * Passed in the "mode" extra; they select both the HTTP method and the success message.
	 */
	public static final int MODE_CREATE = 0;
	public static final int MODE_UPDATE = 1;

	private Address address;
	private AddressEditorFragment editorFragment;

	/**
	 * Picks the "invoiceaddresses" endpoint and is also sent to the analytics event and the editor
	 * fragment.
	 */
	private Boolean invoice = false;

	private ProgressDialog mDialog;

	private int mode;

	/**
	 * Runs before onCreate, so layouts and strings resolve in the language from the preferences.
	 */
	@Override
	protected void attachBaseContext(final Context newBase) {
		final PreferencesHelper helper = new PreferencesHelper(newBase);
		super.attachBaseContext(MyContextWrapper.Companion.wrap(newBase, helper.getUserLang()));
	}

	class DiscardOnClickListener implements
			DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialog) {
			finish();
			overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
		}
	}

	/**
	 * Listener que recoge la respuesta positiva del servidor
	 */
	private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject data) {
			// Compruebo si se ha mostrado el diálogo de espera, y si es el
			// caso, lo oculto.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}

			try {
				// Same reply shape as the detail screen: result.error and result.description, with
				// any parsing exception ending in the unexpected-error toast.
				boolean error = data.optJSONObject("result").optBoolean("error");

				if (error) {
					showError(data.optJSONObject("result").optString("description"));
				} else {
					// The server may return address_info; its geozone and country are saved only
					// when both response and address_info are present, and are skipped otherwise.
					PreferencesHelper helper = new PreferencesHelper(AddressEditorActivity.this);
					JSONObject response = data.optJSONObject("response");
					if (response != null) {
						JSONObject address_info = response.optJSONObject("address_info");
						if (address_info != null) {
							helper.saveGeozoneId(address_info.optString("geozone_id"));
							helper.saveGeozoneName(address_info.optString("geozone_name"));
							helper.saveCountryId(address_info.optString("country_id"));
						}
					}
					// A mode other than the two constants gets no toast but still closes the
					// screen.
					switch (mode) {
					case MODE_CREATE:
						Toast.makeText(AddressEditorActivity.this, getString(R.string.address_create_ok),
								Toast.LENGTH_LONG).show();
						break;
					case MODE_UPDATE:
						Toast.makeText(AddressEditorActivity.this, getString(R.string.address_update_ok),
								Toast.LENGTH_LONG).show();
						break;
					}
					finish();
					overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
				}
			} catch (Exception exc) {
				// Compruebo si se ha mostrado el diálogo de espera, y si es el
				// caso, lo oculto.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				showError(getString(R.string.comm_unexpected_error));
			}

		}
	};

	/** Listener que recoge el error en las comunicaciones */
	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Compruebo si se ha mostrado el diálogo de espera, y si es el
			// caso, lo oculto.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}

			showError(getString(R.string.comm_generic_error));
		}
	};

	private void showError(String error) {
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
	}

	void saveAddress(Address address) {
		// Any exception from the analytics event is swallowed, so logging cannot stop the save
		// request.
		try{
			FacebookAnalyticsSingleton.getInstance(this).eventAddress(address,invoice);
		}catch (Exception e){

		}
		// Both create and update target the collection URL, e.g. API_URL + "wscustomer/addresses",
		// with no id appended.
		String url = invoice ? INVOICE_ADDRESS_BOOKS_PATH : ADDRESS_BOOKS_PATH;
		url = ApiConfig.API_URL + "wscustomer/" + url;
		// Set to POST for MODE_CREATE and PUT for MODE_UPDATE; other modes leave the 0 it starts
		// with.
		int method = 0;
		switch (mode) {
		case MODE_CREATE:
			method = Method.POST;
			break;
		case MODE_UPDATE:
			method = Method.PUT;
			break;
		}

		// The body comes from the address itself, built with this context.
		JSONObject params = address.toJSONObject(this);

		JsonObjectRequest someRequestV2 = new JsonObjectRequest(this, method, url, null, params, successListener,
				errorListener);
		VolleySingleton.getInstance(this).getRequestQueue().add(someRequestV2);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
	}

	@Override
	public void onCancelAddress() {
		finish();
		overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address_editor);

		// Me guardo los parámetros
		if (address == null) {
			// Without a "mode" extra no fragment is added and the screen stays empty.
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.containsKey("invoice")) {
				invoice = extras.getBoolean("invoice");
			}
			if (extras != null && extras.containsKey("mode")) {
				mode = extras.getInt("mode");
				// In update mode without an "address" extra the else branch opens an empty editor,
				// while mode stays MODE_UPDATE, so the save still uses PUT.
				if (mode == MODE_UPDATE && extras.containsKey("address")) {
					address = (Address) extras.getSerializable("address");
					editorFragment = AddressEditorFragment.newInstance(address, invoice);
					if (savedInstanceState == null) {
						getSupportFragmentManager().beginTransaction()
								.add(R.id.fragment_container_address_editor, editorFragment).commitAllowingStateLoss();
					}
				} else {
					editorFragment = AddressEditorFragment.newInstance(null, invoice);
					if (savedInstanceState == null) {
						getSupportFragmentManager().beginTransaction()
								.add(R.id.fragment_container_address_editor, editorFragment).commitAllowingStateLoss();
					}
				}
			}
		}
	}

	/**
	 * Called by the editor fragment; the dialog is shown first so the listeners in saveAddress's
	 * request can dismiss it, and cancelling it closes the screen.
	 */
	@Override
	public void onFinishAddress(Address address) {
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.loading));
		mDialog.setCancelable(true);
		mDialog.setOnCancelListener(new DiscardOnClickListener());
		mDialog.show();

		saveAddress(address);
	}

}
