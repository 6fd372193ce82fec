/*
 * Builds one TextView tab per adapter page inside a TabStrip and keeps the tabs in step with a
 * ViewPager through stripListener, which it registers on the pager. Scroll events move the strip's
 * position and offset so the indicator slides between tabs. Page selection recolours the tabs and
 * scrolls the selected one into view. Every event is passed on to an optional outside listener.
 * disableTabs and setViewPager switch tab taps and CustomViewPager swiping off and on together.
 */
package com.symerix.utils.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip for a ViewPager: one tab per page title, an indicator line under the current tab that
 * follows the swipe, and tab taps that change the page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip strip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean distributeEvenly;
    private boolean tabsEnabled = true;
    private Integer selectedTextColor;
    private int unselectedTextColor;

    private final ViewPager.OnPageChangeListener stripListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Offset is the fraction, from 0 to 1, of the way toward the next page. onDraw uses it
            // to place the indicator between two tabs.
            strip.position = position;
            strip.offset = positionOffset;
            strip.invalidate();
            if (pageChangeListener != null)
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            strip.position = position;
            strip.offset = 0;
            updateTabs();
            // Scrolls until the tab's left edge meets the scroll view's left edge. A position with
            // no tab skips the scroll.
            View tab = strip.getChildAt(position);
            if (tab != null)
                smoothScrollTo(tab.getLeft(), 0);
            if (pageChangeListener != null)
                pageChangeListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null)
                pageChangeListener.onPageScrollStateChanged(state);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the view's width when the tabs are narrower. The
        // weighted tabs of setDistributeEvenly need this to share that width.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Read only when tabs are created, so it must be set before setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabs();
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        strip.colorizer = colorizer;
        strip.invalidate();
    }

    /**
     * The listener gets the pager's page events; it is kept across setViewPager calls.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Builds the tabs from the pager's adapter and turns tabs and swiping on.
     */
    public void setViewPager(ViewPager pager) {
        // Detaching from the earlier pager stops its page events from moving this strip after a
        // switch.
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(stripListener);
        viewPager = pager;
        tabsEnabled = true;
        if (pager instanceof CustomViewPager)
            ((CustomViewPager) pager).setPagingEnabled(true);
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            strip.addView(createTab(adapter.getPageTitle(i), i));
        // Position is set before updateTabs so that the pager's current tab is the one coloured as
        // selected.
        strip.position = pager.getCurrentItem();
        strip.offset = 0;
        pager.addOnPageChangeListener(stripListener);
        updateTabs();
    }

    /**
     * Keeps the current page: tab taps and swiping do nothing until setViewPager is called again.
     */
    public void disableTabs(CustomViewPager pager) {
        tabsEnabled = false;
        pager.setPagingEnabled(false);
    }

    private TextView createTab(CharSequence title, final int position) {
        TextView tab = new TextView(getContext());
        int padding = dp(12);
        tab.setPadding(padding, padding, padding, padding);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setAllCaps(true);
        tab.setText(title);
        // Each new tab's default text colour becomes the unselected colour, so the last tab built
        // sets it.
        unselectedTextColor = tab.getCurrentTextColor();
        tab.setOnClickListener(v -> {
            if (tabsEnabled)
                viewPager.setCurrentItem(position);
        });
        tab.setLayoutParams(distributeEvenly
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return tab;
    }

    private void updateTabs() {
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            boolean selected = i == strip.position;
            // Without a selected colour, every tab, the selected one included, gets the unselected
            // colour.
            tab.setTextColor(selected && selectedTextColor != null ? selectedTextColor : unselectedTextColor);
        }
        strip.invalidate();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private TabColorizer colorizer;
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; clearing this flag lets the indicator be
            // drawn.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            // No indicator is drawn until a colorizer is set, or when position has no tab.
            if (tab == null || colorizer == null)
                return;
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            // The indicator's edges move linearly toward the next tab. Tab 0 at 0 to 200 and tab 1
            // at 200 to 350 with offset 0.5 give an indicator from 100 to 275.
            if (offset > 0 && next != null) {
                left += (next.getLeft() - left) * offset;
                right += (next.getRight() - right) * offset;
            }
            paint.setColor(colorizer.getIndicatorColor(position));
            // The bar is 3 dp tall along the strip's bottom and takes the colour for position even
            // while it slides toward the next tab.
            canvas.drawRect(left, getHeight() - dp(3), right, getHeight(), paint);
        }
    }
}
