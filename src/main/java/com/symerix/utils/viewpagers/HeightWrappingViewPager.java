/*
 * Makes a ViewPager take its height from its first page when the height is wrap-content-like
 * (AT_MOST). It measures normally, then measures the first child at the pager's exact width with
 * the available height as a ceiling. Finally it measures itself again at exactly that child's
 * height.
 */
package com.symerix.utils.viewpagers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class HeightWrappingViewPager extends ViewPager {
    public HeightWrappingViewPager(final Context context) {
        super(context);
    }

    public HeightWrappingViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only AT_MOST is reworked, and EXACTLY and UNSPECIFIED keep the first measurement. For
        // example, AT_MOST 800 with a child that wraps to 300 gives a 300-pixel pager.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int widthLoose = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);  // this allows children layout that uses WRAP_CONTENT to wrap them

            if (getChildCount() > 0) {
                View firstChild = getChildAt(0);
                firstChild.measure(widthLoose, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)); // get height after child has been laid out wrapping with WRAP_CONTENT
                height = firstChild.getMeasuredHeight();
            }

            super.onMeasure(widthLoose, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
