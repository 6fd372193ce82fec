/*
 * Shows a dialog with no title and a transparent window background, offering two actions: cancel
 * just closes it, while OK opens the addresses screen and then closes. onCreateDialog shapes the
 * window and onCreateView supplies the content from dialog_geozone_selected_by_address.
 */
package com.symerix.geozones;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.symerix.R;
import com.symerix.account.ntaddresses.NTAddressesActivity;

public class GeozoneByAddressDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before any content is attached, which is why this runs
        // here rather than in onCreateView. The transparent background lets the layout's own shape
        // show through.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View root = inflater.inflate(R.layout.dialog_geozone_selected_by_address, container);
        root.findViewById(R.id.tv_geozone_by_address_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });

        root.findViewById(R.id.tv_geozone_by_address_ok)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The addresses screen is started before dismiss, while the fragment is
                        // still attached and getActivity still returns its activity.
                        Intent i = new Intent(getActivity(), NTAddressesActivity.class);
                        startActivity(i);
                        dismiss();
                    }
                });

        return root;
    }

}
