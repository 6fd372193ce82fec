/*
 * A compound view that shows one shipping line: an image loaded by URL through the shared Volley
 * image loader, and a text label. init inflates the layout and caches its container;
 * inflateShipping fills both views and may be called again to replace them.
 */
package com.symerix.cart.checkout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symerix.R;
import com.symerix.volley.VolleySingleton;

public class LayoutShipping extends LinearLayout{
	
	private LinearLayout shippingContainer;	
    
    
    
	public LayoutShipping(Context context) {
		super(context);
		init();
	}
	public LayoutShipping(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init(){
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_shipping, this, true);
        
    //Init container
        shippingContainer = (LinearLayout) findViewById(R.id.layout_shipping_container);
	}
	
	/**
	 * Looks up both views inside the cached container on each call, so it relies on init having
	 * run, which both constructors guarantee.
	 */
	public void inflateShipping(String image, String text){
		NetworkImageView shippingImg = (NetworkImageView)shippingContainer.findViewById(R.id.img_layout_shipping);
		shippingImg.setImageUrl(image, VolleySingleton.getInstance(getContext()).getImageLoader());
		
		TextView shippingText = (TextView)shippingContainer.findViewById(R.id.tv_layout_shipping);
		shippingText.setText(text);
	}
}
