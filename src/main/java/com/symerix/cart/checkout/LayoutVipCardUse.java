package com.symerix.cart.checkout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.symerix.R;

/**
 * Vista con un switch para indicar si se va a utilizar la tarjeta VIP o no.
 */
public class LayoutVipCardUse extends LinearLayout {

    public interface OnVipCardUseChangeListener{

        void onVipCardUseChange(boolean activate);

    }

	private boolean activated;
	private LinearLayout vdaContainer;
    private OnVipCardUseChangeListener vipCardUseChange;

	public LayoutVipCardUse(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();
	}

	public LayoutVipCardUse(Context context) {
		super(context);
        init();
	}
	
	private void init() {
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.layout_vipcard_use, this, true);
        
		vdaContainer = (LinearLayout) findViewById(R.id.layout_vda_container);
	}
	
    /**
     * Call this before the user can touch the switch. The stored listener is used without a null
     * check once the checked state changes.
     */
    public void inflateVipCardUse(boolean activated, OnVipCardUseChangeListener vipCardUseChange) {
    	this.activated = activated;
        this.vipCardUseChange = vipCardUseChange;
        
        Switch switchLayoutVda = (Switch) vdaContainer.findViewById(R.id.switch_layout_vda);
        // The checked state is set before the listener is attached, so this initial value never
        // triggers a callback.
        switchLayoutVda.setChecked(activated);
        
        switchLayoutVda.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	// The listener is notified only when the new state differs from the last known
	        	// value. That field is updated here, so switching back to the original value is
	        	// reported too.
	        	if(LayoutVipCardUse.this.activated != isChecked) {
	        		LayoutVipCardUse.this.activated = isChecked;
	        		LayoutVipCardUse.this.vipCardUseChange.onVipCardUseChange(isChecked);
	        	}
	        }
        });
    }
}
