/*
 * Confirmation dialog that takes a DataToReview through its fragment arguments and, when the user
 * accepts, opens ReviewProductActivity with that data as the "data" extra. newInstance stores the
 * data, onCreateDialog reads it into a field and sets a transparent title-less window, and
 * onCreateView wires the cancel and accept buttons.
 */
package com.symerix.catalog.products.product;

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
import com.symerix.utils.reviews.DataToReview;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class ReviewProductDialog extends DialogFragment {

    private DataToReview dataToReview;
    public ReviewProductDialog() {
        // Required empty public constructor
    }

    /**
     * Keeping the data in the arguments rather than a field lets it survive the framework
     * recreating the fragment.
     */
    static ReviewProductDialog newInstance(DataToReview data) {
        ReviewProductDialog f = new ReviewProductDialog();

        Bundle args = new Bundle();
        args.putSerializable("dataToReview", data);

        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // get the Dialog from super.
        Dialog d = super.onCreateDialog(savedInstanceState);
        // request a window without the title.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout visible.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final Bundle args = getArguments();

        // Without the argument the field stays null and is passed on as such.
        if (args != null && args.containsKey("dataToReview")) {
            dataToReview=(DataToReview) args.getSerializable("dataToReview");
        }
        // return the Dialog.
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.dialog_review_product,container);
        //Text: Cancel
        v.findViewById(R.id.tv_dialog_review_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //Text: ok
        v.findViewById(R.id.tv_dialog_review_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the "data" key that ReviewProductActivity reads, and starts it without
                // asking for a result, so its RESULT_OK or RESULT_CANCELED does not reach this
                // dialog.
                Intent newIntent = new Intent(getActivity(), ReviewProductActivity.class);
                newIntent.putExtra("data",dataToReview);
                startActivity(newIntent);
                dismiss();
            }
        });
        return v;
    }

}
