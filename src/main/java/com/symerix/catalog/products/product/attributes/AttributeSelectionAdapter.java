/*
 * Binds each AttributeOption to a row view that shows availability, batch, expiry and delivery
 * text, a selection icon and, for selectable rows, a quantity selector. Views are recycled through
 * a ViewHolder stored in each row's tag, so getView resets the views it changes in either branch.
 * A per-position flag in quantityExpanded lets a row animate the selector open when its option is
 * selected and closed when it is deselected. Quantity changes go out through
 * OnQuantityChangeListener with the row's position.
 */
package com.symerix.catalog.products.product.attributes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.utils.anim.EspandCollapse;
import com.symerix.utils.font.FontCache;
import com.symerix.utils.selectors.QuantitySelectorLayout;

import java.util.ArrayList;
import java.util.List;

class AttributeSelectionAdapter extends ArrayAdapter<AttributeOption>{

	private final Context context;
	/**
	 * When false, rows keep the quantity selector hidden and report no quantity changes.
	 */
	private final boolean expandable;
	/**
	 * Holds one flag per item given at construction and is indexed by position in getView. A flag
	 * becomes true only when an expand animation finishes and false only when a collapse finishes.
	 */
	private ArrayList<Boolean> quantityExpanded;
	private final OnQuantityChangeListener onQuantityChangeListener;
	
	
	
	public AttributeSelectionAdapter(Context context, int resource,
			List<AttributeOption> objects, boolean expandable, OnQuantityChangeListener onQuantityChangeListener) {
		super(context, resource, objects);
		this.expandable = expandable;
		this.context=context;
		this.onQuantityChangeListener = onQuantityChangeListener;
		quantityExpanded = new ArrayList<Boolean>();
		for(int i=0; i<objects.size(); i++){
			quantityExpanded.add(false);
		}
	}
	
