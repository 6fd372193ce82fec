/*
 * Shows a list of addresses and opens the address editor when a row is tapped. The list arrives
 * either through the arguments bundle set by newInstance or later through setAddresses, which
 * replaces the adapter. The tap handler wraps the tapped Address in a BridgeAddress and hands it
 * to AddressNavigation. setAddresses uses the ListView and context that onCreateView sets up, so
 * it must run after the view is created.
 */
package com.symerix.account.addresses;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.symerix.R;
import com.symerix.utils.font.FontCache;
import com.symerix.version2.address.model.BridgeAddress;
import com.symerix.version2.address.navigation.AddressNavigation;

import java.util.ArrayList;

public class AddressListFragment extends Fragment {

    /**
     * Taken from getActivity() in onCreateView. setAddresses uses it to build the adapter.
     */
    private Context context;

    private ListView lvAddresses;

    private ArrayList<Address> addresses;

    private AddressListAdapter adapter;

    /**
     * Puts the list into the arguments as a Serializable under "addresses". onCreateView reads it
     * back from that key.
     */
    public static AddressListFragment newInstance(ArrayList<Address> addresses){
        AddressListFragment fragment = new AddressListFragment();

        Bundle args = new Bundle();
        args.putSerializable("addresses", addresses);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_address_list, container, false);

        context = getActivity();

        // The bundle is read only when this instance has no list yet. A list already given through
        // setAddresses is kept when the view is created again.
        if(this.addresses == null) {
            final Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey("addresses")) {
                this.addresses = (ArrayList<Address>) bundle.getSerializable("addresses");
            }
        }

        TextView tvAlert = (TextView) v.findViewById(R.id.tv_address_list_alert_desc);
        tvAlert.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);

        lvAddresses = (ListView) v.findViewById(R.id.lv_address_list);
        lvAddresses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks that arrive while the fragment has no activity are ignored. The position
                // indexes the same list the adapter was built on, so it points at the tapped
                // address.
                if(getActivity() != null){
                    AddressNavigation.INSTANCE.goEditorAddress(BridgeAddress.newInstance(addresses.get(position)), false, getActivity(), 1);
                }
            }
        });

        // With no list, no adapter is set and the ListView stays empty until setAddresses is
        // called.
        if(addresses != null) {
            adapter = new AddressListAdapter(context, 0, addresses);

            lvAddresses.setAdapter(adapter);
        }

        return v;
    }

    /**
     * A new adapter is built on each call rather than updating the old one. lvAddresses and
     * context must already be set by onCreateView.
     */
    public void setAddresses(ArrayList<Address> addresses) {
        this.addresses = addresses;
        adapter = new AddressListAdapter(context, 0, addresses);
        lvAddresses.setAdapter(adapter);
        this.adapter.notifyDataSetChanged();
    }
}
