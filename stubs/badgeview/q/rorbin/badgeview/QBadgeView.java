// Stand-in for the QBadgeView library (not served); written from the app's calls. bindTarget puts the target and this
// view together in a frame at the target's place, and the badge draws its number in the target's top right corner
// (moved in by the gravity offset). A number of 0 or less shows nothing.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Here the setters and bindTarget return nothing, while QBadgeView returns its Badge from them so
 * calls can be chained.
 */
public class QBadgeView extends View {
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float offsetX;
    private float offsetY;
    private int badgeNumber;

    public QBadgeView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        background.setColor(0xFFE84E40);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, context.getResources().getDisplayMetrics()));
    }

    public void setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        float scale = isDpValue ? density : 1f;
        this.offsetX = offsetX * scale;
        this.offsetY = offsetY * scale;
        invalidate();
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    public int getBadgeNumber() {
        return badgeNumber;
    }

    /**
     * A negative number draws nothing here, while QBadgeView draws a dot without a number for it;
     * zero hides the badge in both.
     */
    public void setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        invalidate();
    }

    public void bindTarget(View target) {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        if (!(target.getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeViewAt(index);
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(frame, index, params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeNumber <= 0) return;
        String label = badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        float height = text.getTextSize() * 1.6f;
        float width = Math.max(height, text.measureText(label) + height / 2);
        float right = getWidth() - offsetX;
        RectF badge = new RectF(right - width, offsetY, right, offsetY + height);
        canvas.drawRoundRect(badge, height / 2, height / 2, background);
        canvas.drawText(label, badge.centerX(), badge.centerY() - (text.descent() + text.ascent()) / 2, text);
    }
}
