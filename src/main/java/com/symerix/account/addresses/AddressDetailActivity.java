/*
 * Shows one saved address that arrives through the intent extras, and lets the user delete it or
 * open it for editing. onCreate reads the extras, picks the toolbar title and adds an
 * AddressDetailFragment that draws the address. The menu either finishes the screen, sends a
 * DELETE request, or starts AddressEditorActivity in update mode and closes this screen. The wait
 * dialog in mDialog is created by the delete action and dismissed by whichever listener receives
 * the server's answer.
 */
package com.symerix.account.addresses;

import com.symerix.config.ApiConfig;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressDetailActivity extends BaseSymerixActivity {
	/**
	 * Path segments appended after "wscustomer/"; the invoice flag picks between them for the
	 * delete URL.
	 */
	private static final String ADDRESS_BOOKS_PATH = "addresses";
	private static final String INVOICE_ADDRESS_BOOKS_PATH = "invoiceaddresses";

	private Address address;
	private ArrayList<Address> addresses;
	private ActionBar mActionBar;
	private ProgressDialog mDialog;

	/**
	 * Filled from the "invoice" and "box_enabled" extras in onCreate and passed on to the detail
	 * fragment; invoice also selects the endpoint and the title.
	 */
	private boolean invoice = false;
	private boolean boxDefault = false;

	/**
	 * Attached to the cancelable delete dialog, so cancelling the wait closes the whole screen
	 * with the same reverse animation used for back.
	 */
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
				// The reply is expected to carry a "result" object with an "error" flag and a
				// "description" message; if "result" is absent, optJSONObject returns null, the
				// call throws, and the catch shows the generic unexpected-error toast.
				boolean error = data.optJSONObject("result").optBoolean("error");
				if (error) {
					showError(data.optJSONObject("result").optString("description"));
				} else {
					// On success the address no longer exists, so the screen confirms and closes
					// instead of staying on a deleted record.
					Toast.makeText(AddressDetailActivity.this, getString(R.string.address_delete_ok), Toast.LENGTH_LONG)
							.show();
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

	/** Listener que recoge la respuesta positiva del servidor */
	private final Response.Listener<JSONObject> successlistListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject data) {
			// Compruebo si se ha mostrado el diálogo de espera, y si es el
			// caso, lo oculto.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}

			try {
				boolean error = data.optJSONObject("result").optBoolean("error");
				if (error) {
					showError(data.optJSONObject("result").optString("description"));
				} else {
					// The list is read from response.address_books; a missing "response" object
					// throws into the catch below, and the same happens with a missing array, when
					// getAddresses calls length() on it.
					JSONArray addressesList = data.optJSONObject("response").optJSONArray("address_books");
					getAddresses(addressesList);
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

	/**
	 * Replaces addresses with a fresh list built by Address.generateAddress from each array
	 * element; a malformed element throws to the caller's catch.
	 */
	private void getAddresses(JSONArray data) throws Exception {
		addresses = new ArrayList<>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject addressJSON = data.getJSONObject(i);

			Address obj = Address.generateAddress(addressJSON);
			addresses.add(obj);
		}
	}

	private void showError(String error) {
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
	}

	/**
	 * Requests the customer's plain address list with GET and hands the reply to
	 * successlistListener; failures go to the shared errorListener.
	 */
	public void loadAddresses() {
		JsonObjectRequest addressListRequest = new JsonObjectRequest(this, Method.GET,
				ApiConfig.API_URL + "wscustomer/" + ADDRESS_BOOKS_PATH, null, null, successlistListener,
				errorListener);
		VolleySingleton.getInstance(this).getRequestQueue().add(addressListRequest);
	}

	void deleteAddress() {
		String path = invoice ? INVOICE_ADDRESS_BOOKS_PATH : ADDRESS_BOOKS_PATH;
		// For an invoice address with id 42 this builds API_URL +
		// "wscustomer/invoiceaddresses/42"; otherwise the segment is "addresses".
		String url = ApiConfig.API_URL + "wscustomer/" + path + "/" + address.getAddressBookId();

		JsonObjectRequest someRequestV2 = new JsonObjectRequest(this, Method.DELETE, url, null, null, successListener,
				errorListener);
		VolleySingleton.getInstance(this).getRequestQueue().add(someRequestV2);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_detail);

		toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
		setSupportActionBar(toolbar);
		mActionBar = getSupportActionBar();

		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);

		// Me guardo los parámetros
		if (address == null) {
			// Each extra is read only when its key is present, so a missing flag keeps the false
			// default.
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.containsKey("address")) {
				address = (Address) extras.getSerializable("address");
			}
			if (extras != null && extras.containsKey("invoice")) {
				invoice = extras.getBoolean("invoice");
			}
			if (extras != null && extras.containsKey("box_enabled")) {
				boxDefault = extras.getBoolean("box_enabled");
			}
		}

		if (address != null) {

			// The invoice flag takes precedence, so an invoice address never gets the
			// default-address title.
			if (invoice) {
				mActionBar.setTitle(getString(R.string.invoice_address_opened_subtitle));
			} else if (address.isDefaultAddressBook()) {
				mActionBar.setTitle(getString(R.string.address_opened_subtitle_default));
			} else {
				mActionBar.setTitle(getString(R.string.address_opened_subtitle));
			}

			// The fragment is added only on first creation, because after a recreation the
			// fragment manager restores the one already added.
			if (savedInstanceState == null) {
				AddressDetailFragment detailFragment = AddressDetailFragment.newInstance(address, boxDefault, invoice);
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_address_detail, detailFragment)
						.commitAllowingStateLoss();
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.clear_edit_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
			return true;
		case R.id.action_clear:
			// The dialog must exist before deleteAddress queues the request, since the listeners
			// dismiss it through mDialog.
			mDialog = new ProgressDialog(this);
			mDialog.setMessage(getString(R.string.address_deleting));
			mDialog.setCancelable(true);
			mDialog.setOnCancelListener(new DiscardOnClickListener());
			mDialog.show();
			deleteAddress();
			return true;
		case R.id.action_edit:
			Intent intent = new Intent().setClass(this, AddressEditorActivity.class);
			intent.putExtra("address", address);
			intent.putExtra("mode", AddressEditorActivity.MODE_UPDATE);
			intent.putExtra("invoice", invoice);
			startActivity(intent);
			// The editor opens in update mode, and this screen finishes rather than staying under
			// it.
			finish();
			overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Asigno la visibilidad de los botones
		menu.findItem(R.id.action_cart).setVisible(false);
		menu.findItem(R.id.action_chat).setVisible(false);
		// Without an address both delete and edit are hidden; with one, edit is shown and delete
		// is made visible only for an address that is not the default, otherwise keeping the
		// visibility set when the menu was inflated.
		if (address == null) {
			menu.findItem(R.id.action_clear).setVisible(false);
			menu.findItem(R.id.action_edit).setVisible(false);
		} else {
			menu.findItem(R.id.action_edit).setVisible(true);
			if (!address.isDefaultAddressBook()) {
				menu.findItem(R.id.action_clear).setVisible(true);
			}
		}
		return true;
	}
}