	/**
	 * Looks up the row's child views once and caches them in the view tag, so a recycled view that
	 * already carries a ViewHolder reuses them.
	 */
	private ViewHolder getViewHolder(View workingView){
		final Object tag = workingView.getTag();
		final ViewHolder viewHolder;
		
		if(null == tag || !(tag instanceof ViewHolder)){
			viewHolder = new ViewHolder();
			viewHolder.imgSelectedView = (ImageView) workingView.findViewById(R.id.img_row_attr);
			viewHolder.nameView = (TextView) workingView.findViewById(R.id.tv_row_attr_title);
			viewHolder.expiryView = (TextView) workingView.findViewById(R.id.tv_row_attr_expiry);
			viewHolder.batchView = (TextView) workingView.findViewById(R.id.tv_row_attr_batch);
			viewHolder.quantityView = (QuantitySelectorLayout) workingView.findViewById(R.id.qsl_selection);
			
			viewHolder.deliveryTextView = (TextView) workingView.findViewById(R.id.tv_row_attr_delivery);
			workingView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) tag;
		}
		return viewHolder;
	}
	
	private View getWorkingView(View convertView){
		final View workingView;
		if (null == convertView){
			final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null root leaves the row unattached; the list attaches the returned
			// view itself.
			workingView = inflater.inflate(R.layout.row_attribute_selection, null);
		} else {
			workingView = convertView;
		}
		return workingView;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final View workingView = getWorkingView(convertView);
		ViewHolder viewHolder = getViewHolder(workingView);
		AttributeOption attributeOption = (AttributeOption) getItem(position);
		viewHolder.nameView.setText(attributeOption.getName());
		viewHolder.nameView.setTypeface(FontCache.get("opensans_semibold.ttf", context), Typeface.NORMAL);
		viewHolder.batchView.setTypeface(FontCache.get("helvetica_neue_roman.otf", context), Typeface.NORMAL);
		viewHolder.expiryView.setTypeface(FontCache.get("helvetica_neue_roman.otf", context), Typeface.NORMAL);
		
		// Available options show batch, expiry, delivery and the quantity selector; unavailable
		// ones show stock and alert status instead.
		if(attributeOption.isAvailable()){
			viewHolder.expiryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_nano));
			viewHolder.expiryView.setTextColor(context.getResources().getColor(R.color.Black5));
			
			if(!expandable){
				viewHolder.quantityView.setVisibility(View.GONE);
			}
			if(attributeOption.isSelected()){
				viewHolder.imgSelectedView.setImageResource(R.drawable.circle_flavor_active);
				if(expandable){
					viewHolder.quantityView.setVisibility(View.VISIBLE);
					// The flag stays false until the animation finishes, so a rebind during the
					// animation starts another expand.
					if(!quantityExpanded.get(position)){
						EspandCollapse.expand(viewHolder.quantityView, viewHolder.quantityView.calculateHeight(), 4, new EspandCollapse.OnFinishExpandCollapseListener(){

							@Override
							public void onFinish() {
								quantityExpanded.set(position, true);
							}
						});
					}
				} else {
					viewHolder.quantityView.setVisibility(View.GONE);
				}
			} else {
				viewHolder.imgSelectedView.setImageResource(R.drawable.circle_flavor);
				// A row that was expanded animates closed when its option is deselected, for
				// example after another row is tapped; a row that never expanded just hides the
				// selector.
				if(quantityExpanded.get(position)) {
					viewHolder.quantityView.setVisibility(View.VISIBLE);
					EspandCollapse.collapse(viewHolder.quantityView, 4, new EspandCollapse.OnFinishExpandCollapseListener(){

						@Override
						public void onFinish() {
							quantityExpanded.set(position, false);
						}
					});
				} else {
					viewHolder.quantityView.setVisibility(View.GONE);
				}
			}
			
			
			// The listener is replaced on every bind, so a recycled selector reports the position
			// of the row it now shows.
			if(expandable){
				viewHolder.quantityView.setSelection(attributeOption.getQuantity());
				viewHolder.quantityView.setSelectionChangeListener(new QuantitySelectorLayout.SelectionChangeListener(){

					@Override
					public void onSelectionChange(int number) {
						onQuantityChangeListener.onQuantityChange(position, number);
					}});
			}
			viewHolder.batchView.setText(context.getResources().getString(R.string.product_info_batch)+": "+attributeOption.getBatch());
			viewHolder.expiryView.setTextColor(context.getResources().getColor(R.color.Black4));
			viewHolder.expiryView.setText(context.getResources().getString(R.string.product_info_expiry_small)+": "+attributeOption.getExpiry());
			viewHolder.deliveryTextView.setText(attributeOption.getDelivery());
		} else {
			// Uses a different expiry text size and clears the delivery text, since a recycled
			// view may still hold an available row's values.
			viewHolder.expiryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_nano_micro));
			viewHolder.deliveryTextView.setText("");
			viewHolder.quantityView.setVisibility(View.GONE);
			viewHolder.batchView.setText(context.getResources().getString(R.string.product_state_not_available));
			// A registered alert shows the active check box with the alert-registered text;
			// otherwise the plain check box shows the not-registered text in pink.
			if(attributeOption.isAlertRegistered()){
				viewHolder.imgSelectedView.setImageResource(R.drawable.check_box_flavor_active);
				viewHolder.expiryView.setTextColor(context.getResources().getColor(R.color.Black5));
				viewHolder.expiryView.setText(context.getResources().getString(R.string.product_state_alert_registered));
				viewHolder.expiryView.setTextColor(context.getResources().getColor(R.color.Black4));
			} else {
				viewHolder.imgSelectedView.setImageResource(R.drawable.check_box_flavor);
				viewHolder.expiryView.setTextColor(context.getResources().getColor(R.color.Pink3));
				viewHolder.expiryView.setText(context.getResources().getString(R.string.product_state_alert_not_registered));
				viewHolder.expiryView.setTextColor(context.getResources().getColor(R.color.Pink1));
			}
		}
		
		if(attributeOption.getReposition()!=null){
			attributeOption.getReposition().matches("");
		}
		return workingView;
	}
	
	/**
	 * A row is disabled only when its option is unavailable and already has an alert registered.
	 * An available option is enabled. An unavailable option without an alert is enabled, so a tap
	 * reaches the fragment's LetMeKnow dialog. An unavailable option with an alert is disabled.
	 */
	@Override
	public boolean isEnabled(int position) {
		return !getItem(position).isAlertRegistered() || getItem(position).isAvailable();
	}
	
	/**
	 * Holds the row's child views, found once in getViewHolder and reused while the row is
	 * recycled.
	 */
	public static class ViewHolder{
		public TextView nameView;
		public TextView expiryView;
		public TextView deliveryTextView;
		public TextView batchView;
		public ImageView imgSelectedView;
		public QuantitySelectorLayout quantityView;
	}
	
	/**
	 * Receives the adapter position and the number picked in that row's quantity selector.
	 */
	public interface OnQuantityChangeListener{
		public void onQuantityChange(int position, int quantity);
	}

}
