/*
 * Binds a list of CartProduct items to rows inflated from the row_cart layout. getView reuses a
 * recycled row when one is given, or inflates a new one, and gets its cached child views from a
 * ViewHolder kept in the row's tag. It then fills in the name, image, quantity, price, campaign
 * badge, pack or description area, rebate and discount texts, the moveLock flag and a divider
 * whose style depends on the next item. The four listener fields are shared by every row. Each
 * click listener reads its row index from the tag of the clicked view, and the touch listener is
 * attached to the whole row.
 */
package com.symerix.cart;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.toolbox.NetworkImageView;
import com.symerix.R;
import com.symerix.utils.font.FontCache;
import com.symerix.utils.words.Capitalize;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for cart rows. The context it is given must be an AppCompatActivity, because
 * showPackDialog casts it to one to reach the fragment manager.
 */
public class CartProductsAdapter extends ArrayAdapter<CartProduct> {

    /**
     * Used for resources, strings, the Volley image loader and the fragment manager.
     */
    private final Context context;
    /**
     * The click listeners stay null until their setter is called, and getView attaches each one
     * only when it is non-null.
     */
    private View.OnClickListener moreListener;
    private View.OnClickListener lessListener;
    private View.OnClickListener removeListener;
    /**
     * Left null by the first constructor, so getView then sets a null touch listener on each row
     * it binds.
     */
    private View.OnTouchListener moveListener;

    public CartProductsAdapter(Context pContext, int pTextViewResourceId, List<CartProduct> pProducts) {
        super(pContext, pTextViewResourceId, pProducts);
        this.context = pContext;
    }

    public CartProductsAdapter(Context pContext, int pTextViewResourceId, List<CartProduct> pProducts, View.OnTouchListener pMoveListener) {
        super(pContext, pTextViewResourceId, pProducts);
        this.moveListener = pMoveListener;
        this.context = pContext;
    }

    /**
     * Does the findViewById lookups only when the row has no ViewHolder tag yet, then stores the
     * holder as the tag so later bindings of the same recycled row skip every lookup.
     */
    private ViewHolder getViewHolder(View pConvertView) {

        ViewHolder _holder;
        Object _tag = pConvertView.getTag();

        if (_tag == null || !(_tag instanceof ViewHolder)) {
            _holder = new ViewHolder();
            _holder.leftLayoutView = (LinearLayout) pConvertView.findViewById(R.id.layout_cart_item_left_menu);
            _holder.totalLayoutView = (LinearLayout) pConvertView.findViewById(R.id.layout_cart_item_total);
            _holder.rightLayoutView = (LinearLayout) pConvertView.findViewById(R.id.layout_cart_item_right_menu);
            _holder.moreView = (ImageView) pConvertView.findViewById(R.id.img_row_cart_item_plus);
            _holder.lessView = (ImageView) pConvertView.findViewById(R.id.img_row_cart_item_minus);
            _holder.removeView = (ImageView) pConvertView.findViewById(R.id.img_row_cart_item_delete);
            _holder.productImageView = (NetworkImageView) pConvertView.findViewById(R.id.img_row_cart_product_image);
            _holder.campaignImageView = (NetworkImageView) pConvertView.findViewById(R.id.img_row_cart_product_campaign_image);
            _holder.nameView = (TextView) pConvertView.findViewById(R.id.tv_row_cart_product_name);
            _holder.descriptionView = (TextView) pConvertView.findViewById(R.id.tv_row_cart_product_description);
            _holder.priceView = (TextView) pConvertView.findViewById(R.id.tv_row_cart_product_price);
            _holder.quantityView = (TextView) pConvertView.findViewById(R.id.tv_row_cart_product_quantity);
            _holder.dividerView = (View) pConvertView.findViewById(R.id.view_row_cart_divider);

            _holder.packLayoutView = (LinearLayout) pConvertView.findViewById(R.id.layout_row_cart_product_pack);
            _holder.packOpenLayoutView = (LinearLayout) pConvertView.findViewById(R.id.layout_row_cart_product_pack_open);

            _holder.rebateLayoutView = (LinearLayout) pConvertView.findViewById(R.id.layout_row_cart_rebate);
            _holder.rebateView = (TextView) pConvertView.findViewById(R.id.tv_row_cart_rebate);
            _holder.discountLayoutView = (LinearLayout) pConvertView.findViewById(R.id.layout_row_cart_discount);
            _holder.discountView = (TextView) pConvertView.findViewById(R.id.tv_row_cart_discount);
            _holder.discountEndTextView = (TextView) pConvertView.findViewById(R.id.tv_row_cart_discount_end_text);
            _holder.rebatePlusDiscountView = (TextView) pConvertView.findViewById(R.id.tv_row_rebate_plus_discount);

            pConvertView.setTag(_holder);
        } else {
            _holder = (ViewHolder) _tag;
        }
        return _holder;
    }

