package com.symerix.cart.checkout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.symerix.R;

import java.util.ArrayList;

/**
 * Gifts of one category for the checkout pager: name and points per row; a tap asks the listener
 * to add that gift.
 */
class CheckOutGiftsAdapter extends ArrayAdapter<GiftProduct> {

    interface OnAddGiftListener {
        void onAddGift(GiftProduct gift);
    }

    private final OnAddGiftListener onAddGiftListener;

    public CheckOutGiftsAdapter(Context context, int resource, ArrayList<GiftProduct> gifts, OnAddGiftListener onAddGiftListener) {
        // The resource is passed as 0; the rows are the simple list rows.
        super(context, R.layout.row_simple_list_item, R.id.tv_row_simple_item, gifts);
        this.onAddGiftListener = onAddGiftListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final GiftProduct gift = getItem(position);
        ((TextView) view.findViewById(R.id.tv_row_simple_item)).setText(gift.getSimpleProduct().getName()
                + " - " + gift.getPoints() + " " + getContext().getString(R.string.points_abreviature));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddGiftListener != null)
                    onAddGiftListener.onAddGift(gift);
            }
        });
        return view;
    }
}
