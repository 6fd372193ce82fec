/*
 * Shows one inbox message and lets the customer delete it. The message id arrives in the
 * "id_message" extra, and URL plus that id is the address for both the GET and the DELETE.
 * onCreate shows a cancellable progress dialog and starts the GET. A successful load puts the
 * subject in a text view and the action-bar subtitle and renders the body as HTML, while any
 * failure shows a long toast. The clear menu item sends the DELETE, whose success closes the
 * screen. Cancelling the dialog, back and home all finish with the same reverse fade animation.
 */
package com.symerix.account.inbox;

import com.symerix.config.ApiConfig;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import org.json.JSONObject;

public class MessageActivity extends BaseSymerixActivity {
    /**
     * Ends in a slash, so the id is appended directly, for example "42" gives
     * ".../wscustomer/inbox/42".
     */
    private static final String URL = ApiConfig.API_URL + "wscustomer/inbox/";

    private ProgressDialog mDialog;
    private TextView tvSubject;
    private WebView webViewMessage;
    /**
     * Set only when the launching intent carries the "id_message" extra.
     */
    private String idMessage;
    /**
     * Kept as a field so showMessage can set the subtitle after the load.
     */
    ActionBar actionBar;
    
    private final Response.Listener<JSONObject> successLoadListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if(mDialog!=null && mDialog.isShowing())
				mDialog.dismiss();
			try {
				// A server-reported error shows the server's own description. The screen stays
				// open with empty views.
				if (response.optJSONObject("result").optBoolean("error")) {
					showLoadError(response.optJSONObject("result").optString("description"));
				} else {
					JSONObject message = response.optJSONObject("response").optJSONObject("message");
					showMessage(message);
				}
			} catch (Exception e) {
				if(mDialog!=null && mDialog.isShowing())
					mDialog.dismiss();
				showLoadError(getString(R.string.comm_unexpected_error));
			}
		}
	};

	/**
	 * A network or HTTP failure shows a generic communication error and leaves the screen open.
	 */
	private final Response.ErrorListener errorLoadListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if(mDialog!=null && mDialog.isShowing())
				mDialog.dismiss();
			showLoadError(getString(R.string.comm_generic_error));
		}
	};
	
	/**
	 * On a confirmed delete the screen closes. A server-reported error leaves it open so the
	 * customer can retry from the menu.
	 */
	private final Response.Listener<JSONObject> successDeleteListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if(mDialog!=null && mDialog.isShowing())
				mDialog.dismiss();
			
			try {
				if (response.optJSONObject("result").optBoolean("error")) {
					showDeleteError(response.optJSONObject("result").optString("description"));
				} else {
					finish();
					overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
				}
			} catch (Exception e) {
				if(mDialog!=null && mDialog.isShowing())
					mDialog.dismiss();
				showDeleteError(getString(R.string.comm_unexpected_error));
			}
		}
	};

	private final Response.ErrorListener errorDeleteListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if(mDialog!=null && mDialog.isShowing())
				mDialog.dismiss();
			showDeleteError(getString(R.string.comm_generic_error));
		}
	};
	
	private void showDeleteError(String msg){
		Toast.makeText(MessageActivity.this, msg, Toast.LENGTH_LONG).show();
	}
	
	private void showLoadError(String msg){
		Toast.makeText(MessageActivity.this, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * optString returns an empty string for missing keys, so an incomplete message shows blank
	 * fields rather than throwing. BASE_URL lets relative links and images in the HTML resolve,
	 * and "about:blank" is the history URL.
	 */
	private void showMessage(JSONObject message) {
		tvSubject.setText(message.optString("customer_inbox_message_subject"));
		actionBar.setSubtitle(message.optString("customer_inbox_message_subject"));
		webViewMessage.loadDataWithBaseURL(ApiConfig.BASE_URL, message.optString("customer_inbox_message_text"), "text/html", "UTF-8", "about:blank");
	}
	
	/**
	 * No progress dialog is shown here. The listeners dismiss it only if it happens to be showing.
	 */
	void deleteMessage(){
		String urlDelete = URL + idMessage;

        JsonObjectRequest myRequest = new JsonObjectRequest(this, com.android.volley.Request.Method.DELETE,
                urlDelete, null, null, successDeleteListener, errorDeleteListener);
		
		VolleySingleton.getInstance(this).getRequestQueue().add(myRequest);
	}
	
	void loadMessage(){
		String urlDelete = URL + idMessage;

        JsonObjectRequest myRequest = new JsonObjectRequest(this, com.android.volley.Request.Method.GET,
                urlDelete, null, null, successLoadListener, errorLoadListener);
		
		VolleySingleton.getInstance(this).getRequestQueue().add(myRequest);
	}
	
	@Override
	public void onBackPressed(){
		finish();
		overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
	}
    /**
     * Suppresses the deprecation warning for ProgressDialog.
     */
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

		toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.inbox_message_subtitle));
        
        Bundle extras = getIntent().getExtras();
    	if(extras != null && extras.containsKey("id_message")){
    		idMessage = extras.getString("id_message");
    	}
    	
    	tvSubject = (TextView)MessageActivity.this.findViewById(R.id.tv_inbox_message_subject);
    			
    	webViewMessage = (WebView) MessageActivity.this.findViewById(R.id.webView_inbox_message);
    	mDialog = new ProgressDialog(MessageActivity.this);
		mDialog.setMessage(getString(R.string.inbox_loading));
        // Back while loading cancels the dialog, and onCancel then closes the screen instead of
        // leaving an empty message view.
        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
				overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
			}
			
		});
        // Shown before the request is queued, so it covers the whole load until a listener
        // dismisses it.
        mDialog.show();
        loadMessage();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.clear_ok_menu, menu);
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
				// The result is handled by successDeleteListener and errorDeleteListener.
				deleteMessage();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
		// Of the inflated actions, only clear stays visible on this screen.
		menu.findItem(R.id.action_cart).setVisible(false);
		menu.findItem(R.id.action_chat).setVisible(false);
		menu.findItem(R.id.action_ok).setVisible(false);
		menu.findItem(R.id.action_clear).setVisible(true);
		return true;
	}
}
