/*
 * Shows the shopping cart as a list. It fetches the cart from the server with a GET, hands the
 * product and totalization arrays to the shared checkout cart singleton, and builds the list
 * adapter and the totals footer from what that singleton returns. Per-row buttons send a PUT
 * (quantity change) or a DELETE request. On success the host activity is told the cart changed and
 * the whole cart is reloaded, so the screen is redrawn from a fresh server response. The progress
 * bar doubles as a busy flag: row buttons act only while it is hidden. A touch listener shared by
 * all rows lets each row be swiped sideways.
 */
package com.symerix.cart;

import com.symerix.config.ApiConfig;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.symerix.R;
import com.symerix.cart.CartProductsAdapter.ViewHolder;
import com.symerix.cart.checkout.CheckoutCartSingleton;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.utils.analytics.FirebaseAnalyticsSymerix;
import com.symerix.utils.font.FontCache;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartProductsFragment extends Fragment {

	private Context context;
	private ArrayList<CartProduct> products;
	private ArrayList<CartTotal> totals;
	private ProgressBar pbLoading;
	private TextView tvEmpty;
	private ListView lvProducts;
	private TextView tvBuy;
	private LinearLayout layoutTotals, layoutIncludes;
	private PreferencesHelper preferences;
	private OnBuyButtonPressedListener mListener;
	private OnCartChangeListener cartListener;
	private OnCartAlertListener cartAlertListener;
	private OnCouponsEnableListener couponsEnableListener;
	private OnTouchListener moveListener;
	private CartProductsAdapter adapter;
	private RelativeLayout layoutEmptyCart;
	private TextView tvTotal, tvTotalDesc, tvTotalIva;
	/**
	 * Product id, not cart line id, of a row the user asked to remove. While it is non-empty, the
	 * next parsed cart is searched for that product, and the delete is sent again if the product
	 * is still listed. An empty string means no removal is pending.
	 */
	private String deleteIdProduct = "";

	/**
	 * True when no products have been parsed yet or the last parsed list was empty.
	 */
	public boolean isEmpty(){
		if (products!=null && products.size()>0) return false;
		return true;
	}
	
	
	/**
	 * The callbacks below are implemented by the host activity. onAttach picks up whichever ones
	 * the activity implements; any it lacks stays null and is skipped at each call site.
	 */
	public interface OnBuyButtonPressedListener{
		public void onBuyButtonPressed();
	}
	
	public interface OnCouponsEnableListener{
		public void onCouponsEnable(boolean enable);
	}
	
	public interface OnCartChangeListener{
		public void onCartChange();
	}

	public interface OnCartAlertListener{
		/**
		 * Receives the response's flash array unchanged after a successful cart load.
		 */
		public void onCartAlert(JSONArray products);
	}
	
	
	public CartProductsFragment(){
		
	}
	
	
	/**
	 * The flag goes into the arguments bundle so it survives the framework recreating the
	 * fragment. onCreateView hides the buy button when the flag is false.
	 */
	public static CartProductsFragment newInstance(boolean show_buy_button){
		CartProductsFragment fragment = new CartProductsFragment();
		Bundle args = new Bundle();
		args.putBoolean("show_button", show_buy_button);
		fragment.setArguments(args);
		return fragment;		
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View layout = inflater.inflate(R.layout.fragment_cart_products, container, false);
		// The host activity serves as the context for preferences, every request and every toast
		// that follows.
		context = getActivity();
		preferences = new PreferencesHelper(context);
		pbLoading = (ProgressBar)layout.findViewById(R.id.pb_cart_products_loading);
		
		tvEmpty = (TextView)layout.findViewById(R.id.tv_cart_products_empty);
		tvEmpty.setVisibility(View.GONE);
		layoutEmptyCart = (RelativeLayout)layout.findViewById(R.id.layout_empty_cart);
		// Picks the empty-cart layout from the item count saved by the previous load, so the
		// screen looks right before the network reply arrives. The reply then overwrites both the
		// count and the visibility.
		if (preferences.getCartNumItems()>0)
			layoutEmptyCart.setVisibility(View.GONE);
		else
			layoutEmptyCart.setVisibility(View.VISIBLE);
		
		tvBuy = (TextView)layout.findViewById(R.id.tv_cart_buy);
		tvBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mListener!=null) {
					try {
						FacebookAnalyticsSingleton facebookAnalyticsSingleton =
								FacebookAnalyticsSingleton.getInstance(getActivity());
						// The last totals entry is taken as the grand total. Any exception here is
						// swallowed, so a failure in the analytics call still lets the checkout
						// callback run.
						facebookAnalyticsSingleton.eventInitCheckOut(totals.get(totals.size() - 1).getValue());
					}catch (Exception ignore){}
					mListener.onBuyButtonPressed();
				}
			}
		});
		
		lvProducts = (ListView)layout.findViewById(R.id.lv_cart_products);
		LayoutInflater inflaterF = (LayoutInflater) getActivity().getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// The totals rows and the included images live in a list footer, so they scroll below the
		// last product. The footer is added before any adapter is set.
		View footer = inflaterF.inflate(R.layout.footer_cart, null, false);
		lvProducts.addFooterView(footer);
		layoutTotals = (LinearLayout)footer.findViewById(R.id.layout_footer_cart_totalization);
		
		Bundle args = getArguments();
		if (args!=null){
			// A missing bundle or a missing key leaves the buy button visible. Only an explicit
			// false hides it.
			if (args.containsKey("show_button")){
				boolean show_button = args.getBoolean("show_button");
				if (!show_button){
					tvBuy.setVisibility(View.GONE);
				}
			}
		}
		
		layoutIncludes = (LinearLayout)footer.findViewById(R.id.layout_footer_cart_includes);
		
		tvTotal = (TextView)layout.findViewById(R.id.tv_cart_total);
		tvTotalDesc = (TextView)layout.findViewById(R.id.tv_cart_total_desc);
        tvTotalIva = (TextView)layout.findViewById(R.id.tv_cart_total_iva);
		
		// The swipe listener must exist before loadCart, because parseProducts passes it into
		// every adapter it builds.
		setupMoveListener();
		
		loadCart();
		
		return layout;
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
            mListener = (OnBuyButtonPressedListener) activity;
        } catch (ClassCastException e) {
        }
		
		try {
			cartListener = (OnCartChangeListener) activity;
        } catch (ClassCastException e) {
        }

		try {
			cartAlertListener = (OnCartAlertListener) activity;
		} catch (ClassCastException e) {
		}
		
		try {
			couponsEnableListener = (OnCouponsEnableListener) activity;
        } catch (ClassCastException e) {
        }
	}
	
	
	/**
	 * Shows the progress bar before queuing the GET. This also locks the row buttons until a
	 * listener hides the bar again.
	 */
	void loadCart(){
		pbLoading.setVisibility(View.VISIBLE);
		String url = ApiConfig.API_URL + "wscart/cart";
		JsonObjectRequest request = new JsonObjectRequest(context,
				Method.GET, url, null, null, loadProductSuccessListener, errorListener);
		VolleySingleton.getInstance(context).getRequestQueue().add(request);
	}

	
	private final Response.Listener<JSONObject> loadProductSuccessListener = new Response.Listener<JSONObject>(){

		@Override
		public void onResponse(JSONObject response) {
			pbLoading.setVisibility(View.GONE);
			try{
				// A result object with error set to true shows its description as a toast and
				// leaves the current list unchanged. Any exception in this handler is only
				// printed.
				if(response.optJSONObject("result").
						optBoolean("error")){
					showError(response.optJSONObject("result").
							optString("description"));
				}else{	
					JSONObject response_json = response.optJSONObject("response");
					String curr = response_json.optString("currency");
					// parseProducts returns false when it has resent a pending delete. Totals,
					// extras and callbacks are then skipped, because that delete's success
					// triggers a fresh load.
					Boolean parsed = parseProducts(response_json.optJSONArray("cart"), curr);
					if (parsed) {
						parseTotals(response_json.optJSONArray("totalization"));
						parseExtras(response_json);
						int cart_items = response_json.optInt("cart_items");
						// Saves the server's item count so the next onCreateView can choose the
						// empty-cart layout before loading.
						preferences.saveCartNumItems(cart_items);
						if (cart_items == 0)
							layoutEmptyCart.setVisibility(View.VISIBLE);
						else
							layoutEmptyCart.setVisibility(View.GONE);

						if (response_json.optJSONArray("flash") != null && cartAlertListener != null)
							cartAlertListener.onCartAlert(response_json.optJSONArray("flash"));

						if (couponsEnableListener != null)
							couponsEnableListener.onCouponsEnable(response_json.optBoolean("coupons_available"));
					}
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}		
	};
	
	
	private final Response.Listener<JSONObject> updateProductSuccesListener = new Response.Listener<JSONObject>(){

		@Override
		public void onResponse(JSONObject response) {
			pbLoading.setVisibility(View.GONE);
			try{
				if(response.optJSONObject("result").
						optBoolean("error")){
					showError(response.optJSONObject("result").
							optString("description"));
				}else{	
					// Notifies the activity first, then reloads the cart so that rows and totals
					// reflect the server's new state.
					if (cartListener!=null)
						cartListener.onCartChange();	
					loadCart();
				}
			}catch (Exception ex){
				// Any exception while handling the reply is shown as the generic communication
				// error.
				showError(getString(R.string.comm_generic_error));
			}
		}		
	};
	
	private final Response.Listener<JSONObject> deleteProductSuccesListener = new Response.Listener<JSONObject>(){

		@Override
		public void onResponse(JSONObject response) {
			pbLoading.setVisibility(View.GONE);
			try{
				if(response.optJSONObject("result").
						optBoolean("error")){
					showError(response.optJSONObject("result").
							optString("description"));
				}else{	
					// Follows the same flow as a quantity update: notify, then reload. It is the
					// reload that checks deleteIdProduct.
					if (cartListener!=null)
						cartListener.onCartChange();	
					loadCart();
				}
			}catch (Exception ex){
				showError(getString(R.string.comm_generic_error));
			}
		}
						
	};
	
	/**
	 * On a network failure only the progress bar is hidden, which unlocks the row buttons. No
	 * message is shown, and the list keeps its previous contents.
	 */
	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			pbLoading.setVisibility(View.GONE);
		}
	};
	
	
	private void parseExtras(JSONObject jsonobject){
		// Views are cleared first so that repeated loads do not stack images. Each URL in the
		// images array becomes one network image in the footer's includes row.
		layoutIncludes.removeAllViews();
		JSONArray inc = jsonobject.optJSONArray("images");
		if (inc!=null){
			for (int i=0; i<inc.length(); i++){
				NetworkImageView imv = (NetworkImageView)getActivity().getLayoutInflater().inflate(R.layout.component_cart_include, layoutIncludes, false);
				imv.setImageUrl(inc.optString(i), VolleySingleton.getInstance(context).getImageLoader());
				layoutIncludes.addView(imv);
			}
		}			
	}
	
	
	private Boolean parseProducts(JSONArray jsonarray, String curr){

		CheckoutCartSingleton cart = CheckoutCartSingleton.getInstance();
		// The singleton parses the JSON and holds the products for checkout. products is whatever
		// list the singleton returns after parsing.
		cart.setProducts(jsonarray, curr);	
		products = cart.getProducts();

		/**Delete the product if fails the operation */
		if (!deleteIdProduct.equalsIgnoreCase("")){
			// Example: pressing remove on product 42 sends a DELETE for its cart line. If the next
			// load still lists a line for product 42, that line's id is deleted again and false is
			// returned. The marker is cleared before the call, so each press retries at most once.
			for (int i=0; i<products.size(); i++){
				CartProduct item = products.get(i);
				if (item.getProductId().equalsIgnoreCase(deleteIdProduct)){
					deleteIdProduct = "";
					deleteProduct(item.getId());
					return false;
				}
			}
		}
		// Cleared here as well, so a product that is gone from the cart ends the pending removal.
		deleteIdProduct = "";

		// A new adapter is built on every load, carrying the swipe listener and the three button
		// listeners. Those listeners read the clicked view's tag as the adapter position.
		adapter = new CartProductsAdapter(context, 0, products, moveListener);
		adapter.setMoreListener(getIncrementListener());
		adapter.setLessListener(getDecrementListener());
		adapter.setRemoveListener(getRemoveListener());
		lvProducts.setAdapter(adapter);
		
		if (products!=null && products.size()>0)
			tvEmpty.setVisibility(View.GONE);
		else{
			tvEmpty.setText(getString(R.string.product_list_no_items));
			tvEmpty.setVisibility(View.VISIBLE);
		}
		return true;
	}
	
	
	private void parseTotals(JSONArray jsonarray){
		layoutTotals.removeAllViews();
		CheckoutCartSingleton cart = CheckoutCartSingleton.getInstance();
		cart.setTotals(jsonarray);
		totals = cart.getTotals();
		// Every entry except the last becomes a footer row; the last is shown in the fixed total
		// views. Example: subtotal, delivery and total give two footer rows, with total placed in
		// tvTotal.
		for (int i=0; i<totals.size()-1; i++){
			View row = getActivity().getLayoutInflater().inflate(R.layout.row_order_total, null);
			((TextView)row.findViewById(R.id.tv_order_total_desc)).setText(totals.get(i).getName());
			((TextView)row.findViewById(R.id.tv_order_total_desc)).setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);
			((TextView)row.findViewById(R.id.tv_order_total_value)).setText(totals.get(i).getValue());
			((TextView)row.findViewById(R.id.tv_order_total_value)).setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);
			layoutTotals.addView(row);
		}
		int totalindex = totals.size()-1;
		tvTotal.setText(totals.get(totalindex).getValue());
		tvTotalDesc.setText(totals.get(totalindex).getName().toUpperCase());
        tvTotalIva.setText(getString(R.string.checkout_gifts_total_iva));
	}
	
	
	OnClickListener getIncrementListener(){
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only while no request is running. The quantity string is parsed and raised
				// by one, so "2" sends 3. The analytics events are logged once the request is
				// queued, not after it succeeds.
				if (pbLoading.getVisibility()==View.GONE){
					CartProduct itemdelete = adapter.getItem((Integer)v.getTag());
					updateProductQuantity(itemdelete.getId(), 
							Integer.parseInt(itemdelete.getQuantity())+1);					
					FacebookAnalyticsSingleton facebookAnalyticsSingleton =
							FacebookAnalyticsSingleton.getInstance(context);
					facebookAnalyticsSingleton.eventAddToCart(itemdelete);
					FirebaseAnalyticsSymerix.addToCartEvent(context, itemdelete);
				}
				
			}
		};
	}
	
	
	OnClickListener getDecrementListener(){
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pbLoading.getVisibility()==View.GONE){
					CartProduct itemdelete = adapter.getItem((Integer)v.getTag());
					// Quantity never drops below one here. At 1 the click does nothing, and
					// removal is left to the remove button. Example: "3" sends 2 and logs the
					// removal of one unit.
					if (Integer.parseInt(itemdelete.getQuantity())>1){
						updateProductQuantity(itemdelete.getId(), 
								Integer.parseInt(itemdelete.getQuantity())-1);
						FirebaseAnalyticsSymerix.removeFromCartEvent(context, itemdelete, 1);
					}
				}								
			}
		};
	}
	
	
	OnClickListener getRemoveListener(){
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pbLoading.getVisibility()==View.GONE){
					CartProduct itemdelete = adapter.getItem((Integer)v.getTag());
					// The product id is stored before sending so the next load can retry the
					// delete if the product is still listed.
					deleteIdProduct = itemdelete.getProductId();
					deleteProduct(itemdelete.getId());
					FirebaseAnalyticsSymerix.removeFromCartEvent(context, itemdelete);
				}
			}
		};
	}
	
	
	/**
	 * id is the cart line id. The body holds only the new quantity.
	 */
	private void updateProductQuantity(String id, int quantity){
		pbLoading.setVisibility(View.VISIBLE);
		String url = ApiConfig.API_URL + "wscart/cart/"+id;
		JSONObject bparams = new JSONObject();
		try {
			bparams.put("quantity", quantity);
		} catch (JSONException e) {
			e.printStackTrace();
			pbLoading.setVisibility(View.GONE);
			showError(getString(R.string.comm_generic_error));
			return;
		}
		JsonObjectRequest request = new JsonObjectRequest(context,
				Method.PUT, url, null, bparams, updateProductSuccesListener, errorListener);
		VolleySingleton.getInstance(context).getRequestQueue().add(request);		
	}
	
	
	/**
	 * Sends a DELETE for the cart line. On success, deleteProductSuccesListener reloads the cart.
	 */
	private void deleteProduct(String id){
		pbLoading.setVisibility(View.VISIBLE);
		String url = ApiConfig.API_URL + "wscart/cart/"+id;
		JsonObjectRequest request = new JsonObjectRequest(context,
				Method.DELETE, url, null, null, deleteProductSuccesListener, errorListener);
		VolleySingleton.getInstance(context).getRequestQueue().add(request);				
	}
	
	
	void setupMoveListener(){
		// Density converts the dp thresholds below into pixels. width is the display width in
		// pixels and is used as each row's width when its three parts are laid out.
		final float scale = getResources().getDisplayMetrics().density;
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		final int width = dm.widthPixels;
		
		// One listener serves every row, so its fields hold the state of the gesture in progress.
		// padding is the horizontal offset of the row's main layout and is negative when the row
		// is dragged to the left.
		moveListener = new OnTouchListener() {			
			public ViewHolder viewHolder;
			private int padding = 0;
	        private int initialx = 0;
	        private int currentx = 0;
	        int viewHeight;
	        
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				viewHolder = (ViewHolder) v.getTag();
				
				if (event.getAction()==MotionEvent.ACTION_DOWN){
		            /** Reset X value*/
		            padding = 0;
					// The gesture starts at zero offset from the finger's position. Rows whose
					// holder has moveLock set consume the touch without moving.
					initialx = (int)event.getX();
		            currentx = (int)event.getX();
		            viewHolder = (ViewHolder) v.getTag();
		            viewHeight = v.getMeasuredHeight();
		            
		            if(viewHolder.moveLock){
		            	return true;
		            }
		            
		            /**Reset layoutview for initialisation*/
		            viewHolder.leftLayoutView.layout(0,
		                    0,
		                    padding, viewHeight);
		            viewHolder.rightLayoutView.layout(padding + width,
		                    0,
		                    width, viewHeight);
		            viewHolder.totalLayoutView.layout(padding,
		                    0,
		                    padding + width, viewHeight);
					
				}else if (event.getAction()==MotionEvent.ACTION_MOVE){

		                /**Calculate new x value*/
		                currentx = (int)event.getX();
		                // The offset follows the finger from the point where it went down.
		                padding = currentx - initialx;
						
		                 /**Disable listview interaction*/
		                 if(padding > 10 * scale || padding < -10 * scale){
		                     // Once the drag passes 10 dp in either direction, the list stops
		                     // intercepting, so it does not scroll while the row keeps receiving
		                     // moves. Example: at density 2 the threshold is 20 px.
		                     lvProducts.requestDisallowInterceptTouchEvent(true);
		                 }
						
				}else if (event.getAction()==MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_UP){
					/**Calculate final layout movements*/
							       if(padding > 101 * scale){
							        	// On release, a drag past 101 dp to the right snaps open
							        	// to exactly 101 dp. Example: at density 2, a 250 px drag
							        	// snaps to 202 px.
							        	padding = (int) (101 * scale);
								        initialx = 0;
								        currentx = 0;
							       }else if(padding < -70 * scale){
								        // A drag past 70 dp to the left snaps open to -70 dp.
								        padding = (int) (-70 * scale);
								        
								        initialx = 0;
								        currentx = 0;
							       }else{
								        /**Reset layoutviews in center*/
								        padding = 0;
								        
								        initialx = 0;
								        currentx = 0;
								        // Any smaller drag returns the row to the centre, and only
								        // in this case is touch interception handed back to the
								        // list.
								        lvProducts.requestDisallowInterceptTouchEvent(false);
							  }															
				}else{
					// Other actions are not handled, and the listener returns false for them.
					return false;
				}
		         
		                /**Layout views with padding*/
		                if(viewHolder!=null){
		                		if(viewHolder.moveLock){
		                			return true;
		                		}
								// The main layout spans padding to padding + width, and the left
								// layout fills 0 to padding. The right layout spans padding +
								// width to width, which has positive width only when padding is
								// negative. Example: width 1080 and padding -140 place the right
								// layout at 940 to 1080.
								viewHolder.leftLayoutView.layout(0,
										0,
										padding, viewHeight);
								viewHolder.totalLayoutView.layout(padding,
										0,
										padding + width, viewHeight);
								viewHolder.rightLayoutView.layout(padding + width,
										0,
										width, viewHeight);						
						
					}
			    
		                /**Consume moveevent and open, close or move items*/
		                return true;
			}
		};
	}
	
	
	/**
	 * Any exception from showing the toast is printed and dropped.
	 */
	private void showError(String error){
		try{
			Toast.makeText(context, error, Toast.LENGTH_LONG).show();
		}catch (Exception ex){ex.printStackTrace();}
	}
	
}
