/*
 * Binds a list of SimpleProduct values to rows of a list or a grid, choosing the row layout from a
 * type fixed at construction: list and ranking share one layout and grid uses another. getView
 * reuses a recycled row when one is given, caches the row's child views in a ViewHolder stored as
 * the row's tag, and then fills each slot from the product, hiding views whose value is empty.
 * Images load through the shared Volley image loader and fonts come from FontCache. The ranking
 * type adds a 1-based position number, and showManufacturerMode puts the manufacturer name in the
 * category slot.
 */
package com.symerix.catalog.products;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symerix.R;
import com.symerix.utils.font.FontCache;
import com.symerix.utils.words.Capitalize;
import com.symerix.volley.VolleySingleton;

import java.util.List;

public class SimpleProductsAdapter extends ArrayAdapter<SimpleProduct> {

	private final Context context;
	/**
	 * The type decides the inflated layout and several visibility choices in getView; it defaults
	 * to TYPE_LIST when the three-argument constructor is used.
	 */
	private static final int TYPE_LIST = 0;
	public static final int TYPE_GRID = 1;
	public static final int TYPE_RANKING = 2;
	private int type = TYPE_LIST;
	
	/**
	 * Public and read on each getView call, so setting it affects rows bound after the change.
	 */
	public boolean showManufacturerMode = false;

	/**
	 * Holds the row's child views so findViewById runs once per inflated row rather than on each
	 * bind.
	 */
	public static class ViewHolder {
		public TextView rankingView;
		public NetworkImageView imgProductView;
		public TextView reviewView;
		public TextView nameView;
		public TextView presentationView;
		public TextView manufacturerView;
		public NetworkImageView imgManufacturerView;
		public TextView categoryView;
		public TextView priceView;
		public TextView priceOldView;
		public NetworkImageView imgCampaignView;
	}


	public SimpleProductsAdapter(Context context, int layoutResourceId,
			List<SimpleProduct> data) {
		super(context, layoutResourceId, data);

		this.context = context;
	}
	
	/**
	 * listType should be one of the TYPE_ constants; any value other than list or ranking inflates
	 * the grid layout.
	 */
	public SimpleProductsAdapter(Context context, int layoutResourceId,
			List<SimpleProduct> data, int listType) {
		super(context, layoutResourceId, data);

		this.context = context;
		this.type = listType;
	}

	/**
	 * A recycled convertView is returned as is, which relies on every row of this adapter having
	 * the layout chosen by its single type.
	 */
	private View getWorkingView(View convertView) {
		View workingView = null;

		if (convertView == null) {
			LayoutInflater inflater = ((LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

			if (type == TYPE_LIST || type == TYPE_RANKING){
				workingView = inflater.inflate(R.layout.row_simple_product, null);
			}else{
				workingView = inflater.inflate(R.layout.gridrow_simple_product, null);
			}
		} else {
			workingView = convertView;
		}

		return workingView;
	}

	
	private ViewHolder getViewHolder(View workingView) {
		Object tag = workingView.getTag();
		ViewHolder viewHolder = null;

		// A row without a ViewHolder tag is new, so its views are looked up once and the holder is
		// attached with setTag for later reuse.
		if (null == tag || !(tag instanceof ViewHolder)) {
			viewHolder = new ViewHolder();

			viewHolder.rankingView = (TextView) workingView.findViewById(R.id.tv_simple_product_ranking);
			viewHolder.nameView = (TextView) workingView.findViewById(R.id.tv_simple_product_name);
			viewHolder.reviewView = (TextView) workingView.findViewById(R.id.tv_simple_product_rewiew_value);
			viewHolder.imgProductView = (NetworkImageView) workingView.findViewById(R.id.img_simple_product_image);
			viewHolder.presentationView = (TextView) workingView.findViewById(R.id.tv_simple_product_presentation);
			viewHolder.manufacturerView = (TextView) workingView.findViewById(R.id.tv_simple_product_manufacturer);
			viewHolder.imgManufacturerView = (NetworkImageView) workingView.findViewById(R.id.img_simple_product_manufacturer);
			viewHolder.categoryView = (TextView) workingView.findViewById(R.id.tv_simple_product_category);
			viewHolder.priceView = (TextView) workingView.findViewById(R.id.tv_simple_product_price);
			viewHolder.priceOldView = (TextView) workingView.findViewById(R.id.tv_simple_product_price_old);
			viewHolder.imgCampaignView = (NetworkImageView) workingView.findViewById(R.id.img_simple_product_campaign);

			workingView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) tag;
		}

		return viewHolder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View workingView = getWorkingView(convertView);
		ViewHolder viewHolder = getViewHolder(workingView);
		// The same holder views are rewritten on every bind, so each branch below sets visibility
		// both ways to clear state left over from a recycled row.
		final SimpleProduct product = this.getItem(position);

		
		// Ranking numbers are 1-based: position 0 shows "1" in the Pink2 colour, and position 4
		// shows "5" in Black5.
		if(type == TYPE_RANKING){
			viewHolder.rankingView.setVisibility(View.VISIBLE);
			viewHolder.rankingView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);
			viewHolder.rankingView.setText(String.valueOf(position + 1));
			
			if(position == 0){
				viewHolder.rankingView.setTextColor(context.getResources().getColor(R.color.Pink2));
			}else{
				viewHolder.rankingView.setTextColor(context.getResources().getColor(R.color.Black5));
			}	
		}
		else{
			viewHolder.rankingView.setVisibility(View.GONE);
		}
		
		
		// Set Product name 
		viewHolder.nameView.setText(Capitalize.capitalize(product.getName()));
		viewHolder.nameView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);
		
