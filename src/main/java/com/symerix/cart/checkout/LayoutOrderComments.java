/*
 * Inflates its own layout into this LinearLayout and returns the note's text on request.
 */
package com.symerix.cart.checkout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.symerix.R;

/**
 * Free-text box for the customer's note on the order, sent as "customer_note".
 */
public class LayoutOrderComments extends LinearLayout {

	private EditText etComment;

	public LayoutOrderComments(Context context) {
		super(context);
		init();
	}

	public LayoutOrderComments(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both constructors call this, so etComment is set before getComment can run. attachToRoot is
	 * true, so the inflated views become children of this layout.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_order_comments, this, true);
		etComment = (EditText) findViewById(R.id.et_order_comments);
	}

	public String getComment() {
		// A note of only spaces comes back as an empty string.
		return etComment.getText().toString().trim();
	}
}
