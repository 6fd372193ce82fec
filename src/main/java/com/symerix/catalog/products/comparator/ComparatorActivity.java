/*
 * Shows two registered products side by side, comparing price, image, rating and nutrition facts
 * grouped into five expandable categories. Products come from the registry singleton's list, where
 * slot 0 and slot 1 map to the two header columns and to entries 0 and 1 of every comparison row's
 * value list. onCreate wires the header, sets each slot's layout state, builds the categories and
 * starts a request for each filled slot. Each response binds the header on first load and fills
 * that slot's column, and only then is the slot shown as loaded. Picking a product from search,
 * changing its attribute in the spinner or closing a slot clears that column and then reloads or
 * empties it, while the slot's layout state follows each step.
 */
package com.symerix.catalog.products.comparator;

import com.symerix.config.ApiConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.appevents.AppEventsLogger;
import com.symerix.R;
import com.symerix.catalog.products.product.ProductActivity;
import com.symerix.catalog.search.SearchActivity;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.utils.words.Capitalize;
import com.symerix.version2.MyContextWrapper;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComparatorActivity extends Activity {
	/**
	 * The four slot states. setProductState shows exactly one of a slot's four header layouts per
	 * state, and any other value leaves the layouts unchanged.
	 */
	private final static int PRODUCT_STATE_CLOSED = 0;
	private final static int PRODUCT_STATE_LOADING = 1;
	private final static int PRODUCT_STATE_LOADED = 2;
	private final static int PRODUCT_STATE_REMOVING = 3;
	
	/**
	 * Request codes passed to the search screen so onActivityResult knows whether the picked
	 * product fills slot 0 or slot 1.
	 */
	private final static int REQUEST_CODE_PRODUCT_1 = 0;
	private final static int REQUEST_CODE_PRODUCT_2 = 1;
	
	/**
	 * Five categories built by createCategories. Every item in them holds a two-entry value list,
	 * where entry 0 is product one's column and entry 1 is product two's.
	 */
	private ArrayList<ComparisonCategory> comparationInfo;
	private ComparatorAdapter adapter;

	private View headerView;
	private LinearLayout layoutLoadP1;
	private LinearLayout layoutLoadP2;
	private LinearLayout layoutLoadingP1;
	private LinearLayout layoutLoadingP2;
	private LinearLayout layoutRemovingP1;
	private LinearLayout layoutRemovingP2;
	private LinearLayout layoutLoadedP1;
	private LinearLayout layoutLoadedP2;
	
	private ExpandableListView expandableListview;
	
	/**
	 * Set once a slot's spinner has delivered its first selection callback. Until then a callback
	 * only sets the flag and does not reload the slot.
	 */
	private boolean user_selection_p1 = false;
	private boolean user_selection_p2 = false;
	
	public static final int REGISTER_PRODUCT_OK = 0;
	public static final int REGISTER_PRODUCT_ERROR_MAX_PRODUCTS = 1;
	
	/**
	 * Builds the starting value list for a new item, with one "--" per product column, so set(0)
	 * and set(1) in setItemValue stay in range.
	 */
	private ArrayList<String> emptyList() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i=0;i<2;i++) {
			list.add("--");
		}
		return list;
	}
	
	/**
	 * Shows the loading layout for each slot that holds a product and the pick layout for each
	 * null slot. It relies on the layout fields that onCreate assigns before calling it, and it
	 * covers only as many slots as the registry list holds.
	 */
	private void initHeaderView() {
		ArrayList<RegisteredProduct> registeredProducts = getRegisteredProducts(this);
		for (int i=0;i<registeredProducts.size();i++) {
			if (registeredProducts.get(i) == null) {
				setProductState(i,PRODUCT_STATE_CLOSED);
			} else {
				setProductState(i,PRODUCT_STATE_LOADING);
			}
		}
	}
	
	/**
	 * Replaces the base context with the wrapper built from the stored user language before the
	 * activity uses it, so resource lookups such as the category titles go through that wrapper.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		PreferencesHelper preferencesHelper = new PreferencesHelper(newBase);
		super.attachBaseContext(MyContextWrapper.Companion.wrap(newBase, preferencesHelper.getUserLang()));
	}
	/**
	 * Link span that draws like URLSpan but turns underlining off after the parent has set up the
	 * paint.
	 */
	public static class URLSpanNoUnderline extends URLSpan {
	    public URLSpanNoUnderline(String url) {
	        super(url);
	    }
	    @Override public void updateDrawState(TextPaint ds) {
	        super.updateDrawState(ds);
	        ds.setUnderlineText(false);
	    }
	}

	/**
	 * Swaps every URLSpan in the text for a URLSpanNoUnderline over the same start and end with
	 * flags 0, and returns the same object it was given. Removing the old span before setting the
	 * new one keeps the two from both applying to the range.
	 */
	private static Spannable removeUnderlines(Spannable p_Text) {
	    URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);

	    for(URLSpan span:spans) {
	        int start = p_Text.getSpanStart(span);
	        int end = p_Text.getSpanEnd(span);
	        p_Text.removeSpan(span);
	        span = new URLSpanNoUnderline(span.getURL());
	        p_Text.setSpan(span,start,end,0);
	    }
	    return p_Text;
	}
	
	/**
	 * Each case makes one of the slot's four layouts visible and hides the other three. Index 0
	 * selects product one's layouts, and any other index selects product two's.
	 */
	private void setProductState(int productIndex, int state) {
		switch (state) {
		case PRODUCT_STATE_CLOSED:
			if (productIndex == 0) {
				layoutLoadP1.setVisibility(View.VISIBLE);
				layoutLoadingP1.setVisibility(View.GONE);
				layoutRemovingP1.setVisibility(View.GONE);
				layoutLoadedP1.setVisibility(View.GONE);
			} else {
				layoutLoadP2.setVisibility(View.VISIBLE);
				layoutLoadingP2.setVisibility(View.GONE);
				layoutRemovingP2.setVisibility(View.GONE);
				layoutLoadedP2.setVisibility(View.GONE);
			}
			break;
		case PRODUCT_STATE_LOADING:
			if (productIndex == 0) {
				layoutLoadP1.setVisibility(View.GONE);
				layoutLoadingP1.setVisibility(View.VISIBLE);
				layoutRemovingP1.setVisibility(View.GONE);
				layoutLoadedP1.setVisibility(View.GONE);
			} else {
				layoutLoadP2.setVisibility(View.GONE);
				layoutLoadingP2.setVisibility(View.VISIBLE);
				layoutRemovingP2.setVisibility(View.GONE);
				layoutLoadedP2.setVisibility(View.GONE);
			}
			break;
		case PRODUCT_STATE_REMOVING:
			if (productIndex == 0) {
				layoutLoadP1.setVisibility(View.GONE);
				layoutLoadingP1.setVisibility(View.GONE);
				layoutRemovingP1.setVisibility(View.VISIBLE);
				layoutLoadedP1.setVisibility(View.GONE);
			} else {
				layoutLoadP2.setVisibility(View.GONE);
				layoutLoadingP2.setVisibility(View.GONE);
				layoutRemovingP2.setVisibility(View.VISIBLE);
				layoutLoadedP2.setVisibility(View.GONE);
			}
			break;
		case PRODUCT_STATE_LOADED:
			if (productIndex == 0) {
				layoutLoadP1.setVisibility(View.GONE);
				layoutLoadingP1.setVisibility(View.GONE);
				layoutRemovingP1.setVisibility(View.GONE);
				layoutLoadedP1.setVisibility(View.VISIBLE);
			} else {
				layoutLoadP2.setVisibility(View.GONE);
				layoutLoadingP2.setVisibility(View.GONE);
				layoutRemovingP2.setVisibility(View.GONE);
				layoutLoadedP2.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	/**
	 * Writes the value for product column i into the item with this title in category j, creating
	 * the item first if no title matches. The value is parsed as HTML and only its plain text is
	 * stored, so "<b>5 g</b>" is stored as "5 g". i must be 0 or 1, because each value list holds
	 * two entries.
	 */
	void setItemValue(int i,int j,String title,String value,int importance, boolean add) {
		int index =findOrAddItem(j,title,importance,add);
		Spannable span = removeUnderlines(Spannable.Factory.getInstance().newSpannable(Html.fromHtml(value)));
		value = span.toString();
		
		comparationInfo.get(j).getItems().get(index).getValues().set(i, value);
	}
	
	/**
	 * Returns the list held by the product registry singleton whatever context is passed, so every
	 * caller in this class reads the same source.
	 */
	ArrayList<RegisteredProduct> getRegisteredProducts(Context context) {
		return ProductRegistratorSingleton.getInstance().getRegisteredProducts();
	}
	
	/**
	 * Resets comparationInfo to five empty categories in a fixed order. fillComparisonItems
	 * addresses them by positions 0 to 4, so this order must match those positions.
	 */
	void createCategories () {
		comparationInfo = new ArrayList<ComparisonCategory>();
		
		ArrayList<ComparisonItem> subItemsA = new ArrayList<ComparisonItem>();
		ComparisonCategory catA = new ComparisonCategory(getString(R.string.comparator_cat_a),subItemsA);
		comparationInfo.add(catA);
		
		ArrayList<ComparisonItem> subItemsB = new ArrayList<ComparisonItem>();
		ComparisonCategory catB = new ComparisonCategory(getString(R.string.comparator_cat_b),subItemsB);
		comparationInfo.add(catB);
		
		ArrayList<ComparisonItem> subItemsC = new ArrayList<ComparisonItem>();
		ComparisonCategory catC = new ComparisonCategory(getString(R.string.comparator_cat_c),subItemsC);
		comparationInfo.add(catC);
		
		ArrayList<ComparisonItem> subItemsD = new ArrayList<ComparisonItem>();
		ComparisonCategory catD = new ComparisonCategory(getString(R.string.comparator_cat_d),subItemsD);
		comparationInfo.add(catD);
		
		ArrayList<ComparisonItem> subItemsE = new ArrayList<ComparisonItem>();
		ComparisonCategory catE = new ComparisonCategory(getString(R.string.comparator_cat_e),subItemsE);
		comparationInfo.add(catE);
	}
	
	/**
	 * Si el titulo es nuevo, lo añade al final (si <b>add</b>) o al principio de la categoria
	 */
	int findOrAddItem(int catPos, String title, int importance, boolean add) {
		// Titles match ignoring case, and a match returns its current position without changing
		// its importance. For a new title, add true appends it and returns the last index, for
		// example 3 when the category already held three items. add false inserts it at position
		// 0, shifts the others down, and returns the initial 0.
		int diferentsPos = 0;
		for (int i=0;i<comparationInfo.get(catPos).getItems().size();i++) {
			if (comparationInfo.get(catPos).getItems().get(i).getTitle().equalsIgnoreCase(title)) {
				return i;
			}
		}
		if (add) {
			comparationInfo.get(catPos).getItems().add(new ComparisonItem(importance,title,emptyList()));
			diferentsPos = comparationInfo.get(catPos).getItems().size()-1;
		} else {
			comparationInfo.get(catPos).getItems().add(0,new ComparisonItem(importance,title,emptyList()));
		}
		return diferentsPos;
	}
	
	/**
	 * Creates the adapter over comparationInfo, expands every category and then requests data for
	 * each registry slot. loadProductData takes a 1-based position, so slot i is passed as i+1,
	 * and it returns early for an empty slot.
	 */
	void setupAdapter() {
		adapter = new ComparatorAdapter(this, expandableListview,comparationInfo); 
		expandableListview.setAdapter(adapter);
		for (int i = 0; i < comparationInfo.size(); i++) {
			expandableListview.expandGroup(i);
		}
		for (int i=0;i<getRegisteredProducts(this).size();i++) {
			loadProductData(i+1, true);
		}
	}
	
	/**
	 * position is 1-based (1 or 2), and position-1 is the slot index used everywhere else. The
	 * request body carries the slot's pid and aid, with an empty string sent when no aid is set.
	 */
	void loadProductData(final int position, final boolean firstTime) {
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Header, price and attribute spinner are rebound only on a first load. A
					// reload after an attribute change passes false, so the spinner keeps its
					// adapter and selection.
					if (firstTime) {
						bindHeaderViews(position-1,response.optJSONObject("response"));
					}
					fillComparisonItems(position-1,response.optJSONObject("response"));
					// The state switches to loaded only after the items are filled. If parsing
					// throws, the exception is printed and the slot keeps its current layout.
					adapter.notifyDataSetChanged();
					setProductState(position-1,PRODUCT_STATE_LOADED);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		// Network errors change nothing, so the slot keeps its layout, which for every caller in
		// this class is the loading one.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		ArrayList<RegisteredProduct> registeredProducts = getRegisteredProducts(this);
		// An empty slot sends no request and keeps its current layout.
		if (registeredProducts.get(position-1) == null) {
			return;
		}
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("pid", registeredProducts.get(position-1).getpId());
			if (registeredProducts.get(position-1).getaId() != null) {
				postParams.put("aid", registeredProducts.get(position-1).getaId());
			} else {
				postParams.put("aid", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		JsonObjectRequest objectRequest = new JsonObjectRequest(this, 2, ApiConfig.API_URL + "wscomparator/comparator", null, postParams, responseListener, errorListener);
		// Queued on the shared Volley queue, and the listeners above run when the request
		// completes.
		VolleySingleton.getInstance(this).getRequestQueue().add(objectRequest);
	}
	
	/**
	 * Binds the header of slot productIndex from the response: price and old price come from
	 * "prc", image, name and rating from "pnf", and the attribute spinner from "att", with "aid"
	 * as the selected id. It also saves the product name into the registry entry, which onResume
	 * later reads for analytics.
	 */
	void bindHeaderViews(final int productIndex, final JSONObject response) {
		JSONObject product = response.optJSONObject("pnf");
		TextView txPrice = null,
				 txPriceOld = null,
				 txName = null,
				 txRating = null;
		NetworkImageView imgProduct = null;
		Spinner spinner = null;
		
		
		// For an index other than 0 or 1 every view stays null, so the guarded blocks below are
		// skipped.
		switch (productIndex) {
		case 0:
			txPrice = (TextView)headerView.findViewById(R.id.tv_price_product_1);
			txPriceOld = (TextView)headerView.findViewById(R.id.tv_price_old_product_1);
			imgProduct = (NetworkImageView)headerView.findViewById(R.id.img_product1);
			txName = (TextView)headerView.findViewById(R.id.tv_comparison_product_1);
			txRating = (TextView)headerView.findViewById(R.id.tv_rate_product1);
			spinner = (Spinner)findViewById(R.id.spinner_options_product_1);
			break;
		case 1:
			txPrice = (TextView)headerView.findViewById(R.id.tv_price_product_2);
			txPriceOld = (TextView)headerView.findViewById(R.id.tv_price_old_product_2);
			imgProduct = (NetworkImageView)headerView.findViewById(R.id.img_product2);
			txName = (TextView)headerView.findViewById(R.id.tv_comparison_product_2);
			txRating = (TextView)headerView.findViewById(R.id.tv_rate_product2);
			spinner = (Spinner)findViewById(R.id.spinner_options_product_2);
			break;
		default:
		}
		
		if (txPrice != null) {
			JSONObject price = response.optJSONObject("prc");
			String price_string = price.optString("price");
			String currency = price.optString("currency");
			// Price and currency are joined with nothing between them, so "12.50" and "EUR" give
			// "12.50EUR".
			txPrice.setText(price_string+""+currency);
			// A non-empty old price is shown with the strike-through flag added to the view's
			// existing paint flags. Otherwise its view is hidden.
			if (price.optString("old_price") != null && !price.optString("old_price").matches("")) {
				txPriceOld.setVisibility(View.VISIBLE);
				txPriceOld.setPaintFlags(txPriceOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				txPriceOld.setText(price.optString("old_price")+""+price.optString("currency"));
			} else {
				txPriceOld.setVisibility(View.GONE);
			}
		}
		if (imgProduct != null) {
			imgProduct.setImageUrl(product.optString("image"), VolleySingleton.getInstance(this).getImageLoader());
		}
		if (txName != null) {
			String pname = product.optString("product_name");
			if (pname != null) {
				txName.setText(Capitalize.capitalize(pname));
			}
			// Saves the raw name, not the capitalized one, into the registry entry, and onResume
			// reads it back for the comparison event.
			getRegisteredProducts(this).get(productIndex).setName(
					product.optString("product_name"));
		}
		if (txRating != null) {
			String rating = product.optString("product_rating");
			if (rating != null && !rating.matches("")) {
				txRating.setVisibility(View.VISIBLE);
				txRating.setText(rating);
			} else {
				txRating.setVisibility(View.GONE);
			}
		}
		// aid in the response names the active attribute, and its row becomes the spinner's first
		// selection.
		String attributeActive = response.optString("aid");
		String textToShow;
		final List<Map<String,String>> listValues = new ArrayList<Map<String,String>>();
		JSONArray att = response.optJSONArray("att");
		HashMap<String,String> map;
		int pos = 0;
		// Each attribute becomes a row map with "text" for display and "value" holding its id, and
		// a value that is the literal text "null" displays as "---". pos ends on the last row
		// whose id equals aid ignoring case, or stays 0 if none does. For ids "3" and "7" with aid
		// "7", pos is 1.
		for (int i=0;i<att.length();i++) {
			textToShow = att.optJSONObject(i).optString("value");
			String id = att.optJSONObject(i).optString("id");
			if (textToShow.matches("null")) {
				textToShow = "---";
			}
			
			map = new HashMap<String,String>();
			map.put("text",textToShow);
			map.put("value",id);
			listValues.add(map);
			if (id.equalsIgnoreCase(attributeActive)) {
				pos = listValues.size()-1;
			}
		}
		SimpleAdapter simpleadp = new SimpleAdapter(this, listValues, R.layout.spinnerrow_small_pink, new String[] {"text"}, new int[] {R.id.tv_spinner});
		simpleadp.setDropDownViewResource(R.layout.spinnerrow_drop_black);
		spinner.setAdapter(simpleadp);
		spinner.setSelection(pos);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			// Every callback stores the chosen id as the slot's aid. The spinner reports a
			// selection once it is set up, so the first callback for a slot only sets its flag.
			// Later callbacks clear the column, show loading and reload with firstTime false,
			// which sends the new aid.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> optionsTable = (HashMap<String, String>) parent.getItemAtPosition(position);
				
				getRegisteredProducts(ComparatorActivity.this).get(productIndex).setaId(optionsTable.get("value"));
				
				if ((productIndex == 0 && user_selection_p1) ||
						(productIndex == 1 && user_selection_p2)) {
					clearProductValues(productIndex);
					setProductState(productIndex,PRODUCT_STATE_LOADING);
					loadProductData(productIndex+1, false);
				} else {
					if (productIndex == 0) {
						user_selection_p1 = true;
					}
					if (productIndex == 1) {
						user_selection_p2 = true;
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// A click on the name opens the product screen for this slot's pid, with source
		// "comparator" and the slot position, clears the activities above it and finishes this
		// one.
		txName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(ComparatorActivity.this, ProductActivity.class);
				intent.putExtra("id_product", getRegisteredProducts(ComparatorActivity.this).get(productIndex).getpId());
				intent.putExtra("list_source", "comparator");
				intent.putExtra("list_position", productIndex);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
	
	/**
	 * Copies the product's fields from "pnf" into column index of the five categories. Every
	 * scalar field that is missing, empty or the text "null" becomes "--". Categories 0, 1, 3 and
	 * 4 append new rows, while category 2 prepends them. On an empty category 2 the main
	 * ingredients therefore end up in reverse of their array order, above secondary ingredients,
	 * which sit above other ingredients.
	 */
	void fillComparisonItems(int index, JSONObject response) {
		JSONObject pnf = response.optJSONObject("pnf");
		/**
		 * Serving
		 */
		String data = pnf.optString("product_nutrition_fact_serving_size");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,0,getString(R.string.comparator_cat_a_item_1),data,0,true);
		
		data = pnf.optString("product_nutrition_fact_serving_per_container");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,0,getString(R.string.comparator_cat_a_item_2),data,0,true);
		
		data = pnf.optString("product_nutrition_fact_rda");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,0,getString(R.string.comparator_cat_a_item_3),data,0,true);//RDA
		/**
		 * Calories, Protein...
		 */
		data = pnf.optString("product_nutrition_fact_calories");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		} else {
			data += " Kcal";
		}
		setItemValue(index,1,getString(R.string.comparator_cat_b_item_1),data,1,true);

		data = pnf.optString("product_nutrition_fact_protein");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,1,getString(R.string.comparator_cat_b_item_2),data,1,true);
		
		data = pnf.optString("product_nutrition_fact_total_carbohydrate");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,1,getString(R.string.comparator_cat_b_item_3),data,1,true);
		
		data = pnf.optString("product_nutrition_fact_sugars");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,1,getString(R.string.comparator_cat_b_item_4),data,2,true);
		
		data = pnf.optString("product_nutrition_fact_dietary_fiber");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,1,getString(R.string.comparator_cat_b_item_5),data,2,true);
		
		data = pnf.optString("product_nutrition_fact_only_dietary_fiber");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,1,getString(R.string.comparator_cat_b_item_6),data,1,true);
		
		data = pnf.optString("product_nutrition_fact_total_fat");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,1,getString(R.string.comparator_cat_b_item_7),data,1,true);
		
		data = pnf.optString("product_nutrition_fact_saturated_fat");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,1,getString(R.string.comparator_cat_b_item_8),data,2,true);
		
		data = pnf.optString("product_nutrition_fact_trans_fat");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,1,getString(R.string.comparator_cat_b_item_9),data,2,true);
		
		data = pnf.optString("product_nutrition_fact_monounsaturated_fat");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,1,getString(R.string.comparator_cat_b_item_10),data,2,true);
		
		data = pnf.optString("product_nutrition_fact_polyunsaturated_fat");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,1,getString(R.string.comparator_cat_b_item_11),data,2,true);

		data = pnf.optString("product_nutrition_fact_sodium");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,1,getString(R.string.comparator_cat_b_item_12),data,1,true);
		
		data = pnf.optString("product_nutrition_fact_potassium");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,1,getString(R.string.comparator_cat_b_item_13),data,1,true);
		
		data = pnf.optString("product_nutrition_fact_cholesterol");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,1,getString(R.string.comparator_cat_b_item_14),data,1,true);
		
		data = pnf.optString("product_nutrition_fact_polyols");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,1,getString(R.string.comparator_cat_b_item_15),data,1,true);
		/**
		 * Ingredients
		 */
		data = pnf.optString("other_ingredients");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,2,getString(R.string.comparator_cat_c_item_1),data,0,false);
		
		data = pnf.optString("secondary_ingredients");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,2,getString(R.string.comparator_cat_c_item_2),data,0,false);
		
		// Ingredient names may contain HTML and are reduced to plain text before they are used as
		// row titles. The same ingredient from both products then matches by its text in
		// findOrAddItem.
		JSONArray main_ingredients = pnf.optJSONArray("main_ingredients");
		// A missing array adds no ingredient rows.
		if (main_ingredients != null) {
			for (int i=0;i<main_ingredients.length();i++) {
				String name = main_ingredients.optJSONObject(i).optString("name");
				String value = main_ingredients.optJSONObject(i).optString("value");
				Spannable spannName = removeUnderlines(Spannable.Factory.getInstance().newSpannable(Html.fromHtml(name)));
				name = spannName.toString();
				if (value ==  null || value.equalsIgnoreCase("") || value.equalsIgnoreCase("null")) {
					value = "--";
				}
				setItemValue(index,2,name,value,0,false);
			}
		}
		/**
		 * Needs
		 */
		data = pnf.optString("product_nutrition_fact_how_to_use");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,3,getString(R.string.comparator_cat_d_item_1),data,0,true);
		
		data = pnf.optString("product_storages");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,3,getString(R.string.comparator_cat_d_item_2),data,0,true);		
		
		data = pnf.optString("product_allergies");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,3,getString(R.string.comparator_cat_d_item_3),data,0,true);
		
		data = pnf.optString("product_traces");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,3,getString(R.string.comparator_cat_d_item_4),data,0,true);
		/**
		 * Others
		 */
		data = pnf.optString("product_specific_warnings");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,4,getString(R.string.comparator_cat_e_item_1),data,0,true);
		
		data = pnf.optString("product_claims");
		if (data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			data = "--";
		}
		setItemValue(index,4,getString(R.string.comparator_cat_e_item_2),data,0,true);
	}
	
	/**
	 * Resets column pos to "--" in every existing row but keeps the rows, so titles added by the
	 * removed product stay listed with dashes. pos must be 0 or 1.
	 */
	void clearProductValues(int pos) {
		for (int i=0;i<comparationInfo.size();i++) {
			for (int y=0;y<comparationInfo.get(i).getItems().size();y++) {
				comparationInfo.get(i).getItems().get(y).getValues().set(pos, "--");
			}
		}
		
	}
	
	/**
	 * Only an OK result has any effect. Each request code resets its slot's spinner flag, because
	 * the reload with firstTime true rebinds the spinner, and the spinner's first callback must
	 * again be skipped. The old column is cleared and loading is shown before the request goes
	 * out.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_PRODUCT_1) {
				user_selection_p1 = false;
				clearProductValues(0);
				setProductState(0,PRODUCT_STATE_LOADING);
				loadProductData(1, true);
			}
			if (requestCode == REQUEST_CODE_PRODUCT_2) {
				user_selection_p2 = false;
				clearProductValues(1);
				setProductState(1,PRODUCT_STATE_LOADING);
				loadProductData(2, true);
			}
		}
		
	}
	
	/**
	 * Looks up the eight slot layouts before initHeaderView, which needs them, and builds the
	 * categories before setupAdapter, which hands them to the adapter and starts the loads. The
	 * header is added before setupAdapter calls setAdapter, which older Android versions require.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, because requestWindowFeature must
		// come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_comparator);
		expandableListview = (ExpandableListView)findViewById(R.id.elv_comparator);
		expandableListview.setGroupIndicator(null);
		
		headerView = getLayoutInflater().inflate(R.layout.header_comparison, null);
		expandableListview.addHeaderView(headerView);
		
		((LinearLayout)findViewById(R.id.layout_back)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		layoutLoadP1 = (LinearLayout)findViewById(R.id.layout_product1_load);
		layoutLoadingP1 = (LinearLayout)findViewById(R.id.layout_product1_loading);
		layoutRemovingP1 = (LinearLayout)findViewById(R.id.layout_product1_removing);
		layoutLoadedP1 = (LinearLayout)findViewById(R.id.layout_product1_loaded);
		
		layoutLoadP2 = (LinearLayout)findViewById(R.id.layout_product2_load);
		layoutLoadingP2 = (LinearLayout)findViewById(R.id.layout_product2_loading);
		layoutRemovingP2 = (LinearLayout)findViewById(R.id.layout_product2_removing);
		layoutLoadedP2 = (LinearLayout)findViewById(R.id.layout_product2_loaded);
		
		((LinearLayout)findViewById(R.id.layout_close_product1)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setProductState(0,PRODUCT_STATE_REMOVING);
				ProductRegistratorSingleton.getInstance().deleteProduct(
						ComparatorActivity.this,
						getRegisteredProducts(ComparatorActivity.this).get(0).getpId(),
						new RegisterListener() {
							@Override
							public void onFinish(int resultCode, String resultMsg) {
								if (resultCode == 0) {
									setProductState(0,PRODUCT_STATE_CLOSED);
									clearProductValues(0);
									adapter.notifyDataSetChanged();
								} else { //ERROR
									Toast.makeText(ComparatorActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
									setProductState(0,PRODUCT_STATE_LOADED);
								}
							}
				});
			}
		});
		((LinearLayout)findViewById(R.id.layout_close_product2)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setProductState(1,PRODUCT_STATE_REMOVING);
				ProductRegistratorSingleton.getInstance().deleteProduct(
						ComparatorActivity.this,
						getRegisteredProducts(ComparatorActivity.this).get(1).getpId(),
						new RegisterListener() {
							@Override
							public void onFinish(int resultCode, String resultMsg) {
								if (resultCode == 0) {
									setProductState(1,PRODUCT_STATE_CLOSED);
									clearProductValues(1);
									adapter.notifyDataSetChanged();
								} else { //ERROR
									Toast.makeText(ComparatorActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
									setProductState(1,PRODUCT_STATE_LOADED);
								}
							}
				});
			}
		});
		// The pick layouts open the search screen in compare mode for a result, and
		// onActivityResult uses the request code to tell which slot to fill.
		layoutLoadP1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ComparatorActivity.this, SearchActivity.class);
				intent.putExtra("COMPARE_MODE",true);
				startActivityForResult(intent,REQUEST_CODE_PRODUCT_1);
			}
		});
		layoutLoadP2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ComparatorActivity.this, SearchActivity.class);
				intent.putExtra("COMPARE_MODE",true);
				startActivityForResult(intent,REQUEST_CODE_PRODUCT_2);
			}
		});

		initHeaderView();
		
		createCategories();
		
		setupAdapter();

	}
	
	/**
	 * Pairs with onResume to deactivate and activate the app events logger as the activity leaves
	 * and returns to the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		AppEventsLogger.deactivateApp(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		AppEventsLogger.activateApp(this);
		// Logs the comparison event only when the registry reports exactly two products. Any
		// exception while reading their ids and names is swallowed, so analytics cannot interrupt
		// the resume.
		if (ProductRegistratorSingleton.getInstance().getNumberOfProducts() == 2) {
			try {
				String product1Id = ProductRegistratorSingleton.getInstance().getRegisteredProducts().get(0).getpId();
				String product1Name = ProductRegistratorSingleton.getInstance().getRegisteredProducts().get(0).getName();
				String product2Id = ProductRegistratorSingleton.getInstance().getRegisteredProducts().get(1).getpId();
				String product2Name = ProductRegistratorSingleton.getInstance().getRegisteredProducts().get(1).getName();
				
				FacebookAnalyticsSingleton.getInstance(this).eventCompareProducts(
						product1Id, product1Name, product2Id, product2Name);
			} catch (Exception ex) {
			}
		}
	}
}
