/*
 * Shows newsletter categories as expandable groups, with their items as checkable children,
 * binding straight from the list of NewsletterCategory objects passed in. The constructor hooks
 * expand and collapse listeners onto the list view so that groupStatus records which groups are
 * open, and getGroupView reads it to choose the up or down arrow. The enabled flag, set at
 * construction and by setSubscriptionEnabled, greys out all titles and forces every checkbox to
 * the unchecked image when false. The caller must notify the adapter for a changed flag to show.
 */
package com.symerix.account.newsletters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.utils.font.FontCache;

import java.util.List;

class NewsletterAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<NewsletterCategory> mGroupCollection;
    private final ExpandableListView mExpandableListView;
    /**
     * One slot per category, 1 while the group is expanded and 0 while collapsed; sized from the
     * category count at construction, so group positions must stay below that count.
     */
    private final int[] groupStatus;
    private boolean enabled;

    public NewsletterAdapter(final Context context, final ExpandableListView listview,
                             final List<NewsletterCategory> categories, final boolean enabled) {
        mContext = context;
        mGroupCollection = categories;
        mExpandableListView = listview;
        groupStatus = new int[categories.size()];
        this.enabled = enabled;

        // Each of these listener setters holds one listener, so building a second adapter on the
        // same list view replaces the first adapter's tracking.
        setListEvent();
    }

    private void setListEvent() {

        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(final int groupPosition) {
                groupStatus[groupPosition] = 1;
            }
        });

        mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(final int groupPosition) {
                groupStatus[groupPosition] = 0;
            }
        });

    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // Returns the item's name string rather than the NewsletterItem.
        return mGroupCollection.get(groupPosition).getItems().get(childPosition).getName();
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // Child ids are just the child position, unique within one group but repeated across
        // groups.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        ChildHolder holder;

        // A null convertView means a new row: inflate it and cache its two views in a holder on
        // the tag; a recycled row's holder is read back from the tag.
        if (convertView == null) {
            final LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.row_newsletter_item, null);

            holder = new ChildHolder();
            holder.checkboxView = (ImageView) convertView.findViewById(R.id.img_newsletter_checkbox);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_newsletter_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // The typeface is applied on every bind, recycled rows included.
        holder.titleView.setTypeface(FontCache.get("helvetica_neue_roman.otf", mContext), Typeface.NORMAL);

        holder.titleView.setText(mGroupCollection.get(groupPosition).getItems().get(childPosition).getName());
        if (enabled) {
            holder.titleView.setTextColor(mContext.getResources().getColor(R.color.Black5));
        } else {
            holder.titleView.setTextColor(mContext.getResources().getColor(R.color.Grey1));
        }

        // The active box needs both the item's selection and enabled; e.g. a selected item while
        // enabled is false shows the empty box.
        if (mGroupCollection.get(groupPosition).getItems().get(childPosition).isSelected() && enabled) {
            holder.checkboxView.setImageResource(R.drawable.check_box_flavor_active);
        } else {
            holder.checkboxView.setImageResource(R.drawable.check_box_flavor);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        return mGroupCollection.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return mGroupCollection.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroupCollection.size();
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        GroupHolder holder;

        if (convertView == null) {
            final LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.row_newsletter_group, null);

            holder = new GroupHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_newsletter_group);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_newsletter_group_title);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        holder.titleView.setTypeface(FontCache.get("helvetica_neue_medium.otf", mContext), Typeface.NORMAL);
        holder.titleView.setText(mGroupCollection.get(groupPosition).getName());
        if (enabled) {
            holder.titleView.setTextColor(mContext.getResources().getColor(R.color.Black4));
        } else {
            holder.titleView.setTextColor(mContext.getResources().getColor(R.color.Grey1));
        }

        // Groups that never fired an expand event keep the array's initial 0 and show the down
        // arrow.
        if (groupStatus[groupPosition] == 0) {
            holder.iconView.setImageResource(R.drawable.ic_down);
        } else {
            holder.iconView.setImageResource(R.drawable.ic_up);
        }

        return convertView;
    }

    public void setSubscriptionEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean hasStableIds() {
        // Ids here are positions, so they stay stable only while group and child positions keep
        // pointing at the same data.
        return true;
    }

    class ChildHolder {
        ImageView checkboxView;
        TextView titleView;
    }

    class GroupHolder {
        ImageView iconView;
        TextView titleView;
    }
}