    /**
     * A recycled row is returned as it is, and only a null convertView is inflated. With a null
     * root, inflate returns the inflated layout root itself.
     */
    private View getWorkingView(View pConvertView) {
        View _workingView = pConvertView;

        if (null == _workingView) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _workingView = inflater.inflate(R.layout.row_cart, null);
        }
        return _workingView;
    }

    /**
     * Throws ClassCastException if the adapter's context is not an AppCompatActivity. The dialog
     * is shown under the fragment tag "row_Pack".
     */
    void showPackDialog(String name, String productImage, ArrayList<CartProduct> children){
        FragmentManager fragmentManager = ((AppCompatActivity)context).getSupportFragmentManager();
        PackDialog dialog = PackDialog.newInstance(name, productImage, children);
        dialog.show(fragmentManager, "row_Pack");
    }

    /**
     * The order matters: the row view must exist before its holder is read, and every branch below
     * sets both states of what it touches, so a recycled row never keeps values from its previous
     * item.
     */
    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {

        View workingView = getWorkingView(convertview);
        ViewHolder viewHolder = getViewHolder(workingView);
        final CartProduct object = getItem(position);

        // This runs on every bind, so a recycled row always carries this adapter's current touch
        // listener, or none.
        workingView.setOnTouchListener(moveListener);

        viewHolder.nameView.setText(Capitalize.capitalize(object.getName()));
        viewHolder.nameView.setTypeface(FontCache.get("opensans_semibold.ttf", getContext()), Typeface.NORMAL);
        // Both branches call setImageUrl, so a recycled row's old image request is replaced even
        // when the product has no image.
        if (object.getImage() != null) {
            viewHolder.productImageView.setImageUrl(object.getImage(), VolleySingleton.getInstance(context).getImageLoader());
        } else {
            viewHolder.productImageView.setImageUrl(null, VolleySingleton.getInstance(context).getImageLoader());
        }
        viewHolder.productImageView.setDefaultImageResId(R.drawable.loading_img);
        viewHolder.productImageView.setErrorImageResId(R.drawable.loading_img_error);
        viewHolder.quantityView.setText(object.getQuantity());
        viewHolder.quantityView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);

        viewHolder.priceView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);
        // The price is a string parsed as a float, so text that is not numeric throws
        // NumberFormatException. For example, "12.50" with currency "€" shows "12.50€" with no
        // space between them, while "0.00" or "0" shows the free-product label.
        if (Float.valueOf(object.getPrice())>0) {
            viewHolder.priceView.setText(object.getPrice() + object.getCurrency());
        } else {
            viewHolder.priceView.setText(context.getString(R.string.cart_free_product));
        }

        // The badge is visible in three cases: a gift parent with a non-empty campaign image and
        // showParentCampaign set; a gift child with showChildrenCampaign set; or a plain product
        // that is neither a gift child nor has gifts. In the third case it loads whatever campaign
        // URL the product has, null included. INVISIBLE keeps the badge's space in the layout.
        if ((object.getCampaignImage() != null && !object.getCampaignImage().matches("") && object.isHasGifts() && object.isShowParentCampaign()) || (object.isGiftChild() && object.isShowChildrenCampaign()) || (!object.isGiftChild() && !object.isHasGifts())) {
            viewHolder.campaignImageView.setVisibility(View.VISIBLE);
            viewHolder.campaignImageView.setImageUrl(object.getCampaignImage(), VolleySingleton.getInstance(context).getImageLoader());
        } else {
            viewHolder.campaignImageView.setVisibility(View.INVISIBLE);
        }


        if (moreListener != null) {
            // The row index is stored as a boxed Integer tag so the one shared listener can tell
            // which row was clicked. When the listener is null, a recycled view keeps the tag and
            // listener from its earlier binding.
            viewHolder.moreView.setTag(position);
            viewHolder.moreView.setOnClickListener(moreListener);
        }
        if (lessListener != null) {
            viewHolder.lessView.setTag(position);
            viewHolder.lessView.setOnClickListener(lessListener);
        }
        if (removeListener != null) {
            viewHolder.removeView.setTag(position);
            viewHolder.removeView.setOnClickListener(removeListener);
        }

        if (object.isPack()) {
            // A pack row hides the description and shows the pack area. Name, image and children
            // are copied into finals for the click handler, and each bind replaces the previous
            // handler.
            viewHolder.packLayoutView.setVisibility(View.VISIBLE);
            viewHolder.descriptionView.setVisibility(View.GONE);

            final String name = object.getName();
            final String image = object.getImage();
            final ArrayList<CartProduct> children = object.getChildren();
            viewHolder.packOpenLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPackDialog(name, image, children);
                }
            });

        } else {
            viewHolder.packLayoutView.setVisibility(View.GONE);

            // The description is shown only when it is non-null and non-empty, because matches("")
            // is true only for the empty string.
            if (object.getDescription() != null && !object.getDescription().matches("")) {
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.descriptionView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);
                viewHolder.descriptionView.setText(object.getDescription());
            } else {
                viewHolder.descriptionView.setVisibility(View.GONE);
            }
        }

        //REBATE TEXT
        if (object.getRebate()!=0 && ((object.isHasGifts() || object.isShowChildrenDiscount()))) {
            // Shown only when the rebate is non-zero and the item either has gifts or shows
            // children discounts.
            viewHolder.rebateLayoutView.setVisibility(View.VISIBLE);
            // When a discount is also present, the rebate line drops its end text and uses the
            // smaller text size, because the combined rebate-plus-discount line below carries that
            // meaning.
            if (object.getDiscount()!=0) {
                viewHolder.rebateView.setText(object.getRebateText());
                viewHolder.rebateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_nano_micro));
            } else {
                viewHolder.rebateView.setText(object.getRebateText() +" "+context.getString(R.string.cart_rebate_end_text));
                viewHolder.rebateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_nano));
            }
        } else {
            viewHolder.rebateLayoutView.setVisibility(View.GONE);
        }

        //DISCOUNT TEXT
        if (object.getDiscount() != 0 && ((object.isHasGifts() || object.isShowChildrenDiscount()))) {
            // Uses the same visibility rule as the rebate block, but keyed on the discount.
            viewHolder.discountLayoutView.setVisibility(View.VISIBLE);
            viewHolder.discountView.setText(object.getDiscountText());
            // The short end text and the smaller size are used when a rebate shares the row.
            // Otherwise the full end text is used at the normal nano size.
            if (object.getRebate()!=0) {
                viewHolder.discountEndTextView.setText(context.getString(R.string.cart_discount_end_text_small));
                viewHolder.discountEndTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_nano_micro));
            } else {
                viewHolder.discountEndTextView.setText(context.getString(R.string.cart_discount_end_text));
                viewHolder.discountEndTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_nano));
            }
        } else {
            viewHolder.discountLayoutView.setVisibility(View.GONE);
        }

        //REBATE + DISCOUNT
        if (object.getRebate()!=0 && object.getDiscount()!=0 && (object.isShowChildrenDiscount() || object.isHasGifts())) {
            // Needs both a rebate and a discount, plus the same gift or children-discount
            // condition used by the two blocks above.
            viewHolder.rebatePlusDiscountView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rebatePlusDiscountView.setVisibility(View.GONE);
        }

        // Recomputed on every bind because the holder travels with the recycled row. It is true
        // for gift children, gifts with zero gift points, a 100 percent discount, or a price
        // string exactly equal to "0.00". So a price of "0" shows the free label at 122 but does
        // not set moveLock through the price test.
        viewHolder.moveLock = object.isGiftChild() || (object.isGift() && object.getGiftPoints()==0) || object.getDiscount()==100.00 || "0.00".equals(object.getPrice());

        // Each divider branch sets the height, background and both margins, so a recycled row
        // cannot keep another branch's style. Heights are in sp: 9sp at a scaled density of 2.0
        // gives 18px. The margins of 24 are raw pixels.
        if (object.isHasGifts()) {
            int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9, context.getResources().getDisplayMetrics());
            // The existing layout params are edited in place, and setLayoutParams is then called
            // so the view lays itself out again with them.
            viewHolder.dividerView.getLayoutParams().height = heightPx;
            viewHolder.dividerView.setBackgroundResource(R.drawable.cart_child_separator);
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) viewHolder.dividerView.getLayoutParams();
            marginParams.leftMargin = 24;
            marginParams.rightMargin = 24;
            viewHolder.dividerView.setLayoutParams(marginParams);
        } else {
            //SI ES EL ULTIMO ELEMENTO DE LA LISTA LE COLOCAMOS OTRO MARGIN
            if (position == getCount() - 1) {
                // The last row gets a 1sp, full-width grey line. This case is checked first, so
                // the look-ahead below never reads past the end of the list.
                int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, context.getResources().getDisplayMetrics());
                viewHolder.dividerView.getLayoutParams().height = heightPx;
                viewHolder.dividerView.setBackgroundResource(R.color.Grey7);
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) viewHolder.dividerView.getLayoutParams();
                marginParams.leftMargin = 0;
                marginParams.rightMargin = 0;
                viewHolder.dividerView.setLayoutParams(marginParams);
            } else {
                // It is safe to read position + 1 here because the last position was handled
                // above.
                CartProduct nextObject = getItem(position + 1);
               //SI SIGUIENTE ES HIJO
                if (nextObject.isGiftChild()) {
                    // When the next item is a gift child, a thin line inset 24px on each side
                    // visually groups the child under this row.
                    int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, context.getResources().getDisplayMetrics());
                    viewHolder.dividerView.getLayoutParams().height = heightPx;
                    viewHolder.dividerView.setBackgroundResource(R.color.Grey7);
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) viewHolder.dividerView.getLayoutParams();
                    marginParams.leftMargin = 24;
                    marginParams.rightMargin = 24;
                    viewHolder.dividerView.setLayoutParams(marginParams);
                }
                //RESTO PRODUCTOS
                else {
                    // Before any other ordinary product, the row ends with a full-width 8sp grey
                    // gap.
                    int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, context.getResources().getDisplayMetrics());
                    viewHolder.dividerView.getLayoutParams().height = heightPx;
                    viewHolder.dividerView.setBackgroundResource(R.color.Grey7);
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) viewHolder.dividerView.getLayoutParams();
                    marginParams.leftMargin = 0;
                    marginParams.rightMargin = 0;
                    viewHolder.dividerView.setLayoutParams(marginParams);
                }
            }
        }

        return workingView;
    }

    /**
     * Rows already on screen keep their old click binding until getView runs for them again.
     */
    public void setMoreListener(View.OnClickListener pMoreListener) {
        moreListener = pMoreListener;
    }

    public void setLessListener(View.OnClickListener pLessListener) {
        lessListener = pLessListener;
    }

    public void setRemoveListener(View.OnClickListener pRemoveListener) {
        removeListener = pRemoveListener;
    }

    /**
     * Caches the row's child views so they are looked up only once per inflated row. moveLock is
     * per-row state, written by getView on each bind. The pack and rebate/discount layout fields
     * are package-private, unlike the rest.
     */
    public static class ViewHolder {

        public LinearLayout leftLayoutView;
        public LinearLayout totalLayoutView;
        public LinearLayout rightLayoutView;
        public NetworkImageView campaignImageView;
        public ImageView moreView;
        public ImageView lessView;
        public ImageView removeView;
        public NetworkImageView productImageView;
        public TextView nameView;
        public TextView descriptionView;
        public TextView priceView;
        public TextView quantityView;
        public View dividerView;
        public boolean moveLock;

        LinearLayout packLayoutView;
        LinearLayout packOpenLayoutView;

        LinearLayout rebateLayoutView;
        LinearLayout discountLayoutView;
        public TextView rebateView;
        public TextView discountView;
        public TextView discountEndTextView;
        public TextView rebatePlusDiscountView;

    }
}
