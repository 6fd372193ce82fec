/*
 * Draws section labels in a strip along the list's right edge and turns touches on that strip into
 * jumps to each section's first row. Drawing and touch handling both read the sections through
 * sections(), so the bar only exists after setFastScrollEnabled(true) and only while the adapter
 * is a SectionIndexer. The bar is twice the label text size wide.
 */
package com.symerix.utils.indexlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with an index bar along its right edge listing the adapter's sections (the adapter
 * implements SectionIndexer). Touching or dragging over a section jumps to its first row.
 */
public class IndexableListView extends ListView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean indexEnabled;
    private boolean indexTouched;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    /**
     * Shows the index bar in place of the platform fast scroller.
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        indexEnabled = enabled;
        invalidate();
    }

    private Object[] sections() {
        ListAdapter adapter = getAdapter();
        return indexEnabled && adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : null;
    }

    private float barWidth() {
        return paint.getTextSize() * 2;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] sections = sections();
        if (sections == null || sections.length == 0)
            return;
        // The height is split into equal slots, one per section, with each label centred in its
        // slot. With 26 sections over 520 px and 30 px text, step is 20 and label 3 has its
        // baseline at 60 + (20 + 30) / 2 = 85.
        float step = (float) getHeight() / sections.length;
        for (int i = 0; i < sections.length; i++)
            canvas.drawText(String.valueOf(sections[i]), getWidth() - barWidth() / 2, step * i + (step + paint.getTextSize()) / 2, paint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Object[] sections = sections();
        if (sections != null && sections.length > 0) {
            // Only ACTION_DOWN decides whether the gesture belongs to the bar. Later moves keep
            // jumping even if the finger slides off the bar sideways.
            if (ev.getAction() == MotionEvent.ACTION_DOWN)
                indexTouched = ev.getX() >= getWidth() - barWidth();
            if (indexTouched) {
                // The touch height maps to a section by its share of the view's height, clamped so
                // drags above or below the view pick the first or last section. For example, y 125
                // on a 260 px view with 26 sections gives 12.
                int section = Math.max(0, Math.min(sections.length - 1, (int) (ev.getY() * sections.length / getHeight())));
                setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
                if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
                    indexTouched = false;
                // Returning without calling super keeps the list from scrolling under the finger.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
