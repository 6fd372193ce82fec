/*
 * Binds OrderProduct lines to rows of the row_order_product layout, showing the name, a
 * network-loaded image, optional options text, a quantity label and the price with a currency
 * suffix. Like OrderListAdapter, it reuses recycled rows and caches their views in a ViewHolder
 * stored as the row's tag. The currency suffix is adapter-wide state: setCurrency sets it and
 * every bind reads it.
 */
package com.symerix.account.orders;

import android.content.Context;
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

class OrderProductsAdapter extends ArrayAdapter<OrderProduct> {
	
	/**
	 * Used for getString and the Volley singleton; it is the same context handed to the
	 * superclass.
	 */
	private final Context context;
    /**
     * Starts empty, so prices show without a suffix until setCurrency is called.
     */
    private String currency = "";

	public OrderProductsAdapter(Context context, int resource, List<OrderProduct> objects) {
		super(context, resource, objects);
		this.context = context;
	}

    private static class ViewHolder{
    	public TextView nameView;
    	public NetworkImageView imgView;
    	public TextView optionView;
    	public TextView quantityView;
    	public TextView priceView;
    }

    /**
     * Populate new items in the list.
     */    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        View view = getWorkingView(convertView);

        ViewHolder viewHolder = getViewHolder(view);
        
        OrderProduct orderProduct = getItem(position);
        
        viewHolder.nameView.setText(Capitalize.capitalize(orderProduct.getName()));
        viewHolder.nameView.setTypeface(FontCache.get("opensans_semibold.ttf", getContext()), Typeface.NORMAL); 

        // NetworkImageView fetches the URL through the shared ImageLoader. The default image shows
        // while loading, and the error image shows if the fetch fails.
        viewHolder.imgView.setImageUrl(orderProduct.getImage(), VolleySingleton.getInstance(context).getImageLoader());
        viewHolder.imgView.setDefaultImageResId(R.drawable.loading_img);
        viewHolder.imgView.setErrorImageResId(R.drawable.loading_img_error);        
        
        // Options show only when the text is non-null and not blank; trim().matches("") is true
        // only for an empty string, so "  " counts as blank. The GONE branch is needed because a
        // recycled row may still be VISIBLE from an earlier product.
        if(orderProduct.getOptions() != null && !orderProduct.getOptions().trim().matches("")){
        	viewHolder.optionView.setVisibility(View.VISIBLE);
        	viewHolder.optionView.setText(orderProduct.getOptions());
        	viewHolder.optionView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL); 
        }else{
        	viewHolder.optionView.setVisibility(View.GONE);
        }

        viewHolder.quantityView.setText(context.getString(R.string.order_product_quantity) + " " + orderProduct.getQuantity());
        viewHolder.quantityView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);         
        
        // Price and currency are joined with no separator, so price 12.50 and currency EUR give
        // 12.50EUR.
        viewHolder.priceView.setText(orderProduct.getPrice() + currency);
        viewHolder.priceView.setTypeface(FontCache.get("helvetica_neue_medium.otf", getContext()), Typeface.NORMAL);         
        
        return view;
    }
    

    private View getWorkingView(View convertView) { 
        View workingView = null;
        if(null == convertView) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            workingView = inflater.inflate(R.layout.row_order_product, null);
        } else {
            workingView = convertView;
        }
        return workingView;
    }    

    private ViewHolder getViewHolder(View workingView) {
        Object tag = workingView.getTag();
        ViewHolder viewHolder = null;

        if(null == tag || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();

            viewHolder.nameView = (TextView) workingView.findViewById(R.id.tv_order_product_name);
            viewHolder.imgView = (NetworkImageView) workingView.findViewById(R.id.img_order_product);
            viewHolder.optionView = (TextView) workingView.findViewById(R.id.tv_order_product_option);
            viewHolder.quantityView = (TextView) workingView.findViewById(R.id.tv_order_product_quantity);
            viewHolder.priceView = (TextView) workingView.findViewById(R.id.tv_order_product_price);
            
            workingView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) tag;
        }

        return viewHolder;
    }

    /**
     * Affects rows bound after the call; rows already on screen keep their text until they are
     * bound again.
     */
    public void setCurrency(String localCurrency){
        this.currency = localCurrency;
    }


    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
