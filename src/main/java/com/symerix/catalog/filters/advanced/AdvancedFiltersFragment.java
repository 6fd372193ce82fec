/*
 * Shows the advanced filter screen: a price bar, rows for six selection categories and rows for
 * two ingredient word lists, each row showing how many entries are chosen. newInstance packs the
 * current SelectedFilters and AdvancedFilterOptions into the arguments, onCreateView inflates the
 * layout, wires the row clicks and fills the rows, and reloadAdvancedFilters refills them from new
 * objects later. Row clicks and price changes go to the host activity through three listener
 * interfaces picked up in onAttach. The price bar writes straight into the shared SelectedFilters
 * object.
 */
package com.symerix.catalog.filters.advanced;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.symerix.R;
import com.symerix.catalog.Ingredient;
import com.symerix.catalog.filters.SelectedFilters;

import java.util.ArrayList;

public class AdvancedFiltersFragment extends Fragment
{
    private OnFilterSelectionsPressedListener filterSelectionsListener;
    private OnFilterWordsPressedListener filterWordsListener;
    private OnPriceChangeListener priceChangeListener;
    private View view;
    private TextView tvMaxPrice;
    private LinearLayout layoutPrice;
    private SeekBar seekPrice;
    private SelectedFilters selectedFilters;
    private AdvancedFilterOptions options;
    /**
     * minPrice is the offset added to the bar's progress. oldSelectedPrice is the maximum price
     * that was selected when the bar was last loaded, and it is reported as the old value when a
     * drag ends.
     */
    private int minPrice, oldSelectedPrice;

    /**
     * Index passed to the host for each row: formats 0, servings 1, flavors 2, campaigns 3,
     * applications 4 and claims 5. On the separate words callback, included ingredients are 0 and
     * excluded ingredients are 1.
     */
    private void listenToSelections()
    {
        setSelectionListener(R.id.layout_adv_filter_format, 0);
        setSelectionListener(R.id.layout_adv_filter_servings, 1);
        setSelectionListener(R.id.layout_adv_filter_flavors, 2);
        setSelectionListener(R.id.layout_adv_filter_campaigns, 3);
        setSelectionListener(R.id.layout_adv_filter_applications, 4);
        setSelectionListener(R.id.layout_adv_filter_claims, 5);

        setWordsListener(R.id.layout_adv_filter_ing_included, 0);
        setWordsListener(R.id.layout_adv_filter_ing_excluded, 1);
    }

    /**
     * Needs view, options and selectedFilters to be set first, because each is dereferenced.
     * Category rows are disabled when the options offer nothing. The ingredient rows are never
     * disabled and only show a count.
     */
    private void loadAdvancedFilters()
    {
        // When the options carry no positive maximum, the price bar keeps whatever range and
        // listener it already had.
        if (options.getPriceMax() > 0) loadPrice(options.getPriceMaxMin(), options.getPriceMax());
        loadFilterSelections(options.getFormats(), selectedFilters.getFormats(), R.id.tv_adv_filter_format_num, R.id.layout_adv_filter_format);
        loadFilterSelections(options.getServings(), selectedFilters.getServings(), R.id.tv_adv_filter_servings_num, R.id.layout_adv_filter_servings);
        loadFilterSelections(options.getFlavors(), selectedFilters.getFlavors(), R.id.tv_adv_filter_flavors_num, R.id.layout_adv_filter_flavors);
        loadFilterSelections(options.getApplications(), selectedFilters.getApplications(), R.id.tv_adv_filter_applications_num, R.id.layout_adv_filter_applications);
        loadFilterSelections(options.getCampaigns(), selectedFilters.getCampaigns(), R.id.tv_adv_filter_campaigns_num, R.id.layout_adv_filter_campaigns);

        loadFilterWords(selectedFilters.getIngIncluded(), R.id.tv_adv_filter_ing_included_num, R.id.layout_adv_filter_ing_included);
        loadFilterWords(selectedFilters.getIngExcluded(), R.id.tv_adv_filter_ing_excluded_num, R.id.layout_adv_filter_ing_excluded);

        loadFilterSelections(options.getClaims(), selectedFilters.getClaims(), R.id.tv_adv_filter_claims_num, R.id.layout_adv_filter_claims);
    }

