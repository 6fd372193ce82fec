/*
 * Shows one list of filter choices, either manufacturers or categories, and reports taps to the
 * hosting activity. newInstance stores the chosen id, the type and the items in the fragment
 * arguments. onCreateView reads them back, then loadFilter builds the adapter, sets the click
 * handler and marks the current choice. The activity receives taps only if it implements
 * OnFilterSelectedListener.
 */
package com.symerix.catalog.filters;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.symerix.R;

import java.util.ArrayList;

public class SimpleFilterFragment extends Fragment {
    public static final int FILTER_TYPE_MANUFACTURERS = 0;
    public static final int FILTER_TYPE_CATEGORIES = 1;
    private OnFilterSelectedListener filterSelectedListener;
    private String selectedFilterId;
    private ListView lvItems;
    private SimpleFilterAdapter adapter;
    private ArrayList<SimpleFilterItem> filterItems;
    private int filterType;

    /**
     * Must run after lvItems is found in onCreateView. The click handler looks up filterItems, the
     * same list object the adapter was given, so a row position maps to the same item.
     */
    private void loadFilter() {
        adapter = new SimpleFilterAdapter(getActivity(), 0, filterItems, filterType);
        lvItems.setAdapter(adapter);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (filterSelectedListener != null) {
                    filterSelectedListener.onFilterSelected(filterType, filterItems.get(position).getId());
                }
            }
        });
        adapter.setChecked(selectedFilterId);
    }

    /**
     * Keeps the values in the arguments Bundle so the fragment can be recreated with them. The
     * item list is stored as a Serializable, which is why SimpleFilterItem implements
     * Serializable.
     */
    public static SimpleFilterFragment newInstance(String selectedFilterId, int filterType, ArrayList<SimpleFilterItem> filterItems) {
        SimpleFilterFragment fragment = new SimpleFilterFragment();

        Bundle args = new Bundle();
        args.putString("selected_filter_id", selectedFilterId);
        args.putInt("filter_type", filterType);
        args.putSerializable("filter_items", filterItems);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * If the activity does not implement the listener, the cast fails and the exception is
     * swallowed. The listener then stays null, and taps are ignored.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.filterSelectedListener = (OnFilterSelectedListener) activity;
        } catch (ClassCastException e) {
            //activity does not implements interface
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_simple_filter, container, false);

        lvItems = (ListView) fragmentView.findViewById(R.id.lv_simple_filter);

        Bundle args = this.getArguments();
        // All three keys must be present; otherwise the fields keep their defaults when loadFilter
        // uses them.
        if (args != null && args.containsKey("selected_filter_id") && args.containsKey("filter_type") && args.containsKey("filter_items")) {
            this.filterItems = (ArrayList<SimpleFilterItem>) args.getSerializable("filter_items");
            this.filterType = args.getInt("filter_type");
            this.selectedFilterId = args.getString("selected_filter_id");
        }

        loadFilter();

        return fragmentView;
    }

    /**
     * Works only after onCreateView, because the adapter is created in loadFilter.
     */
    public void setChecked(String categoryId) {
        adapter.setChecked(categoryId);
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(int filterType, String selectedFilterId);
    }
}
