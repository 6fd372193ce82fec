/*
 * Lets the user open a new support ticket. onCreate prepares the views and calls loadTopics, which
 * GETs the topic list; successTopicListener passes that list to showResponse, which fills the
 * spinner with a placeholder at position 0 followed by the topics. Tapping submit runs
 * submitTicket, which checks the topic, subject and message and then builds a nested JSON body for
 * sendTicket to POST. On success, successTicketListener logs an analytics event, shows a toast and
 * finishes the activity. Both requests share mDialog and errorListener, and onDestroy cancels the
 * requests tagged with this activity.
 */
package com.symerix.account.tickets;

import com.symerix.config.ApiConfig;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.utils.font.FontCache;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketGeneratorActivity extends BaseSymerixActivity {
	private Spinner		spinnerTopics;
	private EditText	etSubject;
	private EditText	etMessage;

	private ProgressDialog mDialog;


	private void showError(String error) {
		Toast toast = Toast.makeText(this, error, Toast.LENGTH_LONG);
		toast.show();
	}


	/**
	 * Position 0 is the hint entry with id "0", which is why submitTicket rejects positions at or
	 * below 0. For example, three topics give four spinner items. A null array throws, and
	 * successTopicListener's catch reports it.
	 */
	private void showResponse(JSONArray topics) throws Exception {
		ArrayList<Topic> list = new ArrayList<Topic>();
		list.add(new Topic("0", getString(R.string.ticket_generator_topic_hint)));

		// Iterate the topics
		for (int i = 0; i < topics.length(); i++) {
			list.add(Topic.generateTopic(topics.optJSONObject(i)));
		}

		// Attaching data adapter to spinner
		ArrayAdapter<Topic> dataAdapter = new ArrayAdapter<Topic>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTopics.setAdapter(dataAdapter);
	}


	void showLoadingDialog(String message) {
		// Each call replaces mDialog. Cancelling the dialog finishes the screen.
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


	// Response
	private final Response.Listener<JSONObject> successTopicListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// Dismiss the dialog
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}

			// Format and show the response
			try {
				JSONObject result = response.optJSONObject("result");
				boolean error = result.optBoolean("error");

				if (error) {
					String errorValue = result.optString("description");
					showError(errorValue);
				}
				else {
					// Here "response" is a bare array of topics, not an object.
					JSONArray responseContent = response.optJSONArray("response");
					showResponse(responseContent);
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
	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Dismiss the dialog
			if ((mDialog != null) && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			showError(getString(R.string.comm_generic_error));
		}
	};

	// Success ticket generated
	private final Response.Listener<JSONObject> successTicketListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// Dismiss the dialog
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}

			// Format and show the response
			try {
				JSONObject result = response.optJSONObject("result");
				boolean error = result.optBoolean("error");

				if (!error) {
					// Analytics sits in its own try, so a failure there never blocks the toast and
					// finish that follow.
					try {
						// Send the Facebook event
						Topic currentTopic = (Topic) spinnerTopics.getSelectedItem();
						String topicId = currentTopic.getTopicId();
						FacebookAnalyticsSingleton.getInstance(TicketGeneratorActivity.this).eventCreateTicket(true, topicId);
					} catch (Exception ee) {
						// Do nothing...
					}

					Toast.makeText(TicketGeneratorActivity.this, getString(R.string.ticket_generated), Toast.LENGTH_LONG).show();
					finish();
					overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
				}
				else {
					String errorValue = result.optString("description");
					showError(errorValue);

					// Facebook event
					try {
						// A failed creation is logged with an empty topic id.
						FacebookAnalyticsSingleton.getInstance(TicketGeneratorActivity.this).eventCreateTicket(false, "");
					} catch (Exception ee) {
						// Do nothing...
					}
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
	 * The checks run in order topic, subject, then message, and only the first failure is shown.
	 * Position -1, which the spinner reports when nothing is selected, is rejected along with the
	 * hint at 0.
	 */
	void submitTicket() {
		String errorMsg = null;
		Topic currentTopic = null;

		// Check the topic
		int topicPos = spinnerTopics.getSelectedItemPosition();
		if (topicPos <= 0) {
			errorMsg = getString(R.string.ticket_error_topic_empty);
			showError(errorMsg);
			return;
		}

		currentTopic = (Topic) spinnerTopics.getSelectedItem();
		String topicId = currentTopic.getTopicId();

		// Check the subject
		String subject = etSubject.getText().toString();
		// Only an exactly empty subject fails. Whitespace alone passes.
		if (subject.matches("")) {
			errorMsg = getString(R.string.ticket_error_subject_empty);
			showError(errorMsg);
			return;
		}

		// Check the message
		String message = etMessage.getText().toString();
		if (message.matches("")) {
			errorMsg = getString(R.string.ticket_error_message_empty);
			showError(errorMsg);
			return;
		}

		// Send the information to the server
		JSONObject sendRequest = new JSONObject();
		// Builds the body {"ticket_info": {"Message": {"message": text}, "subject": subject,
		// "topic_id": id}}. The capitalised "Message" key is kept as the code has it.
		JSONObject ticketInfo = new JSONObject();
		JSONObject messageInfo = new JSONObject();
		try {
			messageInfo.put("message", message);

			ticketInfo.put("Message", messageInfo);
			ticketInfo.put("subject", subject);
			ticketInfo.put("topic_id", topicId);

			sendRequest.put("ticket_info", ticketInfo);

			// Create the ticket on the server
			sendTicket(sendRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * POSTs to the tickets collection URL. No tag is set, so onDestroy's cancelAll(this) does not
	 * cancel this request.
	 */
	void sendTicket(JSONObject sendRequest) {
		// Show the loading dialog
		showLoadingDialog(getString(R.string.ticket_generating));

		// Generate the URL
		String url = ApiConfig.API_URL + "wscustomer/tickets";

		// Create the request
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(this, Request.Method.POST, url, null, sendRequest, successTicketListener, errorListener);

		// Add the request to the RequestQueue.
		VolleySingleton.getInstance(this).getRequestQueue().add(jsObjRequest);
	}


	void loadTopics() {
		// Show the loading dialog
		showLoadingDialog(getString(R.string.tickets_loading_topics));

		// Generate the URL
		String url = ApiConfig.API_URL + "wscustomer/topics";

		// Create the request
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(this, Request.Method.GET, url, null, null, successTopicListener, errorListener);
		// This tag is what lets cancelAll(this) in onDestroy drop the topics request.
		jsObjRequest.setTag(this);

		// Add the request to the RequestQueue.
		VolleySingleton.getInstance(this).getRequestQueue().add(jsObjRequest);
	}


	@Override
	public void onBackPressed() {
		finish();
		// Finishes without opening another screen, using the same reverse transition as the other
		// exits.
		overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_generator);

		// Show the action bar with back button
		toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.ticket_generator_subtitle));

		TextView textView = (TextView) findViewById(R.id.tv_tickets_generator_desc);
		textView.setTypeface(FontCache.get("helvetica_neue_light.otf", this), Typeface.NORMAL);
		textView = (TextView) findViewById(R.id.tv_tickets_generator_alert);
		textView.setTypeface(FontCache.get("helvetica_neue_roman.otf", this), Typeface.NORMAL);

		spinnerTopics = (Spinner) findViewById(R.id.spinner_ticket_generate_topic);
		etSubject = (EditText) findViewById(R.id.et_ticket_generate_subject);
		etMessage = (EditText) findViewById(R.id.et_ticket_generate_message);
		TextView tvSubmit = (TextView) findViewById(R.id.tv_ticket_generate);
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitTicket();
			}
		});

		// Topics are requested on every creation, and the spinner stays empty until they arrive.
		this.loadTopics();
	}


	@Override
	protected void onDestroy() {
		// Closes any loading dialog before the activity's window is destroyed.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// Cancels only the requests tagged with this activity, which here is the topics load.
		VolleySingleton.getInstance(this).getRequestQueue().cancelAll(this);
		super.onDestroy();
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
			finish();
			overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem item_cart = menu.findItem(R.id.action_cart);
		// Cart and chat entries are hidden on this screen as well.
		item_cart.setVisible(false);

		MenuItem item_chat = menu.findItem(R.id.action_chat);
		item_chat.setVisible(false);
		return true;
	}
}
