package com.symerix.account.inbox;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.utils.font.FontCache;

import java.util.List;

/**
 * Binds inbox rows. Read rows get a grey background, the ic_right_b icon and a roman title. Unread
 * rows get white, ic_right_a and a bold title.
 */
class MessageAdapter extends ArrayAdapter<Message> {

	public MessageAdapter(Context context, int textViewResourceId, List<Message> objects) {
		// textViewResourceId is passed as 0. It is never used, because getView below builds every
		// row itself.
		super(context, textViewResourceId, objects);
	}
	private View getWorkingView(View convertView) {
		View workingView = convertView;
		if (null == workingView) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so layout params on the root of row_inbox are not
			// applied.
			workingView = inflater.inflate(R.layout.row_inbox, null);
		}
		return workingView;
	}

	private ViewHolder getViewHolder(View workingView) {
		Object tag = workingView.getTag();
		ViewHolder viewHolder = null;
		// A recycled view whose tag is not a ViewHolder gets a new holder, replacing its tag.
		if ((null == tag) || !(tag instanceof ViewHolder)) {
			viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView) workingView.findViewById(R.id.tv_row_inbox_title);
			viewHolder.dateView = (TextView) workingView.findViewById(R.id.tv_row_inbox_date);
			viewHolder.imageView = (ImageView) workingView.findViewById(R.id.img_row_inbox);
			workingView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) tag;
		}
		return viewHolder;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View workingView = getWorkingView(convertView);
		ViewHolder viewHolder = getViewHolder(workingView);

		Message message = getItem(position);
		viewHolder.titleView.setText(message.getTitle());
		viewHolder.dateView.setText(message.getDate());
		// The date always uses the roman face. Only the title changes with read state.
		viewHolder.dateView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);
		
		if(message.isRead()){
			viewHolder.imageView.setImageResource(R.drawable.ic_right_b);
			parent.setBackgroundResource(R.color.Grey7);
			viewHolder.titleView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);
		}
		else{
			viewHolder.imageView.setImageResource(R.drawable.ic_right_a);
			parent.setBackgroundResource(R.color.White);
			viewHolder.titleView.setTypeface(FontCache.get("helvetica_neue_bold.otf", getContext()), Typeface.NORMAL);
		}

		return workingView;
	}
	private static class ViewHolder {
		public TextView titleView;
		public TextView dateView;
		public ImageView imageView;
	}
}
