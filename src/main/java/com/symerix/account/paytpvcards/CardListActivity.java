/*
 * Lists the user's stored card tokens from the server and manages a local purchase PIN. onResume
 * calls reloadCards, which shows a progress dialog and sends a Volley GET; its success listener
 * reads the result flag and builds a CardListAdapter from the response array. Deleting runs
 * adapter delete icon, item click, confirmation dialog, deleteCard, PaytpvManager.deleteToken, and
 * then a reload on success. The PIN links open LocalSecurityDialog with different mode numbers,
 * and a success there redraws the PIN section from preferences. A single mDialog field is shared
 * by the loading and the deleting flows.
 */
package com.symerix.account.paytpvcards;

import com.symerix.config.ApiConfig;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.paytpv.PaytpvManager;
import com.symerix.paytpv.Token;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.security.LocalSecurityDialog;
import com.symerix.utils.dialogs.AreYouSureDialog;
import com.symerix.version2.MainBottomNavigation;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardListActivity extends BaseSymerixActivity implements
		PaytpvManager.OnPaytpvDeleteTokenListener, AreYouSureDialog.OnAreYouSureResponseListener,
		LocalSecurityDialog.LocalSecurityDialogListener {

	/**
	 * Its empty view is shown whenever the adapter holds no rows, including before the first load
	 * finishes.
	 */
	private ListView listCards;

	/**
	 * The outer security section is shown only when at least one card is listed; the two inner
	 * layouts swap on whether a PIN is saved.
	 */
	private LinearLayout layoutCardsSecurity, layoutAddPIN, layoutPINAdded;
	private TextView tvAddPin, tvChangePin, tvRemovePin;

	private ProgressDialog mDialog;

	/**
	 * Stored when the confirmation opens and read when the answer arrives, so it always refers to
	 * the last row whose delete icon was tapped.
	 */
	private Token selectedToken;

	private PreferencesHelper preferences;

	/*
	 * OVERRIDES
	 */
	@Override
	public void OnAreYouSureResponse(boolean response, int type) {
		// delete cards
		if (response) {
			// The type argument is ignored; this activity only opens one confirmation, with type
			// 0.
			deleteCard(selectedToken);
		}
	}

	@Override
	public void onBackPressed() {
		// When this activity is alone in its task, the main screen is started first, so backing
		// out lands in the app rather than closing it.
		if (isTaskRoot()) {
			// if there is no activity, go to HOME
			startActivity(new Intent().setClass(this, MainBottomNavigation.class));
		}
		finish();
		overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_list);
		toolbar = findViewById(com.symerix.app.R.id.app_bar);
		setSupportActionBar(toolbar);

		ActionBar bar = getSupportActionBar();
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(getString(R.string.cards_subtitle));

		preferences = new PreferencesHelper(this);

		findViewById(R.id.tv_cards_add_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(CardListActivity.this, CardAddActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
			}
		});

		// PIN security
		layoutCardsSecurity = findViewById(R.id.layout_cards_security);
		// These two layouts are switched by refreshPINLayout; they are never both visible after it
		// runs.
		layoutAddPIN = findViewById(R.id.layout_cards_security_add_pin);
		layoutPINAdded = findViewById(R.id.layout_cards_security_pin_added);
		tvAddPin = findViewById(R.id.tv_cards_add_pin);
		tvAddPin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				// executePendingTransactions forces the show to happen now, so getDialog() can
				// return the dialog and outside touches can be turned off; the null check covers a
				// fragment that still has no dialog.
				DialogFragment diag = LocalSecurityDialog.newInstance(1);
				diag.show(fragmentManager, "fragment_LocalSecurityDialog");
				fragmentManager.executePendingTransactions();
				if (diag.getDialog() != null)
					diag.getDialog().setCanceledOnTouchOutside(false);
			}
		});
		tvChangePin = findViewById(R.id.tv_cards_change_pin);
		tvChangePin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				DialogFragment diag = LocalSecurityDialog.newInstance(3);
				diag.show(fragmentManager, "fragment_LocalSecurityDialog");
				fragmentManager.executePendingTransactions();
				if (diag.getDialog() != null)
					diag.getDialog().setCanceledOnTouchOutside(false);
			}
		});
		tvRemovePin = findViewById(R.id.tv_cards_remove_pin);
		tvRemovePin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				DialogFragment diag = LocalSecurityDialog.newInstance(2);
				diag.show(fragmentManager, "fragment_LocalSecurityDialog");
				fragmentManager.executePendingTransactions();
				if (diag.getDialog() != null)
					diag.getDialog().setCanceledOnTouchOutside(false);
			}
		});

		findViewById(R.id.tv_cards_pin_forgotten).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(CardListActivity.this, CardForgottenActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
			}
		});

		// Sets the PIN section before any cards arrive; onLocalSecurityDialogSuccess calls it
		// again after a PIN change.
		refreshPINLayout();

		listCards = (ListView) findViewById(R.id.lv_cards);
		listCards.setEmptyView(findViewById(R.id.layout_cards_empty));
		listCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only clicks the adapter forwards from the delete icon pass this test, because
				// the adapter hands that icon to performItemClick as the clicked view.
				if (view.getId() == com.symerix.app.R.id.img_row_customer_card_delete) {
					Token token = (Token) parent.getItemAtPosition(position);
					showDeleteTokenDialog(token);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDeleteTokenError(int errorCode, String errorMessage) {
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();

		showError(errorMessage);
	}

	@Override
	public void onDeleteTokenSuccess() {
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();

		// Reloading fetches the list again so the removed card disappears; the reload opens its
		// own progress dialog.
		reloadCards();
	}

	@Override
	public void onLocalSecurityDialogCancel(String message) {
		// no action needs to be taken
	}

	@Override
	public void onLocalSecurityDialogPINForgotten() {
		startActivity(new Intent().setClass(this, CardForgottenActivity.class));
		overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
	}

	@Override
	public void onLocalSecurityDialogSuccess(String pin) {
		// The layout is read back from preferences rather than from the pin passed in.
		refreshPINLayout();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if (isTaskRoot()) {
					// if there is no activity, go to HOME
					startActivity(new Intent().setClass(this, MainBottomNavigation.class));
				}
				finish();
				overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
				break;

			default:
				break;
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

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here covers the first start as well as returning from CardAddActivity or
		// CardForgottenActivity, so added cards appear.
		reloadCards();
	}

	/*
	 * AUXILIARES
	 */
	void deleteCard(Token token) {
		// A new manager per deletion, with the listener set before deleteToken so the result comes
		// back to this activity.
		PaytpvManager manager = new PaytpvManager(CardListActivity.this);
		manager.setPaytpvDeleteTokenListener(CardListActivity.this);

		showLoadingDialog(getString(R.string.card_removing));
		manager.deleteToken(token.getIdUser(), token.getTokenUser());
	}

	private void refreshPINLayout() {
		// Any non-null saved PIN counts as set; null shows the add-PIN layout.
		if (preferences.getPinBuy() != null) {
			layoutAddPIN.setVisibility(View.GONE);
			layoutPINAdded.setVisibility(View.VISIBLE);
		} else {
			layoutAddPIN.setVisibility(View.VISIBLE);
			layoutPINAdded.setVisibility(View.GONE);
		}
	}

	private void reloadCards() {
		// Unlike showLoadingDialog, this dialog can be cancelled with back, and cancelling closes
		// the screen instead of leaving a half-loaded list.
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.loading));
		mDialog.setCancelable(true);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
				overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
			}
		});
		mDialog.show();
		// The dialog just shown is dismissed by whichever Volley listener runs.
		loadCards();
	}

	private void showDeleteTokenDialog(Token token) {
		selectedToken = token;
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The final 0 comes back as the type in OnAreYouSureResponse, which ignores it.
		AreYouSureDialog diag = AreYouSureDialog.newInstance(
				getString(R.string.card_removing),
				getString(R.string.card_remove_sure),
				0);
		diag.show(fragmentManager, "fragment_Areyousure");
	}

	private void showError(String errorMessage) {
		Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
	}

	void showLoadingDialog(String message) {
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(message);
		mDialog.setCancelable(false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
				overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
			}
		});
		mDialog.show();
	}

	private void showTokenResponse(JSONArray cardsArray) throws Exception {
		// An empty array hides the security section and clears the saved PIN and learned flag, so
		// a later refreshPINLayout shows the add-PIN layout again.
		if (cardsArray.length() == 0) {
			layoutCardsSecurity.setVisibility(View.GONE);
			preferences.savePinBuy(null);
			preferences.savePinBuyLearned(false);
		} else {
			layoutCardsSecurity.setVisibility(View.VISIBLE);
		}
		ArrayList<Token> cardList = new ArrayList<>();
		for (int i = 0; i < cardsArray.length(); i++) {
			// A parse failure here throws out to the catch in loadCards, so the toast shows and
			// the list keeps its previous adapter.
			Token token = Token.generateToken(cardsArray.getJSONObject(i));
			cardList.add(token);
		}
		// The resource id 0 is not used for rows, because the adapter inflates its own row layout
		// in getView.
		CardListAdapter adapter = new CardListAdapter(this, 0, cardList);
		listCards.setAdapter(adapter);
	}

	void loadCards() {
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Dismissed before parsing, so every branch below starts with the dialog closed.
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();

				try {
					// optJSONObject returns null when "result" is missing, so such a response
					// throws here and ends in the unexpected-error toast.
					if (response.optJSONObject("result").optBoolean("error")) {
						String message = response.optJSONObject("result").optString("description");
						showError(message);
					} else {
						// optJSONArray returns null when "response" is absent; showTokenResponse
						// then throws and the catch shows the unexpected-error toast.
						final JSONArray cardsArray = response.optJSONArray("response");
						showTokenResponse(cardsArray);
					}
				} catch (Exception e) {
					if (mDialog != null && mDialog.isShowing())
						mDialog.dismiss();

					String message = getString(R.string.comm_unexpected_error);
					showError(message);
				}
			}
		};


		// The endpoint path is appended to the configured API base URL and sent as a GET with no
		// body.
		String request = ApiConfig.API_URL + "wscctpv/cclisttokens";

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(this,
				Request.Method.GET, request, null, null,
				successListener, errorListener);
		VolleySingleton.getInstance(this).getRequestQueue().add(jsObjRequest);
	}

	/**
	 * A field, so it exists before the first loadCards; every Volley failure gives the same
	 * generic message and leaves the current list unchanged.
	 */
	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (mDialog != null && mDialog.isShowing())
				mDialog.dismiss();

			String message = getString(R.string.comm_generic_error);
			showError(message);

		}

	};

}
