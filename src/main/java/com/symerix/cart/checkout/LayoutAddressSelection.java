/*
 * A compound LinearLayout that inflates its own frame, then through inflateAddresses lists
 * addresses as rows, each with a name, a one-line address and a radio image. The entry flagged as
 * the default address book is drawn selected, with a black bold name and the radio on; the rest
 * are drawn unselected. Tapping a non-default row only reports that address's book id to the
 * OnAddressSelectionChange listener. The rows themselves change only when inflateAddresses runs
 * again with new data.
 */
package com.symerix.cart.checkout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.account.addresses.Address;

import java.util.ArrayList;

public class LayoutAddressSelection extends LinearLayout {

    /**
     * Found once in init; every inflateAddresses call empties it and fills it again.
     */
    private LinearLayout addressesContainer;
    private ArrayList<Address> addresses;

    private OnAddressSelectionChange addressSelectionListener;

    public LayoutAddressSelection(Context context) {
        super(context);

        init();
    }

    public LayoutAddressSelection(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Turns a row position into that address's book id; the listener decides what the change
     * means.
     */
    private void changeSelection(int selected) {
        // Needs inflateAddresses to have run first, since that call sets both the list and the
        // listener.
        addressSelectionListener.onAddressSelected(addresses.get(selected).getAddressBookId());
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this LinearLayout.
        inflater.inflate(R.layout.layout_address_selection, this, true);

        addressesContainer = findViewById(R.id.layout_address_selection_container);
    }

    public void inflateAddresses(ArrayList<Address> addresses, OnAddressSelectionChange addressSelectionListener) {
        this.addressSelectionListener = addressSelectionListener;

        this.addresses = addresses;

        addressesContainer.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < addresses.size(); i++) {
            // Passing the container with attachToRoot false gives the row the container's layout
            // params without adding it; addView at the end of the loop adds it.
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.row_layout_address_selection, addressesContainer, false);

            TextView tvAddress = layout.findViewById(R.id.tv_layout_row_address_name);
            tvAddress.setText(addresses.get(i).getFirstName() + " " + addresses.get(i).getLastName());

            TextView tvAddressFull = layout.findViewById(R.id.tv_layout_row_address);
            // Street S, post code P, region R and city C produce "S, P - R, C".
            tvAddressFull.setText(addresses.get(i).getStreet() + ", " + addresses.get(i).getPostCode() + " - " + addresses.get(i).getDisplayRegion() + ", " + addresses.get(i).getDisplayCity());

            ImageView imgRadioButton = layout.findViewById(R.id.img_layout_row_address);
            // Styling follows each entry's own flag, so if several entries are flagged default,
            // each one is drawn selected.
            if (addresses.get(i).isDefaultAddressBook()) {
                tvAddress.setTextColor(getContext().getResources().getColor(R.color.Black));
                tvAddress.setTypeface(null, Typeface.BOLD);

                imgRadioButton.setImageResource(R.drawable.symerix_btn_radio_on_holo_light);
            } else {
                tvAddress.setTextColor(getContext().getResources().getColor(R.color.Black4));
                tvAddress.setTypeface(null, Typeface.NORMAL);

                imgRadioButton.setImageResource(R.drawable.symerix_btn_radio_off_holo_light);
            }

            // Copied into a final local so that each row's listener captures its own index.
            final int position = i;
            LinearLayout layoutChangeAddress = layout.findViewById(R.id.layout_row_address_select);
            layoutChangeAddress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the row already flagged default does nothing, so the listener only
                    // hears about a change to another address.
                    if (!LayoutAddressSelection.this.addresses.get(position).isDefaultAddressBook()) {
                        changeSelection(position);
                    }
                }
            });

            View separator = layout.findViewById(R.id.separator_layout_row_address);

            // Only the final row hides its separator; with a single address that one row is also
            // the last.
            if (i == (addresses.size() - 1)) {
                // Last address without separator
                separator.setVisibility(View.GONE);
            } else {
                separator.setVisibility(View.VISIBLE);
            }

            addressesContainer.addView(layout);
        }
    }

    public interface OnAddressSelectionChange {
        void onAddressSelected(String newAddress);
    }

}
