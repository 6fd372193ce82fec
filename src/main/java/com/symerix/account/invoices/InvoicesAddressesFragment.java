/*
 * Shows the customer's invoice addresses, loaded from wscustomer/invoiceaddresses through the
 * shared Volley queue each time the fragment resumes. onCreateView must run first, because it
 * stores the context, progress bar and list view that loadAddresses and both response listeners
 * use. A reply whose result has no error flag is turned into Address objects behind an
 * InvoicesAddressesAdapter. An error flag, a parse failure or a network error each end in a toast.
 * Tapping a row or the create button opens the address editor through AddressNavigation.
 */
package com.symerix.account.invoices;

import com.symerix.config.ApiConfig;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.R;
import com.symerix.account.addresses.Address;
import com.symerix.version2.address.model.BridgeAddress;
import com.symerix.version2.address.navigation.AddressNavigation;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoicesAddressesFragment extends Fragment {

    // Reference to the activity context
    private Context context;
    // Loading progress bar
    private ProgressBar pbLoading;
    // List with addresses
    private ArrayList<Address> addresses;
    // UI address list
    private ListView lvAddresses;

    /**
     * Runs on a successful HTTP reply. The body carries a result object, with an error flag and an
     * optional description, and a response object whose address_books array holds the rows. The
     * progress bar is hidden first, so every branch, including the catch, leaves it hidden.
     */
    private final Response.Listener<JSONObject> invoicesAddressesSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            // Hide progress bar
            pbLoading.setVisibility(View.GONE);

            try {

                // Get result data
                JSONObject jsonResult = response.optJSONObject("result");

                // If result is absent, jsonResult is null and this line throws, which the catch
                // turns into the unexpected-error toast.
                if (jsonResult.optBoolean("error")) {
                    String errorDescription = response.optJSONObject("result").optString("description");

                    // Show error
                    InvoicesAddressesFragment.this.showError(errorDescription);
                } else {

                    // Show addresses
                    JSONArray addresses = response.optJSONObject("response").optJSONArray("address_books");
                    InvoicesAddressesFragment.this.showResponse(addresses);
                }

            } catch (Exception ex) {
                // Hide progress bar
                pbLoading.setVisibility(View.GONE);
                InvoicesAddressesFragment.this.showError(InvoicesAddressesFragment.this.getString(R.string.comm_unexpected_error));
            }

        }
    };

    /**
     * Views are touched only while the fragment has a context and is attached, because getString
     * throws on a detached fragment and a reply can arrive after the user has left.
     */
    private final Response.ErrorListener invoicesAddressesErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Check if context exists and if fragment is attached
            if (InvoicesAddressesFragment.this.context != null && InvoicesAddressesFragment.this.isAdded()) {

                // Hide progress bar
                pbLoading.setVisibility(View.GONE);

                // Show error
                InvoicesAddressesFragment.this.showError(InvoicesAddressesFragment.this.getString(R.string.comm_generic_error));
            }

        }
    };

    /**
     * Address selection callback.
     */
    private interface OnSelectedAddress {
        void onAddressSelected(String addressId);
    }

    /**
     * Stores showButton in the arguments, where onCreateView reads it. InvoicesActivity uses the
     * plain constructor instead, so on that screen the key is absent and the create button is
     * shown.
     */
    public static InvoicesAddressesFragment newInstance(boolean showCreateButton) {

        // Creates a new tab fragment
        InvoicesAddressesFragment fragment = new InvoicesAddressesFragment();

        // Store show button option to boundle
        Bundle argument = new Bundle();
        argument.putBoolean("showButton", showCreateButton);

        // Store boundle to fragment
        fragment.setArguments(argument);

        return fragment;
    }

    private void showError(String message) {

        // Show a toast error message
        Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();

    }

    /**
     * The whole list is built before the field and the adapter are replaced, so an element that
     * fails to parse leaves the earlier list in place. A null array or a non-object element
     * throws, and the success listener catches it.
     */
    private void showResponse(JSONArray jsonAddresses) throws Exception {

        // Generate the address list
        ArrayList<Address> addresses = new ArrayList<>();

        for (int i = 0; i < jsonAddresses.length(); i++) {

            JSONObject addressJson = jsonAddresses.getJSONObject(i);
            Address address = Address.generateAddress(addressJson);
            addresses.add(address);
        }

        // Generate list adapter
        this.addresses = addresses;
        // The resource argument 0 is not used for rows, since the adapter's getView inflates its
        // own layout.
        InvoicesAddressesAdapter adapter = new InvoicesAddressesAdapter(this.context, 0, this.addresses);
        this.lvAddresses.setAdapter(adapter);

    }

    public void createNewInvoiceAddress() {
        if(getActivity() != null) {
            // Does nothing once the fragment is detached and getActivity returns null.
            AddressNavigation.INSTANCE.goEditorAddress(null, true, getActivity(), 1);
        }
    }

    /**
     * Shows the spinner, cancels any pending request tagged loadInvoiceAddresses, then queues a
     * new one. Repeated resumes therefore leave only the latest load to reach the listeners, which
     * hide the spinner again.
     */
    void loadAddresses() {

        // Show progress bar
        this.pbLoading.setVisibility(View.VISIBLE);

        // Cancel all previous request
        VolleySingleton.getInstance(this.context).getRequestQueue().cancelAll("loadInvoiceAddresses");

        // Generate and add request
        Request<JSONObject> request = new JsonObjectRequest(this.context, Request.Method.GET,
                ApiConfig.API_URL + "wscustomer/invoiceaddresses", null, null,
                invoicesAddressesSuccessListener, invoicesAddressesErrorListener);
        // The tag must match the cancelAll call above for the cancelling to work.
        request.setTag("loadInvoiceAddresses");

        // Add to queue
        VolleySingleton.getInstance(this.context).getRequestQueue().add(request);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast result is discarded and a ClassCastException is swallowed, so the host
            // activity does not have to implement OnSelectedAddress.
            OnSelectedAddress mCallback = (OnSelectedAddress)activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_invoices_addresses, container, false);
        // Set here for showError, loadAddresses and the listeners. It stays null until the view is
        // created.
        this.context = this.getActivity();

        // Defaults to true when there are no arguments or no showButton key.
        boolean showCreateButton = true;
        Bundle argument = this.getArguments();
        if(argument != null && argument.containsKey("showButton")) {
            showCreateButton = argument.getBoolean("showButton");

        }

        // Configures progress bar
        this.pbLoading = v.findViewById(R.id.pb_loading_invoices_addresses);

        // Configures list view
        this.lvAddresses = v.findViewById(R.id.lv_invoices_addresses);
        this.lvAddresses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {

                if(getActivity() != null) {
                    // Reads the addresses field by position. It lines up with the rows because the
                    // adapter was built from that same list.
                    AddressNavigation.INSTANCE.goEditorAddress(BridgeAddress.newInstance(InvoicesAddressesFragment.this.addresses.get(position)), true, getActivity(), 1);
                }
            }
        });

        // Sets an empty view to list
        TextView empty = v.findViewById(android.R.id.empty);
        // The empty view appears while the list has no adapter or the adapter has no rows, so it
        // also shows before the first load finishes.
        this.lvAddresses.setEmptyView(empty);

        // Configures create new address button
        if (showCreateButton) {
            TextView create = v.findViewById(R.id.tv_invoices_addresses_create);
            create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InvoicesAddressesFragment.this.createNewInvoiceAddress();
                }
            });
        }else{
            // Hides the whole create layout, not only the text view.
            v.findViewById(R.id.layout_invoices_address_create).setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the list after returning from the address editor.
        this.loadAddresses();

    }
}
