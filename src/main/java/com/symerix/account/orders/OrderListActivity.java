/*
 * Fetches the customer's orders from the wscustomer/customer-orders endpoint, shows them in a
 * ListView and opens OrderActivity for the tapped order. onCreate builds the toolbar and the list,
 * shows a cancelable progress dialog and then calls loadOrders. loadOrders queues a Volley GET
 * whose outcome lands in successListener or errorListener. Both listeners dismiss the dialog; the
 * success path parses the orders array into Order objects and installs an OrderListAdapter.
 * Cancelling the dialog, or leaving through back or home, finishes the activity with the reverse
 * transition.
 */
package com.symerix.account.orders;

import com.symerix.config.ApiConfig;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import com.symerix.utils.font.FontCache;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListActivity extends BaseSymerixActivity {
	
	/**
	 * Created in onCreate before the request is queued, so the listeners can reach it. They check
	 * that it is still showing before dismissing it.
	 */
	private ProgressDialog mDialog;
	private ListView listOrders;
		
	/**
	 * Success listener for the volley request.
	 */
	private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if(mDialog!=null && mDialog.isShowing()){
				mDialog.dismiss();
    		}						
			
			// Obtain results object
			try {
				//to capture error
				if(response.optJSONObject("result").optBoolean("error")){
					showError(response.optJSONObject("result").optString("description"));
					return;
				}

				JSONArray orders = response.optJSONObject("response").optJSONArray("orders");				
				showResponse(orders);
				
			} catch (Exception e) {
				if(mDialog!=null && mDialog.isShowing()){
					mDialog.dismiss();
				}				
				showError(getString(R.string.comm_unexpected_error));
			}			
		}
	};	
	
	/**
	 * Error listener for the volley request.
	 */
	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if(mDialog!=null && mDialog.isShowing()){
				mDialog.dismiss();
    		}			
			showError(getString(R.string.comm_generic_error));
		}
	};
	
	/**
	 * Display error messages.
	 * @param message.
	 */
	private void showError(String message){
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.show();
	}	
	
	/**
	 * Response got.
	 * @param orders.
	 */
	private void showResponse(JSONArray orders) throws Exception{
						
		// getJSONObject throws on any element that is not an object. The exception reaches
		// successListener's catch, so one bad entry leaves the whole list unset.
		ArrayList<Order> ordersList = new ArrayList<Order>();
		
		for(int i=0; i < orders.length(); i++){
			Order order = Order.generateOrder(orders.getJSONObject(i));
			ordersList.add(order);
		}
						
		// The 0 resource id is not used for rows, because OrderListAdapter inflates its own layout
		// in getView.
		OrderListAdapter ordersAdapter = new OrderListAdapter(this, 0, ordersList);

		listOrders.setAdapter(ordersAdapter);
	}	
	
	/**
	 * Load orders using web service.
	 */	
	void loadOrders(){
		
		// Nothing here waits for the reply. listOrders and mDialog must already be assigned before
		// this runs, since the listeners use both.
		JsonObjectRequest mCustomObjectRequest = new JsonObjectRequest(this, Request.Method.GET, 
															ApiConfig.API_URL + "wscustomer/customer-orders", null, null, 														
															successListener, errorListener);
		
		// Access the RequestQueue through your singleton class.
		VolleySingleton.getInstance(this).getRequestQueue().add(mCustomObjectRequest);	
	}	

	@Override
	public void onBackPressed() {
		finish();	   
        // overridePendingTransition applies to the finish() just before it, giving back navigation
        // the reverse animation.
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);			
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_order_list);
		
		//Load toolbar
		setSupportActionBar(toolbar = (Toolbar)findViewById(com.symerix.app.R.id.app_bar));
		
	    ActionBar actionBar = getSupportActionBar();
	    actionBar.setHomeButtonEnabled(true);
	    actionBar.setDisplayHomeAsUpEnabled(true);	    
		actionBar.setTitle(getString(R.string.orders_subtitle));		
		
		//set typefaces
		TextView tvOrderList = (TextView)findViewById(R.id.tv_order_list_title);
		tvOrderList.setTypeface(FontCache.get("helvetica_neue_light.otf", this), Typeface.NORMAL);		
				
		// Show list of orders				
		listOrders = (ListView)findViewById(R.id.lv_orders);
		// The empty view shows while the list has no adapter or an empty one. That covers both the
		// loading period and an empty orders array.
		listOrders.setEmptyView(findViewById(R.id.tv_orders_empty));	
		listOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Order orderSelected = (Order) parent.getItemAtPosition(position); 				
				
				// Call next Activity					
				Intent productIntent = new Intent().setClass(OrderListActivity.this, OrderActivity.class);
				Bundle extras = new Bundle();
				extras.putString("id_order", orderSelected.getOrderId());
				productIntent.putExtras(extras);	 				
				OrderListActivity.this.startActivity(productIntent);					
				overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
            }
        });		
		
		// Show a loading message	
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.loading));
		mDialog.setCancelable(true);
		// Cancelling the dialog while loading, for example with the back key, closes the whole
		// screen instead of leaving an empty list.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog){
				OrderListActivity.this.finish();
				overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);				
			}
		});
		mDialog.show();			
		
		// Load list of orders from web service	
		loadOrders();					
			
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        }
        return super.onOptionsItemSelected(item);
    }	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// findItem returns null when the menu lacks an id, so the menu built by the base class
		// must contain action_cart and action_chat.
		menu.findItem(R.id.action_cart).setVisible(false);
		menu.findItem(R.id.action_chat).setVisible(false);
 		
	    return true;
	}

}
