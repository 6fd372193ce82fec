/*
 * Binds each card token to a row_customer_card view for the card list, reusing recycled rows and
 * caching their child views in a ViewHolder stored as the row's tag. Each bind chooses the brand
 * icon by substring, shows or hides the expired label and sets the brand and masked number text.
 * The delete icon's click is turned into a ListView item click, which the hosting activity checks
 * by view id to start its delete flow.
 */
package com.symerix.account.paytpvcards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.paytpv.Token;

import java.util.List;

public class CardListAdapter extends ArrayAdapter<Token> {

	public CardListAdapter(Context context, int resource, List<Token> objects) {
		super(context, resource, objects);
	}

	private ViewHolder getViewHolder(View v) {
		ViewHolder vh;
		Object tag = v.getTag();
		// instanceof is already false for null; the test also catches rows that carry some other
		// tag, which get fresh lookups and a new tag.
		if (tag != null && tag instanceof ViewHolder) {
			vh = (ViewHolder) tag;
		} else {
			vh = new ViewHolder();
			vh.cardView = (TextView) v.findViewById(R.id.tv_row_customer_card_card);
			vh.typeView = (ImageView) v.findViewById(R.id.img_row_customer_card_type);
			vh.numberView = (TextView) v.findViewById(R.id.tv_row_customer_card_number);
			vh.expiredView = (TextView) v.findViewById(R.id.tv_row_customer_card_expired);
			vh.deleteView = (ImageView) v.findViewById(R.id.img_row_customer_card_delete);

			v.setTag(vh);
		}
		return vh;
	}

	private View getWorkingView(View v) {
		View workingView;
		if (null == v) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent; a recycled convertView skips inflation and keeps its
			// cached holder.
			workingView = inflater.inflate(R.layout.row_customer_card, null);
		} else {
			workingView = v;
		}

		return workingView;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View workingView = getWorkingView(convertView);
		final ViewHolder viewHolder = getViewHolder(workingView);

		final Token token = this.getItem(position);
		
		// Checked in order on the lowercased brand: "MasterCard" becomes "mastercard", fails the
		// visa test, matches the second and gets the mastercard icon; any brand matching none gets
		// the default card icon.
		if (token.getCardBrand().toLowerCase().contains("visa"))
			viewHolder.typeView.setImageResource(R.drawable.visa);	
		else if (token.getCardBrand().toLowerCase().contains("mastercard"))			
			viewHolder.typeView.setImageResource(R.drawable.mastercard);
		else if (token.getCardBrand().toLowerCase().contains("maestro"))			
			viewHolder.typeView.setImageResource(R.drawable.maestro);
		else		
			viewHolder.typeView.setImageResource(R.drawable.tarjeta_azul);

		// Both branches set visibility, because a recycled row still shows the previous card's
		// state.
		if (token.isExpired()) {
			viewHolder.expiredView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.expiredView.setVisibility(View.GONE);
		}
		viewHolder.cardView.setText(token.getCardBrand());
		viewHolder.numberView.setText(token.getCardPan());
		
		// Set again on every bind so a recycled row reports its current position; the parent must
		// be a ListView for the cast to work.
		viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ListView)parent).performItemClick(v, position, 0);
			}
		});

		return workingView;
	}

	/**
	 * Static, so it holds no reference to the adapter; it only caches the views found in one row.
	 */
	private static class ViewHolder {
		public TextView cardView;
		public ImageView typeView;
		public TextView numberView;
		public TextView expiredView;
		public ImageView deleteView;
	}

}
