/*
 * Shows one ticket's subject, department, status and message thread, and lets the user post
 * replies to it. onCreate reads the ticket_id extra and calls refreshMessages, which runs
 * loadTicketMessages as a GET. detailsListener passes the parsed ticket to showTicket, which
 * flattens messages and staff responses into one list for showMessages to bind. A tap on send
 * wraps the text as {"message": text} for sendMessage, which PUTs to the same URL;
 * sendMessageListener appends the server's echo to that list. Each request opens a new loading
 * dialog in mDialog, and the listeners close it.
 */
package com.symerix.account.tickets;

import com.symerix.config.ApiConfig;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.symerix.version2.MainBottomNavigation;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketDetailsActivity extends BaseSymerixActivity {
	private ListView								listMessages;
	private EditText								etMessage;

	private TicketMessagesAdapter					adapter;
	/**
	 * Replaced by showTicket on every load and handed to the adapter in showMessages.
	 * sendMessageListener appends to it, so a reply that arrives before any ticket is shown finds
	 * it null; the listener's catch then shows the unexpected-error toast.
	 */
	private ArrayList<TicketMessage>				messages;
	private ProgressDialog							mDialog;
	/**
	 * Set only from the ticket_id extra. It stays null when that extra is absent, and no load is
	 * started.
	 */
	private String									ticketId;
	private ActionBar				mActionBar;

	// Response for the ticket details
	Response.Listener<JSONObject> detailsListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject jsonObject) {
			// Dismiss the dialog
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}

			// Format and show the response
			try {
				// A missing "result" object yields null here, and the exception from the next line
				// reaches the catch below.
				JSONObject result = jsonObject.optJSONObject("result");
				boolean error = result.optBoolean("error");

				if (error) {
					String errorValue = result.optString("description");
					showError(errorValue);
				}
				else {
					JSONObject responseContent = jsonObject.optJSONObject("response");
					JSONObject ticketJson = responseContent.optJSONObject("ticket");
					String ticketUserName = ticketJson.optString("name");
					// If "messages" is absent this is null, and the exception raised in showTicket
					// is caught below as an unexpected error.
					JSONArray ticketMessages = ticketJson.optJSONArray("messages");

					Ticket ticket = Ticket.generateTicket(ticketJson);
					showTicket(ticket, ticketUserName, ticketMessages);
				}
			} catch (Exception e) {
				// Dismiss the dialog
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				showError(getString(R.string.comm_unexpected_error));
			}
		}
	};

	// Error response
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Dismiss the dialog
			if ((mDialog != null) && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			showError(getString(R.string.comm_generic_error));
		}
	};

	// Show the message after sending it
	Response.Listener<JSONObject> sendMessageListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject jsonObject) {
			// Dismiss the dialog
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}

			// Format and show the response
			try {
				JSONObject result = jsonObject.optJSONObject("result");
				boolean error = result.optBoolean("error");

				if (error) {
					String errorValue = result.optString("description");
					showError(errorValue);
				}
				else {
					JSONObject responseContent = jsonObject.optJSONObject("response");
					// The reply is read from "ticket_info", not "ticket" as in the details
					// response.
					JSONObject messageJson = responseContent.optJSONObject("ticket_info");
					// The server's echo of the reply is shown as the user's own message.
					TicketMessage messageObj = new TicketMessage(messageJson.optString("name"), messageJson.optString("text"), messageJson.optString("date"), TicketMessage.TICKET_MESSAGE_ORIGIN_USER);

					// Add the message to the list, update and scroll down
					messages.add(messageObj);
					// Only notifies the adapter that showMessages built, rather than building a
					// new one.
					adapter.notifyDataSetChanged();

					// Empty the edit text
					etMessage.setText("");

					// Close the keyboard
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(etMessage.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);

					// Auto scroll
					listMessages.setSelection(adapter.getCount() - 1);
				}
			} catch (Exception e) {
				// Dismiss the dialog
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				showError(getString(R.string.comm_unexpected_error));
			}
		}
	};


	/**
	 * True when this activity is the root of its task, so closing it would leave no screen of the
	 * app behind it.
	 */
	private boolean isLastStack() {
		return isTaskRoot();
	}


	private void showError(String errorValue) {
		Toast.makeText(this, errorValue, Toast.LENGTH_LONG).show();
	}


	/**
	 * Builds a fresh list by adding each message as a user entry, followed by its staff responses
	 * as agent entries. Every user entry takes the ticket's name, not a per-message name. Example:
	 * [{A, responses [r1, r2]}, {B}] gives A(user), r1(agent), r2(agent), B(user).
	 */
	void showTicket(Ticket ticket, String user, JSONArray messages) {
		mActionBar.setSubtitle(getString(R.string.ticket_details_subtitle_number) + " " + ticket.getTicketNumber());

		TextView textView = (TextView) findViewById(R.id.tv_ticket_details_subject);
		textView.setText(ticket.getSubject());

		textView = (TextView) findViewById(R.id.tv_ticket_details_dept);
		textView.setText(ticket.getDeptName());
		textView = (TextView) findViewById(R.id.tv_ticket_details_status);
		textView.setText(ticket.getStatus());
		this.messages = new ArrayList<TicketMessage>();

		// Iterate the messages
		JSONObject message;
		try {
			// getString throws if "text" or "date" is missing. The catch below stops the loop, but
			// the entries added so far are still shown.
			for (int i = 0; i < messages.length(); i++) {
				message = messages.getJSONObject(i);
				if (message != null) {
					this.messages.add(new TicketMessage(user, message.getString("text"), message.getString("date"), TicketMessage.TICKET_MESSAGE_ORIGIN_USER));

					JSONArray responses = message.optJSONArray("responses");

					if (responses != null) {
						JSONObject response;
						for (int j = 0; j < responses.length(); j++) {
							response = responses.getJSONObject(j);
							if (response != null) {
								this.messages.add(new TicketMessage(response.optString("staff_name"), response.getString("text"), response.getString("date"), TicketMessage.TICKET_MESSAGE_ORIGIN_AGENT));
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a parse failure, so a partial thread is still displayed.
		showMessages();
	}


	/** Load the ticket messages */
	public void loadTicketMessages() {
		// Show the loading dialog
		showLoadingDialog(getString(R.string.ticket_details_loading));

		// Generate the URL
		String url = ApiConfig.API_URL + "wscustomer/tickets/" + ticketId;

		// Create the request
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(this, Request.Method.GET, url, null, null, detailsListener, errorListener);

		// Add the request to the RequestQueue.
		VolleySingleton.getInstance(this).getRequestQueue().add(jsObjRequest);
	}


	/** Refresh the messages */
	void refreshMessages() {
		// Load the messages
		this.loadTicketMessages();
	}


	@Override
	public void onBackPressed() {
		// Back to the main activity
		if (isLastStack()) {
			// Opens the main screen first, so backing out of a root task does not leave the app.
			startActivity(new Intent().setClass(this, MainBottomNavigation.class));
		}

		finish();
		overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_details);

		// Show the action bar with back button
		toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
		setSupportActionBar(toolbar);
		this.mActionBar = getSupportActionBar();
		this.mActionBar.setHomeButtonEnabled(true);
		this.mActionBar.setDisplayHomeAsUpEnabled(true);
		this.mActionBar.setTitle(getString(R.string.ticket_details_title));

		listMessages = (ListView) findViewById(R.id.lv_ticket_messages);
		// The empty view is shown until a load fills the list, and it stays shown when no ticket
		// id was passed.
		listMessages.setEmptyView(findViewById(R.id.tv_tickets_empty));
		etMessage = (EditText) findViewById(R.id.et_ticket_message_text);

		ImageView send_message = (ImageView) findViewById(R.id.img_ticket_message_send);
		send_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// matches("") is true only for exactly empty text. A message of spaces alone is
				// still sent.
				if (!etMessage.getText().toString().matches("")) {
					JSONObject message = new JSONObject();
					try {
						message.put("message", etMessage.getText().toString());
						sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// The ticket is fetched on every creation, since neither its id nor its messages are kept
		// in the saved state.
		if (getIntent() != null) {
			// Get the ticket id from the past activity
			Bundle extras = this.getIntent().getExtras();
			// With no extras or no ticket_id, nothing is requested, and a later send would target
			// a null id.
			if (extras != null) {
				// Get the object as a parameter
				if (extras.containsKey("ticket_id")) {
					ticketId = extras.getString("ticket_id");
					this.refreshMessages();
				}
			}
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Back to the main activity
		if (id == android.R.id.home) {
			// Button back
			// Back to the main activity
			if (isLastStack()) {
				// Same handling as onBackPressed, but super is still called afterwards.
				startActivity(new Intent().setClass(this, MainBottomNavigation.class));
			}

			finish();
			overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem item_cart = menu.findItem(R.id.action_cart);
		// Cart and chat entries are hidden on this screen, and returning true keeps the menu
		// shown.
		item_cart.setVisible(false);

		MenuItem item_chat = menu.findItem(R.id.action_chat);
		item_chat.setVisible(false);
		return true;
	}


	/** Send the message
	 * 
	 * @param message */
	public void sendMessage(JSONObject message) {
		// Uses the same URL as loadTicketMessages, with PUT and a {"message": text} body. Its
		// result arrives in sendMessageListener, and failures go to the shared errorListener.
		showLoadingDialog(getString(R.string.ticket_message_sending));

		// Generate the URL
		String url = ApiConfig.API_URL + "wscustomer/tickets/" + ticketId;

		// Create the request
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(this, Request.Method.PUT, url, null, message, sendMessageListener, errorListener);

		// Add the request to the RequestQueue.
		VolleySingleton.getInstance(this).getRequestQueue().add(jsObjRequest);
	}


	/** Show the loading dialog while loading */
	public void showLoadingDialog(String message) {

		// Each call creates a new dialog and overwrites mDialog, so the listeners can dismiss only
		// the latest one. Cancelling it with back finishes the activity, but the pending request
		// is not cancelled here.
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(message);
		mDialog.setCancelable(true);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
				overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
			}
		});
		mDialog.show();
	}


	/** Fill the list view with the messages */
	public void showMessages() {
		// A new adapter is built on each load. The selection moves to the last index, so the
		// newest entry is in view.
		adapter = new TicketMessagesAdapter(this, 0, messages);
		listMessages.setAdapter(adapter);
		// Auto scroll
		listMessages.setSelection(adapter.getCount() - 1);
	}
}
