/*
 * Animates a view's layout height with a ValueAnimator. Expand sets the height to 0, makes the
 * view visible and grows it to the target; collapse shrinks it from its current height to 0. The
 * speed-based forms convert the pixel height to dp and multiply it by msPerDp to get the duration,
 * while the AbsDuration forms take milliseconds directly. When the animation ends, the height
 * returns to WRAP_CONTENT and the optional listener is called.
 */
package com.symerix.utils.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Height animations that open a view from 0 to a target height or close it down to 0 and GONE.
 * The speed forms take milliseconds per dp of height, so taller views take longer.
 */
public class EspandCollapse {

    public interface OnFinishExpandCollapseListener {
        void onFinish();
    }

    public static void expand(View v, int targetHeight, long msPerDp) {
        expand(v, targetHeight, msPerDp, null);
    }

    public static void expand(View v, int targetHeight, long msPerDp, OnFinishExpandCollapseListener listener) {
        expandAbsDuration(v, targetHeight, duration(v, targetHeight, msPerDp), listener);
    }

    public static void collapse(View v, long msPerDp) {
        collapse(v, msPerDp, null);
    }

    public static void collapse(View v, long msPerDp, OnFinishExpandCollapseListener listener) {
        collapseAbsDuration(v, duration(v, v.getHeight(), msPerDp), listener);
    }

    public static void expandAbsDuration(View v, int targetHeight, long durationMs, OnFinishExpandCollapseListener listener) {
        // Height 0 is set before the view turns visible, so it opens from nothing instead of from
        // its previous height.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        animate(v, 0, targetHeight, durationMs, listener);
    }

    public static void collapseAbsDuration(View v, long durationMs, OnFinishExpandCollapseListener listener) {
        animate(v, v.getHeight(), 0, durationMs, listener);
    }

    private static long duration(View v, int height, long msPerDp) {
        // Example: 300 px at density 2.0 is 150 dp, and at 3 ms per dp the animation lasts 450 ms.
        // The dp value is truncated to a whole number before the multiplication.
        return (long) (height / v.getResources().getDisplayMetrics().density) * msPerDp;
    }

    /**
     * At the end the height goes back to WRAP_CONTENT, and a collapsed view is hidden.
     */
    private static void animate(final View v, int from, final int to, long durationMs, final OnFinishExpandCollapseListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(animation -> {
            v.getLayoutParams().height = (int) animation.getAnimatedValue();
            v.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a collapse hides the view. The WRAP_CONTENT reset lets an expanded view
                // follow later content changes; a hidden view is reopened from 0 by
                // expandAbsDuration.
                if (to == 0)
                    v.setVisibility(View.GONE);
                v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                v.requestLayout();
                if (listener != null)
                    listener.onFinish();
            }
        });
        animator.setDuration(durationMs);
        animator.start();
    }
}
