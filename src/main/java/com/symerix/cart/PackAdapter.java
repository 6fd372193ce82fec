/*
 * Lists the products inside a pack, one row_pack row per CartProduct, reusing rows the ListView
 * passes back as convertView. getView gets a row from getWorkingView, which inflates only when
 * nothing is recycled. getViewHolder then caches the row's child views in the view tag, so later
 * binds skip findViewById. The image and description views are hidden when their value is null or
 * empty, and images are fetched through the shared Volley image loader.
 */
package com.symerix.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symerix.R;
import com.symerix.utils.words.Capitalize;
import com.symerix.volley.VolleySingleton;

import java.util.List;

class PackAdapter extends ArrayAdapter<CartProduct> {

    /**
     * Kept so getView can reach the VolleySingleton image loader.
     */
    private final Context context;

    public PackAdapter(Context context, int resourceId, List<CartProduct> productList) {
        super(context, resourceId, productList);
        this.context = context;
    }

    private static class ViewHolder {
        public NetworkImageView imgView;
        public TextView nameView, quantityView, descriptionView;
    }

    private ViewHolder getViewHolder(View workingView) {
        Object viewHolderObject = workingView.getTag();
        ViewHolder viewHolder = null;
        // A missing tag, or one of another type, triggers a fresh lookup. The new holder is stored
        // as the tag, so the next reuse of this row takes the else branch.
        if (null == viewHolderObject || !(viewHolderObject instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.imgView = (NetworkImageView) workingView.findViewById(R.id.img_row_pack);
            viewHolder.nameView = (TextView) workingView.findViewById(R.id.tv_row_pack_product_name);
            viewHolder.quantityView = (TextView) workingView.findViewById(R.id.tv_row_pack_quantity);
            viewHolder.descriptionView = (TextView) workingView.findViewById(R.id.tv_row_pack_product_desc);
            workingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) viewHolderObject;
        }
        return viewHolder;
    }

    private View getWorkingView(View convertView) {
        View workingView = null;
        if (null == convertView) {
            Context context = getContext();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root layout params from the XML are not
            // resolved against the list.
            workingView = inflater.inflate(R.layout.row_pack, null);
        } else {
            workingView = convertView;
        }
        return workingView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View workingView = getWorkingView(convertView);
        ViewHolder viewHolder = getViewHolder(workingView);
        CartProduct item = this.getItem(position);
        String image = null;
        // Every branch sets visibility explicitly because a recycled row may still carry a
        // previous item's state. For example, a row that showed an image is hidden again when the
        // new item has no image.
        if (item.getImage() != null && !item.getImage().matches("")) {
            viewHolder.imgView.setVisibility(View.VISIBLE);
            image = item.getImage();
            viewHolder.imgView.setImageUrl(image, VolleySingleton.getInstance(this.context).getImageLoader());
            viewHolder.imgView.setDefaultImageResId(R.drawable.loading_img);
            viewHolder.imgView.setErrorImageResId(R.drawable.loading_img_error);
        } else
            viewHolder.imgView.setVisibility(View.GONE);

        viewHolder.nameView.setText(Capitalize.capitalize(item.getName()));
        viewHolder.quantityView.setText(item.getQuantity());
        if (item.getDescription() != null && !item.getDescription().matches("")) {
            viewHolder.descriptionView.setText(item.getDescription());
            viewHolder.descriptionView.setVisibility(View.VISIBLE);
        } else
            viewHolder.descriptionView.setVisibility(View.GONE);
        return workingView;
    }
}
