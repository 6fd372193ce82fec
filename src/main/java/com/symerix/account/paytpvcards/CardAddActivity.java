/*
 * Lets the user enter a payment card and stores it through a two-step exchange with PaytpvManager.
 * A button press validates the card from the layout, builds a manager, registers this activity for
 * both callbacks, shows a blocking progress dialog and calls addUser. A successful addUser passes
 * the returned id and token, with the same card, to rememberToken. A successful rememberToken
 * closes the dialog and finishes back to the list. Either error closes the dialog, shows the
 * message and leaves the form open for another try.
 */
package com.symerix.account.paytpvcards;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.paytpv.CreditCard;
import com.symerix.paytpv.CreditCardLayout;
import com.symerix.paytpv.PaytpvManager;
import com.symerix.utils.font.FontCache;

public class CardAddActivity extends BaseSymerixActivity implements
		PaytpvManager.OnPaytpvAddUserListener, PaytpvManager.OnPaytpvRememberTokenListener {

	/**
	 * Set on each button press and read again in onAddUserSuccess, so it must still hold the
	 * submitted card when the first callback arrives.
	 */
	CreditCard creditCard;

	CreditCardLayout creditCardLayout;

	/**
	 * A new manager is created on each accepted press, and onAddUserSuccess uses this field for
	 * the second call, so the click must run before any callback.
	 */
	PaytpvManager paytpvManager;

	private ProgressDialog mDialog;

	@Override
	public void onAddUserError(int errorCode, String errorMessage) {
		// The check lets this callback run safely whether the dialog was never created or was
		// already closed.
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();

		// The activity stays open on failure, so the entered card can be corrected and sent again.
		Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAddUserSuccess(final String idUser, final String tokenUser) {
		// The loading dialog stays up through this second call. It is dismissed by either
		// error callback, or by the remember-token success before the activity finishes.
		paytpvManager.rememberToken(idUser, tokenUser, creditCard);
	}

	@Override
	public void onBackPressed() {
		finish();
		// The reverse fade pair mirrors the forward pair the list screen uses when it opens this
		// one.
		overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_add);
		toolbar = findViewById(com.symerix.app.R.id.app_bar);
		setSupportActionBar(toolbar);
		ActionBar bar = getSupportActionBar();
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(getString(R.string.card_add_subtitle));

		final TextView title = findViewById(R.id.tv_add_customer_credit_card_title);
		title.setTypeface(FontCache.get("opensans_blod.ttf", this), Typeface.NORMAL);
		final TextView text = findViewById(R.id.tv_add_customer_credit_card_text);
		text.setTypeface(FontCache.get("opensans_regular.ttf", this), Typeface.NORMAL);

		creditCardLayout = (CreditCardLayout) findViewById(R.id.layout_customer_credit_card);

		findViewById(R.id.tv_cards_add_card_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent unless the layout returns a card; a null result ends the click
				// here.
				creditCard = creditCardLayout.checkAndGetCreditCard();
				if (creditCard != null) {
					// Both listeners are registered before addUser, so either callback reaches
					// this activity.
					paytpvManager = new PaytpvManager(CardAddActivity.this);
					paytpvManager.setPaytpvAddUserListener(CardAddActivity.this);
					paytpvManager.setPaytpvRememberTokenListener(CardAddActivity.this);

					showLoadingDialog(getString(R.string.card_adding));
					paytpvManager.addUser(true, creditCard);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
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
		// Cart and chat are hidden on this screen; both items must exist in the menu built by the
		// base class, or findItem returns null.
		menu.findItem(R.id.action_cart).setVisible(false);
		menu.findItem(R.id.action_chat).setVisible(false);
		return true;
	}

	@Override
	public void onRememberTokenError(int errorCode, String errorMessage) {
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();

		Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRememberTokenSuccess() {
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();

		// Finishing returns to the card list, whose onResume reloads the cards, so the new card
		// shows up there.
		finish();
		overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
	}

	/*
	 * AUXILIARES
	 */
	void showLoadingDialog(String message) {
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(message);
		// Back presses and outside touches cannot close this dialog, so it stays up until a
		// callback dismisses it.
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

}