    /**
     * setOptionEnabled runs first and writes the default all-selected text, which the count then
     * overwrites. For example, 3 selected strings give "3 " plus the plural label, 1 gives the
     * singular label, and none keeps the all label.
     */
    private void loadFilterSelections(ArrayList<FilterSelectionElement> filterOptions, ArrayList<String> selectedList, int textViewId, int layoutId)
    {
        if (filterOptions == null || filterOptions.size() == 0)
        {
            setOptionEnabled(false, textViewId, layoutId);
        }
        else
        {
            setOptionEnabled(true, textViewId, layoutId);

            if (selectedList != null && selectedList.size() > 0)
            {
                int size = selectedList.size();
                if (size == 1)
                    ((TextView) view.findViewById(textViewId)).setText(String.valueOf(size) + " " + getString(R.string.adv_filter_selections_singular));
                else
                    ((TextView) view.findViewById(textViewId)).setText(String.valueOf(size) + " " + getString(R.string.adv_filter_selections_plural));
            }
            else
            {
                ((TextView) view.findViewById(textViewId)).setText(getString(R.string.adv_filter_selections_all));
            }
        }
    }

    /**
     * Shows the same count text as the selection rows, but for ingredient lists, and never enables
     * or disables the row.
     */
    private void loadFilterWords(ArrayList<Ingredient> ingredients, int textViewId, int layoutId)
    {
        if (ingredients != null && ingredients.size() > 0)
        {
            int size = ingredients.size();

            if (size == 1)
                ((TextView) view.findViewById(textViewId)).setText(String.valueOf(size) + " " + getString(R.string.adv_filter_selections_singular));
            else
                ((TextView) view.findViewById(textViewId)).setText(String.valueOf(size) + " " + getString(R.string.adv_filter_selections_plural));
        }
        else
        {
            ((TextView) view.findViewById(textViewId)).setText(getString(R.string.adv_filter_selections_all));
        }
    }

