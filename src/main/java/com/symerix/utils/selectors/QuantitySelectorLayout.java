/*
 * Builds a horizontal minus, number, plus row in code and keeps the quantity in selection, with
 * the centre TextView showing it. Both buttons use the same click logic: add their step, then
 * notify the listener. setSelection only stores and shows a value.
 */
package com.symerix.utils.selectors;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.symerix.R;

/**
 * Row with minus, quantity and plus, built in code. The quantity never goes below 1, and every
 * change made with the buttons is reported to the listener.
 */
public class QuantitySelectorLayout extends LinearLayout {

    public interface SelectionChangeListener {
        void onSelectionChange(int number);
    }

    private final TextView tvNumber;
    private int selection = 1;
    private SelectionChangeListener listener;

    public QuantitySelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        addView(button("-", -1));
        tvNumber = text("1");
        addView(tvNumber);
        addView(button("+", 1));
    }

    private TextView text(String value) {
        TextView tv = new TextView(getContext());
        // 12 dp is converted to pixels once, used whole on the sides and halved above and below.
        // At density 2 that is 24 px and 12 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        tv.setPadding(padding, padding / 2, padding, padding / 2);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(value);
        return tv;
    }

    private TextView button(String label, final int step) {
        TextView tv = text(label);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.Pink4));
        tv.setOnClickListener(v -> {
            // A step that would reach 0 is ignored and the listener is not called, so pressing
            // minus at 1 does nothing.
            if (selection + step >= 1) {
                setSelection(selection + step);
                if (listener != null)
                    listener.onSelectionChange(selection);
            }
        });
        return tv;
    }

    /**
     * Stores and shows any number without a range check and without notifying the listener, so a
     * value set from outside is not reported back.
     */
    public void setSelection(int number) {
        selection = number;
        tvNumber.setText(String.valueOf(number));
    }

    public void setSelectionChangeListener(SelectionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Height of the row at its content size, usable while the view is still hidden.
     */
    public int calculateHeight() {
        // Unspecified specs let each child take its content size, so the result depends on neither
        // a parent nor a finished layout.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }
}
