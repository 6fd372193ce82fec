/*
 * Shows a caller-supplied message with cancel and OK buttons. Cancel replaces the host with a
 * fresh CartActivity. OK launches AccessActivity for a result with request code 5678. The message
 * passes through the fragment arguments: newInstance stores it, onCreateDialog reads it, and
 * onCreateView, which runs afterwards, displays it.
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
import com.symerix.account.access.AccessActivity;
import com.symerix.cart.CartActivity;

public class AddPhoneDialog extends DialogFragment {

    private String text;

    public static AddPhoneDialog newInstance(String text) {
        AddPhoneDialog dialog = new AddPhoneDialog();
        Bundle args = new Bundle();
        args.putSerializable("text", text);
        dialog.setArguments(args);
        return dialog;
    }

    public AddPhoneDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Bundle bundle = this.getArguments();
        if (bundle != null && bundle.containsKey("text")) {
            text = bundle.getString("text");
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_add_phone, container);

        TextView tvDialogAddressText = (TextView) v.findViewById(R.id.tv_dialog_add_phone_text);
        tvDialogAddressText.setText(text);

        v.findViewById(R.id.tv_dialog_add_phone_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the host after starting CartActivity removes it from the back stack,
                // with the reverse horizontal fade.
                Intent i = new Intent().setClass(getActivity(), CartActivity.class);
                getActivity().startActivity(i);
                getActivity().overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                getActivity().finish();
                AddPhoneDialog.this.dismiss();
            }
        });

        v.findViewById(R.id.tv_dialog_add_phone_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent().setClass(getActivity(), AccessActivity.class);
                // startActivityForResult is called on the activity rather than the fragment, so
                // the result comes back to the host activity's onActivityResult under code 5678.
                // It does not come back to this dialog, which is dismissed right away.
                getActivity().startActivityForResult(intent, 5678);
                AddPhoneDialog.this.dismiss();
            }
        });

        return v;
    }
}
