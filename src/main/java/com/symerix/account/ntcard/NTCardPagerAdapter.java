/*
 * Shows a two-page pager where page 0 holds the points ListView and page 1 the euros ListView,
 * both supplied already built. instantiateItem adds to the container either the supplied list or,
 * when that list's adapter has no rows, a new centred grey TextView with an empty-state message.
 * It returns that same view as the page key, so isViewFromObject compares the key with the view
 * and destroyItem removes it. Page titles are capitalized abbreviation strings from resources.
 * Both lists must have adapters set before the pager asks for pages.
 */
package com.symerix.account.ntcard;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.symerix.R;
import com.symerix.utils.words.Capitalize;

public class NTCardPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ListView lvPoints;
    private final ListView lvEuros;

    public NTCardPagerAdapter(Context context, ListView lvPoints, ListView lvEuros) {
        this.context = context;
        this.lvPoints = lvPoints;
        this.lvEuros = lvEuros;
    }

    @Override
    public int getCount() {
        // Fixed at two so that only positions 0 and 1 are requested, matching the cases handled in
        // instantiateItem.
        return 2;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view.equals(o);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = "";
        switch (position) {
            case 0:
                // Only the points abbreviation is trimmed before capitalizing.
                title = Capitalize.capitalize(context.getString(R.string.points_abreviature).trim());
                break;
            // Every position other than 0 gets the money title.
            default:
                title = Capitalize.capitalize(context.getString(R.string.money_abreviature));
        }
        return title;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        switch (position) {
            case 0:
                // The adapter's row count is read only when the page is built, so rows added later
                // do not swap the empty message for the list until the page is instantiated again.
                if (lvPoints.getAdapter().getCount() == 0) {
                    TextView textView = new TextView(context);
                    textView.setText(context.getString(R.string.points_empty));
                    textView.setTextColor(context.getResources().getColor(R.color.Grey1));
                    textView.setGravity(Gravity.CENTER);
                    container.addView(textView);
                    return textView;
                }
                // The same ListView instance is added each time, so it must have been removed by
                // destroyItem first, because Android rejects adding a view that still has a
                // parent.
                container.addView(lvPoints);
                return lvPoints;
            case 1:
                if (lvEuros.getAdapter().getCount() == 0) {
                    TextView textView = new TextView(context);
                    textView.setText(context.getString(R.string.vipcard_empty));
                    textView.setTextColor(context.getResources().getColor(R.color.Grey1));
                    textView.setGravity(Gravity.CENTER);
                    container.addView(textView);
                    return textView;
                }
                container.addView(lvEuros);
                return lvEuros;
        }
        return null;
    }

}
