/*
 * Feeds an ExpandableListView with comparison data. Each ComparisonCategory becomes a group row,
 * and each of its ComparisonItem entries becomes a child row with a title and two side-by-side
 * values. The constructor registers expand and collapse listeners on that same list view; they
 * write into groupStatus, which getGroupView reads to choose the up or down arrow. Row views are
 * recycled through holder objects kept as view tags. A static helper swaps the link spans in any
 * Spannable for a variant drawn without an underline.
 */
package com.symerix.catalog.products.comparator;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerix.R;

import java.util.List;

class ComparatorAdapter extends BaseExpandableListAdapter{
    private final Context mContext;
    private final ExpandableListView mExpandableListView;
    private final List<ComparisonCategory> mGroupCollection;
    /**
     * Expanded state per group position: 1 when expanded, 0 when collapsed. It is sized once from
     * the list given to the constructor, so group positions must stay below that original size.
     */
    private final int[] groupStatus;

    @SuppressWarnings("unused")
    class GroupHolder{
        ImageView image;
        TextView title;
    }

    @SuppressWarnings("unused")
    class ChildHolder{
        TextView title;
        LinearLayout layout;
        TextView value1, value2;
    }

    /**
     * Link span that keeps the default link styling except for the underline.
     */
    public static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }
        @Override public void updateDrawState(TextPaint ds) {
            // The parent call applies link color and underline first; clearing the underline
            // afterwards keeps the color but drops the line.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Replaces every URLSpan in the given text, in place, with a URLSpanNoUnderline for the same
     * URL over the same range, and returns the same object.
     */
    public static Spannable removeUnderlines(Spannable spannable) {
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);

        for(URLSpan span:spans) {
            // Start and end are read before the span is removed, because a detached span no longer
            // reports its range.
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            spannable.setSpan(span, start, end, 0);
        }

        return spannable;
    }

    public ComparatorAdapter(Context mContext, ExpandableListView mExpandableListView, List<ComparisonCategory> mGroupCollection) {
        this.mContext = mContext;
        this.mGroupCollection = mGroupCollection;
        this.mExpandableListView = mExpandableListView;
        groupStatus = new int[mGroupCollection.size()];
        // The listeners are attached here, so the adapter must be built for the same list view it
        // is set on, or groupStatus will not follow that view's expansions.
        setListEvent();
    }

    private void setListEvent(){
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                groupStatus[groupPosition] = 1;
            }
        });
        mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                groupStatus[groupPosition] = 0;
            }
        });
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroupCollection.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, so an id identifies a row only while the category and item lists keep
        // their order.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.row_comparison_item, null);
            childHolder = new ChildHolder();
            childHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout_comparison_item);
            childHolder.title = ((TextView)convertView.findViewById(R.id.tv_comparison_item_title));
            childHolder.value1 = ((TextView)convertView.findViewById(R.id.tv_comparison_item_value1));
            childHolder.value2 = ((TextView)convertView.findViewById(R.id.tv_comparison_item_value2));
            convertView.setTag(childHolder);
        }
        else{
            childHolder = (ChildHolder)convertView.getTag();
        }
        // The title is reset from the item on every bind, so the bullet added for subsections
        // below never accumulates on a recycled row.
        childHolder.title.setText(mGroupCollection.get(groupPosition).getItems().get(childPosition).getTitle());
        // Each branch sets both typeface and color, because a recycled row keeps whatever style
        // the previous item gave it.
        switch (mGroupCollection.get(groupPosition).getItems().get(childPosition).getTitleType()){
            case ComparisonItem.TITLE_TYPE_NORMAL: {
                childHolder.title.setTypeface(null, Typeface.NORMAL);
                childHolder.title.setTextColor(mContext.getResources().getColor(R.color.Black4));
                break;
            }
            case ComparisonItem.TITLE_TYPE_SECTION:{
                childHolder.title.setTypeface(null, Typeface.BOLD);
                childHolder.title.setTextColor(mContext.getResources().getColor(R.color.Black4));
                break;
            }
            case ComparisonItem.TITLE_TYPE_SUBSECTION:{
                childHolder.title.setTypeface(null, Typeface.ITALIC);
                // Prepends a bullet to the text just set; for example, a title Weight is shown as
                // ‧Weight.
                childHolder.title.setText("‧" + childHolder.title.getText());
                childHolder.title.setTextColor(mContext.getResources().getColor(R.color.Grey1));
                break;
            }

        }
        // Each item must carry at least two values: index 0 fills the first product column and
        // index 1 the second, otherwise get throws.
        childHolder.value1.setText(mGroupCollection.get(groupPosition).getItems().get(childPosition).getValues().get(0));
        childHolder.value2.setText(mGroupCollection.get(groupPosition).getItems().get(childPosition).getValues().get(1));
        // Stripes rows by position within the group: positions 0, 2 and 4 get White, 1, 3 and 5
        // get WhiteSmoke, and the count restarts in each group.
        if(isOdd(childPosition)){childHolder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.WhiteSmoke));}
        else{childHolder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.White));}
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroupCollection.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupCollection.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroupCollection.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.row_comparison_category, null);
            groupHolder = new GroupHolder();
            groupHolder.image = (ImageView) convertView.findViewById(R.id.img_comparison_cat);
            groupHolder.title = ((TextView)convertView.findViewById(R.id.tv_comparison_cat_title));
            convertView.setTag(groupHolder);
        }
        else{
            groupHolder = (GroupHolder)convertView.getTag();
        }
        groupHolder.title.setText(mGroupCollection.get(groupPosition).getTitle());
        // Chooses the arrow from groupStatus rather than isExpanded. The initial value 0 shows
        // ic_down, and 1 shows ic_up.
        if(groupStatus[groupPosition] == 0){groupHolder.image.setImageResource(R.drawable.ic_down);}
        else{groupHolder.image.setImageResource(R.drawable.ic_up);}
        return convertView;
    }

    private boolean isOdd(int val){
        // Tests the lowest bit. For example, 5 is 101 in binary and so is odd, while 4 is 100 and
        // is not.
        return (val & 0x01) != 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
