/*
 * Displays a pack's title, optional image and product list in a title-less dialog with a
 * transparent window. newInstance puts the three values into the fragment arguments, and
 * onCreateView reads them back before binding the header and handing the products to a
 * PackAdapter. Creating the dialog through newInstance lets the framework restore the same content
 * when it recreates the fragment.
 */
package com.symerix.cart;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.toolbox.NetworkImageView;
import com.symerix.R;
import com.symerix.utils.words.Capitalize;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;

public class PackDialog extends DialogFragment {

    private String title, image;
    private ArrayList<CartProduct> products;

    /**
     * The products travel as a Serializable ArrayList, so CartProduct must itself be serializable
     * for the arguments bundle to be saved.
     */
    static PackDialog newInstance(String title, String image, ArrayList<CartProduct> products) {
        PackDialog dialog = new PackDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("image", image);
        args.putSerializable("products", products);
        dialog.setArguments(args);
        return dialog;
    }

    public PackDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_product_pack, container);

        // The arguments are the only source of the title, image and products used below.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            image = getArguments().getString("image");
            products = (ArrayList<CartProduct>) getArguments().getSerializable("products");
        } else {
            this.dismiss();
        }

        TextView tvTitle = (TextView) v.findViewById(R.id.tv_dialog_pack_title);
        ImageView imgClose = (ImageView) v.findViewById(R.id.img_dialog_pack_close);
        NetworkImageView imgProduct = (NetworkImageView) v.findViewById(R.id.img_dialog_pack_product);
        ListView lvProducts = (ListView) v.findViewById(R.id.lv_dialog_pack_products);

        tvTitle.setText(Capitalize.capitalize(title));

        // Only a null URL hides the image view. The placeholder and error drawables set next cover
        // loading and failed fetches.
        if (image != null) {
            imgProduct.setImageUrl(image, VolleySingleton.getInstance(getActivity()).getImageLoader());
        } else {
            imgProduct.setVisibility(View.GONE);
        }
        imgProduct.setDefaultImageResId(R.drawable.loading_img);
        imgProduct.setErrorImageResId(R.drawable.loading_img_error);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The 0 resource id is never used, because PackAdapter inflates row_pack itself in
        // getView.
        PackAdapter adapter = new PackAdapter(getActivity(), 0, products);
        lvProducts.setAdapter(adapter);

        return v;
    }
}