		// The review badge is hidden when the value is empty, which is the case when neither
		// review key was present in the JSON.
		if (product.getReviewValue() == null || product.getReviewValue().matches("")){
			viewHolder.reviewView.setVisibility(View.GONE);
		}
		else{
			viewHolder.reviewView.setVisibility(View.VISIBLE);
			viewHolder.reviewView.setText(product.getReviewValue());
			viewHolder.reviewView.setTypeface(FontCache.get("opensans_light.ttf", getContext()), Typeface.NORMAL);
		}
		
		// PRODUCT IMAGE
		viewHolder.imgProductView.setImageUrl(
				product.getImage(), VolleySingleton.getInstance(context).getImageLoader());
		// The placeholder is shown while the image loads and the error image is shown when loading
		// fails.
		viewHolder.imgProductView.setDefaultImageResId(R.drawable.loading_img);
		viewHolder.imgProductView.setErrorImageResId(R.drawable.loading_img_error);

		// PRODUCT PRESENTATION
		viewHolder.presentationView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);
		// In the grid an empty presentation is made INVISIBLE, which keeps its space in the cell;
		// in list and ranking rows it is GONE, so the row collapses.
		if (product.getPresentation() == null || product.getPresentation().matches("")){
			if(type == TYPE_GRID)
				viewHolder.presentationView.setVisibility(View.INVISIBLE);
			else
				viewHolder.presentationView.setVisibility(View.GONE);
		}
		else{
			viewHolder.presentationView.setVisibility(View.VISIBLE);
			viewHolder.presentationView.setText(product.getPresentation());
		}

		// Product MANUFACTURER name
		if(viewHolder.manufacturerView.getVisibility() == View.VISIBLE)
			viewHolder.manufacturerView.setText(product.getManufacturerName());

		// PRODUCT CATEGORY
		if(showManufacturerMode)
			viewHolder.categoryView.setText(product.getManufacturerName());
		else if (product.getCategory()== null || product.getCategory().matches(""))
			viewHolder.categoryView.setText(product.getManufacturerName());
		else
			viewHolder.categoryView.setText(product.getCategory());
		// The category slot shows the manufacturer name when showManufacturerMode is on or when
		// the category is empty. For example, with the mode off and category "" it shows the
		// manufacturer name.
		viewHolder.categoryView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);
			
		
		//PRODUCT PRICE
		viewHolder.priceView.setText(product.getPrice());
		// The price is shown as the raw string from the product, with no formatting.
		viewHolder.priceView.setTypeface(FontCache.get("helvetica_neue_medium.otf", getContext()), Typeface.NORMAL);

		
		//PRODUCT PRICE OLD
		if (product.getPriceOld() == null || product.getPriceOld().matches("") || product.getPriceOld().matches("null") || product.getPriceOld().equals(product.getPrice())){
			// The old price is shown only when it is present, not the literal "null", and
			// different from the current price. The two prices are compared as plain text.
			viewHolder.priceOldView.setVisibility(View.GONE);
		}
		else{
			// The strike-through flag is ORed into the existing paint flags, so the other flags
			// are kept.
			viewHolder.priceOldView.setVisibility(View.VISIBLE);
			viewHolder.priceOldView.setText(product.getPriceOld());
			viewHolder.priceOldView.setPaintFlags(viewHolder.priceOldView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		
		// CAMPAIGN IMAGE
		if ((product.getCampaignImage() != null && !product.getCampaignImage().matches("") && !product.getCampaignImage().matches("null")) && 
				(product.getCampaignImageLarge() != null && !product.getCampaignImageLarge().matches("") && !product.getCampaignImageLarge().matches("null")) ){
			// The badge is shown only when both campaign images are non-empty and not the literal
			// "null"; list rows load the small image and grid rows load the large one.
			viewHolder.imgCampaignView.setVisibility(View.VISIBLE);
			if(type == TYPE_LIST && product.getCampaignImage() != null && !product.getCampaignImage().matches("null")){
				viewHolder.imgCampaignView.setImageUrl(product.getCampaignImage(),
						VolleySingleton.getInstance(context).getImageLoader());
			}
			// For TYPE_RANKING neither load branch runs, so no campaign URL is set here even
			// though the view is made visible.
			if(type == TYPE_GRID && product.getCampaignImageLarge() != null && !product.getCampaignImageLarge().matches("null")){
				viewHolder.imgCampaignView.setImageUrl(product.getCampaignImageLarge(),
						VolleySingleton.getInstance(context).getImageLoader());
			}
		}
		else{
			// Hiding the view here clears a badge left visible by a recycled row.
			viewHolder.imgCampaignView.setVisibility(View.GONE);
		}
		
		

		// The returned row carries its ViewHolder tag, so the next getView call that receives it
		// as convertView skips the view lookups.
		return workingView;
	}
}
