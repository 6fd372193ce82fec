/*
 * Renders each Invoice as one list row, reusing rows the list hands back. getView gets a row from
 * getWorkingView, which inflates only when no recycled row is given. It then gets the row's
 * ViewHolder from getViewHolder, which looks the child views up once and caches them in the row's
 * tag. The holder's text views are filled from the item at that position, so later binds of a
 * recycled row skip the findViewById calls.
 */
package com.symerix.account.invoices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerix.R;

import java.util.List;

class InvoicesFragmentAdapter extends ArrayAdapter<Invoice> {

    /**
     * Used to read the localized order label while binding rows.
     */
    private final Context context;

    public InvoicesFragmentAdapter(final Context context, final int id, final List<Invoice> items) {
        super(context, id, items);
        this.context = context;
    }

    private ViewHolder getViewHolder(final View workingView) {
        ViewHolder viewHolder;
        final Object tag = workingView.getTag();

        // No tag, or any tag that is not a ViewHolder, means a row not yet prepared; a new holder
        // is built and overwrites the tag.
        if (tag == null || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.invoiceView = (TextView) workingView.findViewById(R.id.tv_row_invoice);
            viewHolder.orderView = (TextView) workingView.findViewById(R.id.tv_row_invoice_order);
            viewHolder.nameView = (TextView) workingView.findViewById(R.id.tv_row_invoice_company);
            viewHolder.totalView = (TextView) workingView.findViewById(R.id.tv_row_invoice_price);
            viewHolder.dateView = (TextView) workingView.findViewById(R.id.tv_row_invoice_date);
            viewHolder.downloadView = (ImageView) workingView.findViewById(R.id.img_row_invoice_download);
            workingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }

        return viewHolder;
    }

    private View getWorkingView(final View contentView) {
        View workingView = contentView;
        // Only a null contentView inflates row_invoice; a recycled row is returned unchanged and
        // rebound by getView.
        if (null == workingView) {
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            workingView = inflater.inflate(R.layout.row_invoice, null);
        }
        return workingView;
    }

    @Override
    public View getView(final int position, final View contentView, final ViewGroup viewGroup) {
        final View workingView = getWorkingView(contentView);
        final ViewHolder viewHolder = getViewHolder(workingView);

        final Invoice data = getItem(position);

        viewHolder.invoiceView.setText(data.getInvoice());
        // The label and the order value are joined with one space, e.g. a label Order and an order
        // value 123 give Order 123.
        viewHolder.orderView.setText(context.getString(R.string.invoices_row_title_order) + " " + data.getOrder());
        viewHolder.nameView.setText(data.getName());
        viewHolder.dateView.setText(data.getDate());
        viewHolder.totalView.setText(data.getTotal());

        return workingView;
    }

    private static class ViewHolder {
        public TextView invoiceView;
        public TextView orderView;
        public TextView nameView;
        public TextView dateView;
        public TextView totalView;
        public ImageView downloadView;
    }
}
