/*
 * Compound view that inflates layout_product_alerts into itself and fills its main, gifts and
 * conditions sections from a product's alerts. Both constructors call initViews, which inflates
 * the layout and keeps the sections. inflateAlerts walks the list once: the first alert of type 1,
 * 3, 4 or 5 fills the main section, and the first type 2 alert with a gift list fills the gifts
 * section; section and separator visibility then follow from what was filled. setCondition writes
 * a validity date into the conditions section. setPriceOld appends a saving to whichever text is
 * visible, so it should run after inflateAlerts.
 */
package com.symerix.utils.alerts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symerix.R;
import com.symerix.catalog.products.product.ProductAlert;
import com.symerix.utils.font.FontCache;
import com.symerix.volley.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProductAlertsLayout extends LinearLayout {

    private LinearLayout layoutAlertMain;
    private LinearLayout layoutAlertGifts;
    private View viewSeparator;
    private LinearLayout layoutAlertConditions;

    public ProductAlertsLayout(Context context) {
        super(context);
        initViews();
    }

    public ProductAlertsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, which lets
     * the findViewById calls below find them.
     */
    void initViews() {

        LayoutInflater li = (LayoutInflater)   this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.layout_product_alerts, this, true);

        layoutAlertMain = (LinearLayout) findViewById(R.id.layout_alert_main);
        viewSeparator = (View) findViewById(R.id.view_layout_alerts_separator);
        layoutAlertGifts = (LinearLayout) findViewById(R.id.layout_alert_gifts);
        layoutAlertConditions = (LinearLayout) findViewById(R.id.layout_alert_conditions);

    }

    /**
     * A null list leaves both alert sections hidden, but conditions are still shown. On a second
     * call, the icon, rebate, discount and plus views set visible earlier are never hidden again;
     * only the section containers are toggled.
     */
    public void inflateAlerts(ArrayList<ProductAlert> alerts) {
        // Types 1, 3, 4 and 5 share this flag, so whichever comes first in the list wins. For
        // example, [discount, icon] shows the discount and ignores the icon.
        boolean hasAlerts = false;
        boolean hasGifts = false;

        if (alerts != null) {
            for (int i = 0; i < alerts.size(); i++) {

                switch (alerts.get(i).getType()) {
                    case 1: //icon

                        if (!hasAlerts) { //only show first super alert

                            NetworkImageView icon = (NetworkImageView) layoutAlertMain.findViewById(R.id.icon_layout_alert);
                            icon.setVisibility(View.VISIBLE);
                            icon.setImageUrl(alerts.get(i).getIcon(), VolleySingleton.getInstance(getContext()).getImageLoader());

                            TextView text = (TextView) layoutAlertMain.findViewById(R.id.tv_layout_alert_text_main);
                            text.setText(alerts.get(i).getText());
                            Typeface avenirTypeFace = FontCache.get("helvetica_neue_roman.otf", getContext());
                            text.setTypeface(avenirTypeFace, Typeface.NORMAL);

                            hasAlerts = true;
                        }
                        break;
                    case 2: // promo gifts

                        // A type 2 alert with null gifts is skipped, so a later type 2 alert can
                        // still fill the section. An empty gift list shows the title with no
                        // images and still counts as gifts.
                        if (!hasGifts && alerts.get(i).getGifts() != null) { //only show first gift alert

                            TextView textGiftsTitle = (TextView) layoutAlertGifts.findViewById(R.id.tv_layout_alert_text_gifts);
                            textGiftsTitle.setText(alerts.get(i).getText());
                            Typeface avenirTypeFace = FontCache.get("helvetica_neue_roman.otf", getContext());
                            textGiftsTitle.setTypeface(avenirTypeFace, Typeface.NORMAL);

                            LinearLayout layoutGifts = (LinearLayout) layoutAlertGifts.findViewById(R.id.layout_alert_gifts_container);
                            // Clears images added by an earlier call before adding new ones.
                            layoutGifts.removeAllViews();

                            // Converts dp to pixels, rounding by adding 0.5 before truncating. At
                            // density 2.0, 50dp becomes 100px, the 1dp separator 2px and its 10dp
                            // margins 20px. At 1.5, these give 75px, 2px and 15px.
                            float scale = getResources().getDisplayMetrics().density;

                            for (int j = 0; j < alerts.get(i).getGifts().size(); j++) {

                                NetworkImageView imageView = new NetworkImageView (getContext());
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ((50 * scale) + 0.5f), ViewGroup.LayoutParams.MATCH_PARENT);
                                imageView.setLayoutParams(params);
                                imageView.setImageUrl(alerts.get(i).getGifts().get(j), VolleySingleton.getInstance(getContext()).getImageLoader());
                                imageView.setDefaultImageResId(R.drawable.loading_img);
                                imageView.setErrorImageResId(R.drawable.loading_img_error);
                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                layoutGifts.addView(imageView);

                                // A separator goes only between images, so n gifts give n−1
                                // separators. With 3 gifts the order is image, separator, image,
                                // separator, image.
                                if (j < (alerts.get(i).getGifts().size() - 1)) {
                                    View v = new View(getContext());

                                    LinearLayout.LayoutParams paramsSeparator = new LinearLayout.LayoutParams((int) ((1 * scale) + 0.5f), ViewGroup.LayoutParams.MATCH_PARENT);
                                    paramsSeparator.setMargins(0, (int) ((10 * scale) + 0.5f),0, (int) ((10 * scale) + 0.5f));
                                    v.setLayoutParams(paramsSeparator);
                                    v.setBackgroundColor(getResources().getColor(R.color.Grey4));

                                    layoutGifts.addView(v);
                                }
                            }

                            hasGifts = true;
                        }
                        break;
                    case 3: //rebate

                        if (!hasAlerts) { //only show first super alert

                            // Rebate badge; the discount badge and plus sign are left as they are.
                            RelativeLayout layoutRebate = (RelativeLayout) layoutAlertMain.findViewById(R.id.layout_alert_rebate);
                            layoutRebate.setVisibility(View.VISIBLE);
                            TextView tvRebate = (TextView) layoutAlertMain.findViewById(R.id.tv_layout_alert_rebate);
                            tvRebate.setText(alerts.get(i).getRebate());

                            TextView text = (TextView) layoutAlertMain.findViewById(R.id.tv_layout_alert_text_main);
                            text.setText(alerts.get(i).getText());
                            Typeface avenirTypeFace = FontCache.get("helvetica_neue_roman.otf", getContext());
                            text.setTypeface(avenirTypeFace, Typeface.NORMAL);

                            hasAlerts = true;
                        }
                        break;
                    case 4: //discount

                        if (!hasAlerts) { //only show first super alert

                            RelativeLayout layoutAlertDiscount = (RelativeLayout) layoutAlertMain.findViewById(R.id.layout_alert_discount);
                            layoutAlertDiscount.setVisibility(View.VISIBLE);
                            TextView tvDiscount = (TextView) layoutAlertMain.findViewById(R.id.tv_layout_alert_discount);
                            tvDiscount.setText(alerts.get(i).getDiscount());

                            TextView text = (TextView) layoutAlertMain.findViewById(R.id.tv_layout_alert_text_main);
                            text.setText(alerts.get(i).getText());
                            Typeface avenirTypeFace = FontCache.get("helvetica_neue_roman.otf", getContext());
                            text.setTypeface(avenirTypeFace, Typeface.NORMAL);

                            hasAlerts = true;
                        }
                        break;
                    case 5: //discount &rebate

                        if (!hasAlerts) { //only show first super alert

                            RelativeLayout layoutRebate = (RelativeLayout) layoutAlertMain.findViewById(R.id.layout_alert_rebate);
                            layoutRebate.setVisibility(View.VISIBLE);
                            TextView tvRebate = (TextView) layoutAlertMain.findViewById(R.id.tv_layout_alert_rebate);
                            tvRebate.setText(alerts.get(i).getRebate());

                            // The plus sign between the two badges is shown only in this combined
                            // case.
                            TextView plus = (TextView) layoutAlertMain.findViewById(R.id.tv_layout_alert_plus);
                            plus.setVisibility(View.VISIBLE);

                            RelativeLayout layoutAlertDiscount = (RelativeLayout) layoutAlertMain.findViewById(R.id.layout_alert_discount);
                            layoutAlertDiscount.setVisibility(View.VISIBLE);
                            TextView tvDiscount = (TextView) layoutAlertMain.findViewById(R.id.tv_layout_alert_discount);
                            tvDiscount.setText(alerts.get(i).getDiscount());

                            TextView text = (TextView) layoutAlertMain.findViewById(R.id.tv_layout_alert_text_main);
                            text.setText(alerts.get(i).getText());
                            Typeface avenirTypeFace = FontCache.get("helvetica_neue_roman.otf", getContext());
                            text.setTypeface(avenirTypeFace, Typeface.NORMAL);

                            hasAlerts = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // Each section container is shown only if the loop filled it.
        if (hasAlerts)
            layoutAlertMain.setVisibility(View.VISIBLE);
        else
            layoutAlertMain.setVisibility(View.GONE);

        if (hasGifts)
            layoutAlertGifts.setVisibility(View.VISIBLE);
        else
            layoutAlertGifts.setVisibility(View.GONE);

        // The separator appears only when both sections are shown.
        if (hasGifts && hasAlerts)
            viewSeparator.setVisibility(View.VISIBLE);
        else
            viewSeparator.setVisibility(View.GONE);

        // Set visible on every call, even with no alerts, whether or not setCondition has written
        // a date.
        layoutAlertConditions.setVisibility(View.VISIBLE);
    }

    public void setCondition(Date validDate) {

        // A null date leaves the conditions text as it was.
        if (validDate != null) {

            // Weekday name, two-digit day, full month name and four-digit year, with names in the
            // device's default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMMM yyyy");

            TextView tv = (TextView) layoutAlertConditions.findViewById(R.id.tv_layout_alert_conditions);
            Typeface avenirTypeFace = FontCache.get("helvetica_neue_roman.otf", getContext());
            tv.setTypeface(avenirTypeFace, Typeface.NORMAL);
            tv.setText(getContext().getString(R.string.product_alert_campaign_condition_date) + " " + sdf.format(validDate));
        }
    }

    /**
     * Each string must end in one currency character after a number Float.valueOf can parse. Both
     * strings are trimmed by one character, but only priceStr's is kept. For example, "19.99€" and
     * "24.99€" give a difference of 5.00 and append "5.00€". A comma decimal such as "19,99€"
     * throws NumberFormatException. %.2f formats in the default locale.
     */
    public void setPriceOld(String priceStr, String priceOldStr) {
        String currencyStr = priceStr.substring(priceStr.length() - 1);
        priceStr = priceStr.substring(0, priceStr.length() - 1);
        priceOldStr = priceOldStr.substring(0, priceOldStr.length() - 1);
        float price = Float.valueOf(priceStr).floatValue();
        float priceOld = Float.valueOf(priceOldStr).floatValue();
        float diff = priceOld - price;

        // Uses the main text when inflateAlerts showed the main section, appending after ". ".
        // Otherwise the gifts title gets a new line, even when the gifts section is hidden.
        if (layoutAlertMain.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) layoutAlertMain.findViewById(R.id.tv_layout_alert_text_main);
            text.setText(text.getText() + ". " + getContext().getString(R.string.product_alert_price_old) + " " + String.format("%.2f", diff) + currencyStr);
        } else {
            TextView textGifts = (TextView) layoutAlertGifts.findViewById(R.id.tv_layout_alert_text_gifts);
            textGifts.setText(textGifts.getText() + "\n" + getContext().getString(R.string.product_alert_price_old_with_gift) + " " + String.format("%.2f", diff) + currencyStr);
        }
    }
}
