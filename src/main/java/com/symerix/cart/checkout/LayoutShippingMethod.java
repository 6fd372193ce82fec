/*
 * A compound view that lists shipping methods as selectable rows under a header text.
 * inflateShipping rebuilds every row from the list, styling each one by isSelected. Tapping an
 * unselected row sends its id to OnShippingSelectionChange. On a selected pick-up row, a
 * pick-point link asks the same listener to show HTML taken from the method's extra fields. Rows
 * are not restyled on tap, so a new selection appears only after inflateShipping runs again with
 * updated data.
 */
package com.symerix.cart.checkout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symerix.R;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;

public class LayoutShippingMethod extends LinearLayout {
	
	private LinearLayout shippingContainer;

    private TextView selectShippingText;
    
    /**
     * List from the last inflateShipping call; click handlers index into it by row position when
     * tapped.
     */
    private ArrayList<ShippingMethod> shippingMethods;
			

    private OnShippingSelectionChange shippingSelectionListener;

	public LayoutShippingMethod(Context context) {
		super(context);
		init();
	}
	public LayoutShippingMethod(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}	

	/**
	 * onShippingSelected gets the id of a tapped, unselected method; showPickPoint gets the HTML
	 * of that method's extra fields.
	 */
	public interface OnShippingSelectionChange {
		void onShippingSelected(String shippingMethodId);

		void showPickPoint(String html);
	}
	
	/**
	 * The listener is set by inflateShipping before any row handler exists.
	 */
	private void changeSelection(int position){
		shippingSelectionListener.onShippingSelected(shippingMethods.get(position).getId());
	}
	
	private void init(){
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_shipping_method, this, true);
        
        //Init container
        shippingContainer = (LinearLayout) findViewById(R.id.layout_shipping_selection_container);
        selectShippingText = (TextView) findViewById(R.id.selectShippingText);
	}
	
	public void inflateShipping(ArrayList<ShippingMethod> shippingMethods, String selectShipping, OnShippingSelectionChange shippingSelectionListener){
		this.shippingSelectionListener = shippingSelectionListener;
		this.shippingMethods = shippingMethods;

        // A null or empty header falls back to the default subtitle string resource.
        if(selectShipping != null && !selectShipping.equalsIgnoreCase("")){
            selectShippingText.setText(selectShipping);
        }else{
            selectShippingText.setText(R.string.checkout_subtitle_shipping_method);
        }

        // Old rows are removed so each call replaces the list instead of appending to it.
        shippingContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for(int i = 0; i<shippingMethods.size(); i++){
        	LinearLayout row = (LinearLayout) inflater.inflate(R.layout.row_layout_shipping_method, shippingContainer, false);
            final LinearLayout layoutRowShippingMethodSelect = (LinearLayout) row.findViewById(R.id.layout_row_shipping_method_select);
            NetworkImageView layoutRowShippingMethodImage = (NetworkImageView) row.findViewById(R.id.img_layout_row_shipping_method);
            layoutRowShippingMethodImage.setImageUrl(shippingMethods.get(i).getImage(), VolleySingleton.getInstance(getContext()).getImageLoader());
            final TextView layoutRowShippingMethodName = (TextView) row.findViewById(R.id.tv_layout_row_shipping_method_name);
            layoutRowShippingMethodName.setText(shippingMethods.get(i).getName());
            
            TextView layoutRowShippingMethodMsg = (TextView) row.findViewById(R.id.tv_layout_row_shipping_method_msg);
            layoutRowShippingMethodMsg.setText(shippingMethods.get(i).getMsg());
            
            TextView layoutRowShippingMethodExtra = (TextView) row.findViewById(R.id.tv_layout_row_shipping_method_extra);
            layoutRowShippingMethodExtra.setText(shippingMethods.get(i).getExtra());
            
            final ImageView layoutRowShippingMethodSelected = (ImageView) row.findViewById(R.id.img_layout_row_shipping_method_selected);

            // The pick-point link starts hidden and is shown only for a selected method whose
            // getPup is true. Its handler does nothing when extra fields are null.
            final TextView pickPoint = (TextView) row.findViewById(R.id.pickPoint);
            pickPoint.setVisibility(GONE);
            ShippingMethod shippingPosition = shippingMethods.get(i);

            pickPoint.setOnClickListener(view -> {
                if (shippingPosition.getExtraFields() != null) {
                    shippingSelectionListener.showPickPoint(shippingPosition.getExtraFields().getHtml());
                }
            });

            if(shippingMethods.get(i).isSelected()){
                layoutRowShippingMethodName.setTextColor(getContext().getResources().getColor(R.color.Black3));
                layoutRowShippingMethodName.setTypeface(null, Typeface.BOLD);
                // Both branches use the same text size; the selected row differs in colour, bold
                // weight, radio icon and having no selectable background.
                layoutRowShippingMethodName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_nano_micro));
                layoutRowShippingMethodSelected.setImageResource(R.drawable.symerix_btn_radio_on_holo_light);
                // These padding values are raw pixels, not converted from dp.
                layoutRowShippingMethodSelect.setPadding(5,5, 5, 10);
                if(shippingMethods.get(i).getPup()){
                    pickPoint.setVisibility(VISIBLE);
                    ShippingMethod.Field fieldExtraFields = shippingMethods.get(i).getExtraFields();
                    LinearLayout extraFields = (LinearLayout) row.findViewById(R.id.extraFields);
                    // The name and address block appears only when extra fields exist and have a
                    // non-empty name; otherwise it is hidden.
                    if(fieldExtraFields != null && !fieldExtraFields.getName().equalsIgnoreCase("")) {

                        extraFields.setVisibility(VISIBLE);
                        TextView nameExtraFields = (TextView) row.findViewById(R.id.nameExtraFields);
                        nameExtraFields.setText(fieldExtraFields.getName());
                        TextView addressExtraFields = (TextView) row.findViewById(R.id.addressExtraFields);
                        addressExtraFields.setText(fieldExtraFields.getAddress());
                    }else {
                        extraFields.setVisibility(GONE);
                    }
                }
            }else{
                layoutRowShippingMethodName.setTextColor(getContext().getResources().getColor(R.color.Black4));
                layoutRowShippingMethodName.setTypeface(null, Typeface.NORMAL);
                layoutRowShippingMethodName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_nano_micro));
                layoutRowShippingMethodSelect.setBackgroundResource(R.drawable.selectable_background_symerix);
                layoutRowShippingMethodSelected.setImageResource(R.drawable.symerix_btn_radio_off_holo_light);
                layoutRowShippingMethodSelect.setPadding(5,5, 5, 10);

            }
            
            final int position = i;
            // Tapping a row that is already selected reports nothing.
            layoutRowShippingMethodSelect.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!shippingMethods.get(position).isSelected()){
                        changeSelection(position);
                    }					
				}
			});

            View separator = row.findViewById(R.id.separator_layout_row_shipping_method);
            // Every row except the last shows its separator; with 2 methods, only row 0 shows one.
            if(i==shippingMethods.size()-1){
            	separator.setVisibility(View.GONE);
            }else{
            	separator.setVisibility(View.VISIBLE);
            }

            shippingContainer.addView(row);
        }
	}
}
