/*
 * Binds PointsUpdate items to row_points_update rows for the points list. getView reuses a
 * recycled row when one is passed, otherwise it inflates one. getViewHolder caches the row's
 * TextViews in the view's tag, so findViewById runs only once per row. Each bind sets the date,
 * the capitalized description, the signed points value and the running balance, with fonts from
 * FontCache.
 */
package com.symerix.account.points;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.utils.font.FontCache;
import com.symerix.utils.words.Capitalize;

import java.util.List;

public class PointsUpdateAdapter extends ArrayAdapter<PointsUpdate> {
	
	
	/**
	 * Kept for the string lookup in getView.
	 */
	private final Context context;
	
	public PointsUpdateAdapter(Context context, int resource,
            List<PointsUpdate> objects) {
		super(context, resource, objects);
		this.context = context;
	}
	/**
	 * Obtener el objeto ViewHolder desde el layout seleccionado
	 * @param v Layout
	 * @return ViewHolder
	 */
	private ViewHolder getViewHolder(View v) {

		ViewHolder holder;
		Object tag = v.getTag();
		// A row that has no ViewHolder tag, or a tag of another type, gets one built and attached;
		// later binds of the same row reuse it.
		if(tag == null || !(tag instanceof ViewHolder)) {
			holder = new ViewHolder();
			holder.idView = (TextView) v.findViewById(R.id.tv_row_points_order_id);
			holder.dateView = (TextView) v.findViewById(R.id.tv_row_points_order_date);
			holder.descView = (TextView) v.findViewById(R.id.tv_row_points_order_description);
			holder.pointsView = (TextView) v.findViewById(R.id.tv_row_points_order);
			holder.balanceView = (TextView) v.findViewById(R.id.tv_row_points_order_balance);

			v.setTag(holder);

		} else {
			holder = (ViewHolder) tag;
		}

		return holder;
	}

	/**
	 * Obtener el Workingview, es en donde se guardan los elementos para su uso
	 * @param v View
	 * @return Workingview
	 */
	private View getWorkingView(View v) {
		
		View workingView;
		if(v == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the layout is not attached here; the ListView adds the
			// returned row itself.
			workingView = inflater.inflate(R.layout.row_points_update, null);
		} else {
			workingView = v;
		}

		return workingView;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View workingView = getWorkingView(v);
		ViewHolder viewHolder = getViewHolder(workingView);

		PointsUpdate nPointsUpdate = getItem(position);
		viewHolder.dateView.setText(nPointsUpdate.getDate());
		viewHolder.dateView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);

		viewHolder.descView.setText(Capitalize.capitalize(nPointsUpdate.getDescription()));
		viewHolder.descView.setTypeface(FontCache.get("helvetica_neue_medium.otf", getContext()), Typeface.NORMAL);

		viewHolder.pointsView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);

		// The value is shown with its sign: "-50" stays "-50" and "30" becomes "+30". Any value
		// containing a hyphen is left unchanged.
		if (nPointsUpdate.getValue().contains("-")) {
			viewHolder.pointsView.setText(nPointsUpdate.getValue());
		} else {
			viewHolder.pointsView.setText("+" + nPointsUpdate.getValue());
		}

		viewHolder.balanceView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);
		// Reads as the points_total string, a colon and the entry's balance, for example
		// "<points_total>: 100".
		viewHolder.balanceView.setText(context.getString(R.string.points_total) + ": " + nPointsUpdate.getBalance());

		return workingView;
	}

	private static class ViewHolder {
		public TextView idView;
		public TextView dateView;
		public TextView descView;
		public TextView pointsView;
		public TextView balanceView;
	}

}
