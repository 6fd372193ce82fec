/*
 * Adapts a list of Address objects to three-line rows, each inflated from row_invoices_address.
 * getView reuses the recycled row the list passes in when there is one. The row's three TextViews
 * are cached in a ViewHolder stored as the view's tag, so findViewById runs only once per inflated
 * row.
 */
package com.symerix.account.invoices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.account.addresses.Address;

import java.util.List;

class InvoicesAddressesAdapter extends ArrayAdapter<Address> {

    public InvoicesAddressesAdapter(Context context, int resource, List<Address> addresses) {
        // The resource id goes to ArrayAdapter, but the rows come from getView, which inflates its
        // own layout.
        super(context, resource, addresses);
    }

    private ViewHolder getViewHolder(View workingView) {
        Object tag = workingView.getTag();
        ViewHolder holder;

        // A missing or foreign tag marks a freshly inflated row. Its views are looked up once and
        // cached on the row.
        if (tag == null || !(tag instanceof ViewHolder)) {

            holder = new ViewHolder();

            // Store views of inside template
            holder.addressViewA = workingView.findViewById(R.id.tv_row_invoices_address_text_a);
            holder.addressViewB = workingView.findViewById(R.id.tv_row_invoices_address_text_b);
            holder.addressViewC = workingView.findViewById(R.id.tv_row_invoices_address_text_c);

            workingView.setTag(holder);
        } else {
            // If hit point here, the view is "recycled"
            holder = (ViewHolder)tag;
        }

        return holder;
    }

    private View getWorkingView(View convertView) {
        View workingView = null;

        if (convertView == null) {
            // If hit point here, no view available to show, so inflate it
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            workingView = inflater.inflate(R.layout.row_invoices_address, null);
        } else {
            // "Recycled" view
            workingView = convertView;
        }

        // Returns working view
        return workingView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // get view
        View v = getWorkingView(convertView);
        // get view holder
        ViewHolder viewHolder = getViewHolder(v);

        Address finalAddress = this.getItem(position);
        // Each line joins two Address values. For example, company "Acme" with VAT "123" gives
        // "Acme (123)". A null value prints as the text null.
        viewHolder.addressViewA.setText(finalAddress.getCompanyName() + " (" + finalAddress.getVatNumber() + ")");
        viewHolder.addressViewB.setText(finalAddress.getStreet() + ", " + finalAddress.getPostCode());
        viewHolder.addressViewC.setText(finalAddress.getDisplayRegion() + " - " + finalAddress.getDisplayCountry());

        return v;
    }

    private static class ViewHolder {
        public TextView addressViewA;
        public TextView addressViewB;
        public TextView addressViewC;
    }
}
