package com.symerix.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerix.app.R;

import java.util.List;

/**
 * Adapter for ListView with account options
 */

class AccountAdapter extends ArrayAdapter<AccountOption> {

    /**
     * Holds one row's child views so they are looked up once per inflated row rather than on every
     * bind.
     */
    public static class ViewHolder {
        public TextView titleView;
        public TextView numberView;
        public ImageView iconView;
    }

    public AccountAdapter(Context context, List<AccountOption> options) {
        // Resource id 0 is passed because getView inflates rows itself and never falls back to
        // ArrayAdapter's default row creation.
        super(context, 0, options);
    }

    private ViewHolder getViewHolder(View workingView) {

        // The viewHolder avoids calling findViewById() on each row, which is expensive when the
        // list is long. Instead, the views found are saved for recycled rows
        ViewHolder viewHolder;

        // Get the tag of the view. It works like an id
        Object tag = workingView.getTag();

        // A row tagged with anything other than a ViewHolder gets its tag replaced.
        if (tag == null || !(tag instanceof ViewHolder)) {

            // If there is no tag or it isn't a ViewHolder, then we must define the tag on our own
            viewHolder = new ViewHolder();

            viewHolder.titleView = workingView.findViewById(R.id.tv_row_account);
            viewHolder.numberView = workingView.findViewById(R.id.tv_row_account_number);
            viewHolder.iconView = workingView.findViewById(R.id.img_row_account);

            workingView.setTag(viewHolder);

        } else {

            // If we already have tagged, we can just take
            viewHolder = (ViewHolder) tag;

        }

        return viewHolder;
    }

    /**
     * Reuses the recycled row if given. Otherwise row_account is inflated with no parent, so its
     * root's XML layout params are not applied.
     */
    private View getWorkingView(View convertView) {

        View workingView;

        if (null == convertView) {
            Context context = getContext();
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            workingView = inflater.inflate(com.symerix.R.layout.row_account, null);

        } else {
            workingView = convertView;
        }

        return workingView;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View workingView = getWorkingView(convertView);
        ViewHolder viewHolder = getViewHolder(workingView);

        AccountOption data = this.getItem(position);

        viewHolder.titleView.setText(data.getTitle());
        viewHolder.iconView.setImageResource(data.getResourceIcon());

        // Enable, if it is necessary, amount view
        if (data.getNumber() > 0) {
            viewHolder.numberView.setVisibility(View.VISIBLE);
            viewHolder.numberView.setText(String.valueOf(data.getNumber()));
        } else {
            viewHolder.numberView.setVisibility(View.GONE);
        }

        return workingView;
    }

}
