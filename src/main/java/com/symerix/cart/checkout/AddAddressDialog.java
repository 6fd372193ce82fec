/*
 * Shows a caller-supplied message with two choices. Cancel starts CartActivity and finishes the
 * current activity; OK opens NTAddressesActivity on top of it. newInstance stores the text in the
 * arguments, and onCreateDialog reads it. onCreateDialog runs before onCreateView, which binds the
 * text to the message view.
 */
package com.symerix.cart.checkout;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.symerix.R;
import com.symerix.account.ntaddresses.NTAddressesActivity;
import com.symerix.cart.CartActivity;

public class AddAddressDialog extends DialogFragment {

    private String text;

    public static AddAddressDialog newInstance(String text) {
        AddAddressDialog dialog = new AddAddressDialog();
        Bundle args = new Bundle();
        // The text is stored with putSerializable but read back with getString. A String is
        // Serializable, so the same key works both ways.
        args.putSerializable("text", text);
        dialog.setArguments(args);
        return dialog;
    }

    public AddAddressDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Bundle bundle = this.getArguments();
        // Reading here relies on onCreateDialog running before onCreateView. If the key is absent,
        // the message view is given null and shows no text.
        if (bundle != null && bundle.containsKey("text")) {
            text = bundle.getString("text");
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_add_address, container);

        TextView tv_dialog_addAddress_text = (TextView) v.findViewById(R.id.tv_dialog_add_address_text);
        tv_dialog_addAddress_text.setText(text);

        v.findViewById(R.id.tv_dialog_add_address_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel starts a fresh CartActivity with the reverse horizontal fade and finishes
                // the host activity, so pressing back does not return to it.
                Intent i = new Intent().setClass(getActivity(), CartActivity.class);
                getActivity().startActivity(i);
                getActivity().overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                getActivity().finish();
                AddAddressDialog.this.dismiss();
            }
        });

        v.findViewById(R.id.tv_dialog_add_address_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK keeps the host activity on the back stack, so leaving the address screen
                // lands back on the host.
                Intent intent = new Intent().setClass(getActivity(), NTAddressesActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
                AddAddressDialog.this.dismiss();
            }
        });

        return v;
    }
}
