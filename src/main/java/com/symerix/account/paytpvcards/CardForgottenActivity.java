package com.symerix.account.paytpvcards;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.config.ApiConfig;
import com.symerix.paytpv.PaytpvManager;
import com.symerix.paytpv.Token;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Forgotten card PIN. The PIN only guards the saved cards on this device, so it cannot be
 * recovered: the saved cards are removed and the PIN cleared; the cards can then be added again
 * with a new PIN.
 */
public class CardForgottenActivity extends BaseSymerixActivity implements PaytpvManager.OnPaytpvDeleteTokenListener {

	private final ArrayList<Token> tokens = new ArrayList<>();
	private PaytpvManager paytpvManager;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_forgotten);
		setupToolbar((Toolbar) findViewById(com.symerix.app.R.id.app_bar), null);
		getSupportActionBar().setTitle(getString(R.string.cards_subtitle));

		findViewById(R.id.tv_card_forgotten_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeCards();
			}
		});
	}

	private void removeCards() {
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.card_removing));
		mDialog.setCancelable(false);
		mDialog.show();

		JsonObjectRequest request = new JsonObjectRequest(this, Request.Method.GET,
				ApiConfig.API_URL + ApiConfig.API_PAYTPV_GET_TOKENS, null, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.optJSONObject("result").optBoolean("error")) {
								onDeleteTokenError(0, response.optJSONObject("result").optString("description"));
								return;
							}
							JSONArray cards = response.optJSONArray("response");
							for (int i = 0; i < cards.length(); i++)
								tokens.add(Token.generateToken(cards.getJSONObject(i)));
							paytpvManager = new PaytpvManager(CardForgottenActivity.this);
							paytpvManager.setPaytpvDeleteTokenListener(CardForgottenActivity.this);
							deleteNext();
						} catch (Exception e) {
							onDeleteTokenError(0, getString(R.string.comm_unexpected_error));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onDeleteTokenError(0, getString(R.string.comm_generic_error));
					}
				});
		VolleySingleton.getInstance(this).getRequestQueue().add(request);
	}

	/**
	 * Deletes the cards one after the other; once none is left the PIN goes too.
	 */
	private void deleteNext() {
		if (tokens.isEmpty()) {
			PreferencesHelper preferences = new PreferencesHelper(this);
			preferences.savePinBuy(null);
			preferences.savePinBuyLearned(false);
			mDialog.dismiss();
			onBackPressed();
			return;
		}
		Token token = tokens.remove(0);
		paytpvManager.deleteToken(token.getIdUser(), token.getTokenUser());
	}

	@Override
	public void onDeleteTokenSuccess() {
		deleteNext();
	}

	@Override
	public void onDeleteTokenError(int errorCode, String errorMessage) {
		tokens.clear();
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
		Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
	}
}