    /**
     * Example: minPrice 10 and maxPrice 50 give a bar from 0 to 40. A selected maximum of 25 sets
     * progress 15, and dragging to progress 30 stores 40. With no selected maximum, the text shows
     * a dash and the bar sits at 0.
     */
    private void loadPrice(int minPrice, int maxPrice)
    {
        // Captured once per load, so every drag made before the next reload reports this same
        // starting value as the old price.
        oldSelectedPrice = selectedFilters.getPriceMax();

        this.minPrice = minPrice;

        // La barra va de 0 a (maxPrice - minPrice); el precio es minPrice + progreso
        seekPrice.setMax(maxPrice-minPrice);

        if (selectedFilters.getPriceMax() > 0)
        {
            tvMaxPrice.setText(String.valueOf(selectedFilters.getPriceMax()));
            seekPrice.setProgress(selectedFilters.getPriceMax()-minPrice);
        }
        else
        {
            tvMaxPrice.setText("-");
            seekPrice.setProgress(0);
        }

        seekPrice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Programmatic progress changes report fromUser as false and are ignored, so only
                // a drag rewrites the selected price.
                if (fromUser)
                {
                    int intPrice;

                    intPrice = AdvancedFiltersFragment.this.minPrice+progress;
                    tvMaxPrice.setText(String.valueOf(intPrice));
                    selectedFilters.setPriceMax(intPrice);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The host is told only when the finger lifts, not on every step. It receives the
            // price from load time and the final dragged price.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (priceChangeListener != null)
                    priceChangeListener.onPriceChange(oldSelectedPrice, selectedFilters.getPriceMax());
            }
        });
    }

    public AdvancedFiltersFragment()
    {

    }

    /**
     * Both objects are serialized into the arguments under the two keys that onCreateView looks
     * for.
     */
    public static AdvancedFiltersFragment newInstance(SelectedFilters selectedFilters, AdvancedFilterOptions options)
    {
        AdvancedFiltersFragment fragment = new AdvancedFiltersFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_filters", selectedFilters);
        bundle.putSerializable("advanced_options", options);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Enabled rows get a white background and the all-selected text in pink. Disabled rows get a
     * grey background, the disabled text in grey, and setEnabled(false).
     */
    private void setOptionEnabled(boolean enabled, int textViewId, int layoutId)
    {
        view.findViewById(layoutId).setEnabled(enabled);

        if (enabled)
        {
            view.findViewById(layoutId).setBackgroundColor(getResources().getColor(R.color.White));

            ((TextView)view.findViewById(textViewId)).setText(getString(R.string.adv_filter_selections_all));
            ((TextView)view.findViewById(textViewId)).setTextColor(getResources().getColor(R.color.Pink5));
        }
        else
        {
            view.findViewById(layoutId).setBackgroundColor(getResources().getColor(R.color.Grey7));

            ((TextView)view.findViewById(textViewId)).setText(getString(R.string.adv_filter_selections_disabled));
            ((TextView)view.findViewById(textViewId)).setTextColor(getResources().getColor(R.color.Grey1));
        }
    }

    private void setSelectionListener(int viewId, final int index)
    {
        view.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterSelectionsListener != null)
                    filterSelectionsListener.onFilterSelectionsPressed(index);
            }
        });
    }

    private void setWordsListener(int viewId, final int index)
    {
        view.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterWordsListener != null)
                    filterWordsListener.onFilterWordsPressed(index);
            }
        });
    }

    /**
     * Each cast is tried in turn. If the activity lacks one interface, the exception is swallowed,
     * leaving that listener and any assigned after it null; the click and price handlers check for
     * null before calling.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            filterSelectionsListener = (OnFilterSelectionsPressedListener) activity;
            filterWordsListener = (OnFilterWordsPressedListener) activity;
            priceChangeListener = (OnPriceChangeListener) activity;
        }
        catch (ClassCastException e)
        {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_advanced_filters, container, false);

        layoutPrice = (LinearLayout) view.findViewById(R.id.layout_adv_filter_price);
        seekPrice = (SeekBar) view.findViewById(R.id.seek_adv_filter_price);
        tvMaxPrice = (TextView) view.findViewById(R.id.tv_adv_filter_price);

        listenToSelections();

        // When the fragment is recreated from saved state, the rows are wired but nothing is
        // loaded, and the two data fields are not read from the arguments.
        if (savedInstanceState != null)
            return view;

        Bundle bundle = this.getArguments();

        // Both keys must be present for either field to be set.
        if (bundle != null && bundle.containsKey("selected_filters") && bundle.containsKey("advanced_options"))
        {
            selectedFilters = (SelectedFilters) bundle.getSerializable("selected_filters");
            options = (AdvancedFilterOptions) bundle.getSerializable("advanced_options");
        }

        loadAdvancedFilters();

        return view;
    }

    /**
     * Replaces both data objects and refills every row, so the view must already exist.
     */
    public void reloadAdvancedFilters(SelectedFilters selectedFilters, AdvancedFilterOptions options, int minPrice, int maxPrice)
    {
        this.selectedFilters = selectedFilters;
        this.options = options;

        loadAdvancedFilters();
    }

    /**
     * Receives the price held at load time and the newly dragged maximum when a drag ends.
     */
    public interface OnPriceChangeListener
    {
        void onPriceChange(int oldValue, int newValue);
    }

    public interface OnFilterSelectionsPressedListener
    {
        void onFilterSelectionsPressed(int index);
    }

    public interface OnFilterWordsPressedListener
    {
        void onFilterWordsPressed(int index);
    }
}
