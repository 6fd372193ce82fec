/*
 * Binds Referral items to row_referrals rows. Each row shows the full name, then either the
 * profile image loaded through the shared Volley ImageLoader or a coloured circle holding the
 * first initial, plus a blocked icon. As in the points adapter, rows are recycled and their views
 * are cached in a ViewHolder tag. The circle's colour comes from generateRandomColor, hashing id,
 * name and last name, so a given referral always gets the same colour.
 */
package com.symerix.account.referrals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.utils.font.FontCache;
import com.symerix.volley.CircularNetworkImageView;
import com.symerix.volley.VolleySingleton;

import java.util.List;
import java.util.Random;

public class ReferralsAdapter extends ArrayAdapter<Referral> {

	/**
	 * Kept so getView can reach the VolleySingleton image loader.
	 */
	private final Context context;
	
	public ReferralsAdapter(Context context, List<Referral> objects) {
		super(context, 0, objects);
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
		// A ViewHolder is built once per inflated row and attached as its tag; recycled rows reuse
		// the cached views.
		if(tag == null || !(tag instanceof ViewHolder)) {
			holder = new ViewHolder();
			holder.nameView = (TextView) v.findViewById(R.id.tv_row_referral_name);
			holder.lastnameView = (TextView) v.findViewById(R.id.tv_row_referral_lastname);
			holder.initialView = (TextView) v.findViewById(R.id.tv_row_referral_initial);
			holder.imgView = (CircularNetworkImageView) v.findViewById(R.id.img_row_referral);
			holder.imgBlockedView = (ImageView) v.findViewById(R.id.img_row_referral_blocked);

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
			workingView = inflater.inflate(R.layout.row_referrals, null);
			
		} else {
			workingView = v;
		}
		
		return workingView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View workingView = getWorkingView(convertView);
		ViewHolder viewHolder = getViewHolder(workingView);
		
		Referral nReferral = getItem(position);
		viewHolder.nameView.setText(nReferral.getFirstName() + " " + nReferral.getLastName());
		viewHolder.nameView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);
		// An image is used only when the URL is not null, "" or the literal text "null", the
		// values optString can yield for a missing or JSON-null profile_image.
		if (nReferral.getImage() != null && !nReferral.getImage().matches("") && !nReferral.getImage().matches("null")) {
			viewHolder.initialView.setVisibility(View.GONE);
			viewHolder.imgView.setVisibility(View.VISIBLE);
			viewHolder.imgView.setImageUrl(nReferral.getImage(), VolleySingleton.getInstance(context).getImageLoader());

		} else {
			viewHolder.initialView.setVisibility(View.VISIBLE);
			viewHolder.imgView.setVisibility(View.GONE);
			// Guards substring so an empty first name shows a blank circle instead of throwing.
			if (nReferral.getFirstName().length() > 0)
				viewHolder.initialView.setText(nReferral.getFirstName().substring(0, 1).toUpperCase());
			else
				viewHolder.initialView.setText("");

			// mutate gives this row's background its own drawable state, so recoloring one row's
			// circle does not change others that share the same resource.
			GradientDrawable drawable = (GradientDrawable) viewHolder.initialView.getBackground().mutate();
			drawable.setColor(generateRandomColor(nReferral.getId(), nReferral.getFirstName(), nReferral.getLastName()));
			drawable.invalidateSelf();
		}

		// The blocked icon is hidden only when the referral is both available and has orders;
		// either flag being false shows it.
		if (nReferral.isAvailable() && nReferral.isHasOrders()) {
			viewHolder.imgBlockedView.setVisibility(View.GONE);

		} else {
			viewHolder.imgBlockedView.setVisibility(View.VISIBLE);
		}
		
		return workingView;
	}

	public static class ViewHolder {
		public TextView nameView;
		public TextView lastnameView;
		public TextView initialView;
		public CircularNetworkImageView imgView;
		public ImageView imgBlockedView;
	}
	
	public static int generateRandomColor(String id, String name, String lastname) {
		// String.hashCode is specified by Java, so the same three strings give the same colour on
		// every run. A null part is concatenated as the text "null".
		int hash = (id + name + lastname).hashCode();

		// use the lower three bytes
		int r = ((hash >> 0) & 0xFF);
		// Example: hash 0x00123456 gives r=0x56 (86), g=0x34 (52) and b=0x12 (18), so the colour
		// is rgb(123, 106, 89). Averaging with 160 keeps each channel between 80 and 207,
		// producing muted mid-tone colours.
		int g = ((hash >> 8) & 0xFF);
		int b = ((hash >> 16) & 0xFF);

		// combine the three into a single integer
		return Color.rgb((r + 160) / 2, (g + 160) / 2, (b + 160) / 2);
	}

	/**
	 * Same channel range as the hashed overload, but the colour comes from a new Random each call,
	 * so it differs between calls.
	 */
	public static int generateRandomColor() {
		Random rand = new Random();

		int r = rand.nextInt(256);
		int g = rand.nextInt(256);
		int b = rand.nextInt(256);

		return Color.rgb((r + 160) / 2, (g + 160) / 2, (b + 160) / 2);
	}
}
