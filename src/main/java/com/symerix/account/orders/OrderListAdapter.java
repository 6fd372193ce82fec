/*
 * Binds Order objects to rows of the row_order layout, setting the id, date, total and status,
 * each in its own font. getView reuses a recycled row when the ListView offers one. It caches the
 * row's four TextViews in a ViewHolder stored as the row's tag, so findViewById runs only when a
 * row is first inflated.
 */
package com.symerix.account.orders;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.utils.font.FontCache;

import java.util.List;

class OrderListAdapter extends ArrayAdapter<Order> {

    public OrderListAdapter(Context context, int textViewResourceId, List<Order> objects) {
        super(context, textViewResourceId, objects);
    }

    private static class ViewHolder{
    	public TextView idView;
    	public TextView dateView;
    	public TextView totalView;    	
    	public TextView statusView;    	    	
    }

    /**
     * Populate new items in the list.
     */    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        // convertView is null while the list first fills the screen; later calls pass a row that
        // has scrolled out of view.
        View view = getWorkingView(convertView);

        ViewHolder viewHolder = getViewHolder(view);
        
        // Every field is written on each bind. This matters because a recycled row still shows the
        // previous order's text until it is overwritten.
        Order order= getItem(position);
        
        viewHolder.idView.setText(order.getOrderId());
        viewHolder.idView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL); 
        
        viewHolder.dateView.setText(order.getDate());
        viewHolder.dateView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL); 
        
        viewHolder.totalView.setText(order.getTotal());
        viewHolder.totalView.setTypeface(FontCache.get("helvetica_neue_medium.otf", getContext()), Typeface.NORMAL); 
        
        viewHolder.statusView.setText(order.getStatus());
        viewHolder.statusView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);      
        
        return view;
    }
    

    private View getWorkingView(View convertView) { 
        View workingView = null;
        if(null == convertView) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the ListView attaches the returned view itself.
            workingView = inflater.inflate(R.layout.row_order, null);
        } else {
            workingView = convertView;
        }
        return workingView;
    }    

    private ViewHolder getViewHolder(View workingView) {
        Object tag = workingView.getTag();
        ViewHolder viewHolder = null;

        // If a row's tag is missing or holds anything other than a ViewHolder, the row gets a
        // fresh holder and its tag is replaced with it.
        if(null == tag || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();

            viewHolder.idView = (TextView) workingView.findViewById(R.id.tv_row_order_id);
            viewHolder.dateView = (TextView) workingView.findViewById(R.id.tv_row_order_date);
            viewHolder.totalView = (TextView) workingView.findViewById(R.id.tv_row_order_total);
            viewHolder.statusView = (TextView) workingView.findViewById(R.id.tv_row_order_state);            
            
            workingView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) tag;
        }

        return viewHolder;
    }
    
}
