package com.symerix.account.inbox;

import com.symerix.config.ApiConfig;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.utils.font.FontCache;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists inbox messages and shows a badge with the unread count. Tapping a row marks it read
 * locally and opens MessageActivity with its id.
 */
public class InboxActivity extends BaseSymerixActivity {
	private static final String URL_INBOX = ApiConfig.API_URL + "wscustomer/inbox";
	private TextView tvInboxDescription;
	private TextView tvInboxNumMsg;
	private ListView listMessages;
	private MessageAdapter adapter;
	private List<Message> messages;
	private ProgressDialog mDialog;
	
	private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// The dialog is null before the first onResume and may already be dismissed or
			// cancelled.
			if(mDialog!=null && mDialog.isShowing())
				mDialog.dismiss();
			// Any exception shows the unexpected-error toast. That includes a missing "result" or
			// "response", and a missing "messages" array, since optJSONArray gives null and
			// showResponse then fails on length().
			try {
				if (response.optJSONObject("result").optBoolean("error")) {
					showError(response.optJSONObject("result").optString("description"));
				} else {
					JSONArray messages = response.optJSONObject("response").optJSONArray("messages");
					showResponse(messages);
				}
			} catch (Exception e) {
				if(mDialog!=null && mDialog.isShowing())
					mDialog.dismiss();
				showError(getString(R.string.comm_unexpected_error));
			}
		}
	};

	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if(mDialog!=null && mDialog.isShowing())
				mDialog.dismiss();
			showError(getString(R.string.comm_generic_error));
		}
	};
	
	private void showError(String msg){
		Toast.makeText(InboxActivity.this, msg, Toast.LENGTH_LONG).show();
	}
	
	private void showResponse(JSONArray messages) throws Exception{
		// Replaced on every load. The click listener indexes this list, so it must be the same
		// list the adapter holds.
		this.messages = new ArrayList<Message>();
		int newMessages=0;
		
		for (int i = 0; i < messages.length(); i++) {
			final JSONObject message = messages.getJSONObject(i);
			this.messages.add(new Message(message.optString("id"), message.optString("subject"), message.optString("date"),message.optBoolean("is_read")));
			// optBoolean defaults to false, so a message without "is_read" counts as unread.
			if(!message.optBoolean("is_read"))
				newMessages++;
	    }
		
		adapter = new MessageAdapter(InboxActivity.this, 0, this.messages);
		listMessages.setAdapter(adapter);
		
		// For example, 3 unread out of 5 sets the badge to "3" and fades it in.
		if(newMessages>0){
			tvInboxNumMsg.setText(String.valueOf(newMessages));
			tvInboxNumMsg.setVisibility(View.VISIBLE);
			Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
			tvInboxNumMsg.startAnimation(animationFadeIn);
		}else{
			// onResume has already made the badge INVISIBLE before loading, so after a resume with
			// no unread messages this branch does nothing.
			if(tvInboxNumMsg.getVisibility() == View.VISIBLE){
				Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
				tvInboxNumMsg.startAnimation(animationFadeOut);
				tvInboxNumMsg.setVisibility(View.INVISIBLE);
			}
		}
			
	}
	
	void loadInbox(){
		JsonObjectRequest myRequest = new JsonObjectRequest(this, com.android.volley.Request.Method.GET,
                URL_INBOX, null, null, successListener, errorListener);
		
		VolleySingleton.getInstance(this).getRequestQueue().add(myRequest);
	}
	
	@Override
	public void onBackPressed(){
		finish();
		overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);

		toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.account_title));
		actionBar.setSubtitle(getString(R.string.inbox_subtitle));
		
		tvInboxDescription = (TextView) findViewById(R.id.tv_inbox_description);
        tvInboxDescription.setTypeface(FontCache.get("helvetica_neue_light.otf", this), Typeface.NORMAL);

        tvInboxNumMsg = (TextView) findViewById(R.id.tv_inbox_num_msg);
                
        listMessages = (ListView) findViewById(R.id.lv_inbox);
        
        // With no messages, tv_inbox_empty is shown instead of the list.
        listMessages.setEmptyView(InboxActivity.this.findViewById(R.id.tv_inbox_empty));
        listMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String idMessage = ((Message)parent.getItemAtPosition(position)).getId();
				// Only the local copy is marked read. The reload in the next onResume replaces it
				// with what the server returns.
				messages.get(position).setRead(true);
				adapter.notifyDataSetChanged();
				
				Intent showMessage_Intent = new Intent().setClass(InboxActivity.this, MessageActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putString("id_message", idMessage);
				showMessage_Intent.putExtras(bundle);
				
				startActivity(showMessage_Intent);
				overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
            }
        });

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
				break;
		}
		// The home case also falls through to super after finishing.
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
		// Hidden before each reload so the badge only reappears with a fresh count.
		tvInboxNumMsg.setVisibility(View.INVISIBLE);
		
		// A new dialog is created on each resume. Cancelling it closes the activity, not just the
		// request.
		if(mDialog!=null && mDialog.isShowing())
			mDialog.dismiss();
		mDialog = new ProgressDialog(InboxActivity.this);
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
		loadInbox();
	}
}
