/*
 * Shows a confirmation dialog after a product review succeeds. The window is made untitled and
 * transparent so only the inflated layout is visible. Its single accept view dismisses the dialog
 * and then calls the listener set through setOnClickListener, if there is one.
 */
package com.symerix.catalog.products.product;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.symerix.R;

/**
 * Show a new DialogFragment, which displays a positive result for a reviewed product
 */
public class ProductReviewedOkDialog extends DialogFragment {

    private View.OnClickListener onFinish;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is requested before the dialog's content is set, and the transparent
        // background lets the layout's own shape show through.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.dialog_reviewed_ok, container);

        mainView.findViewById(R.id.tv_dialog_reviewed_ok_accept).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs, and the callback receives null
                // in place of a view.
                dismiss();
                if(onFinish != null) {
                    onFinish.onClick(null);
                }
            }
        });

        return mainView;
    }

    public void setOnClickListener(View.OnClickListener onFinish) {
        this.onFinish = onFinish;
    }
}
