// Stand-in for the Toasty library (not served); written from the app's calls. A warning toast: white text on amber,
// with a warning icon when asked.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {
    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        float dp = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding((int) (24 * dp), (int) (12 * dp), (int) (24 * dp), (int) (12 * dp));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFA900);
        background.setCornerRadius(24 * dp);
        view.setBackground(background);
        if (withIcon) {
            // Unlike Toasty, which shows its own warning icon, this stub uses the platform's alert
            // drawable.
            view.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
            view.setCompoundDrawablePadding((int) (8 * dp));
        }
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(view);
        return toast;
    }
}
