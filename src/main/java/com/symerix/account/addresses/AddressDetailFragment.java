/*
 * Draws one Address into the fragment_address_detail layout, applying the same font to every label
 * and value. The factory methods store the address and the "box_enable" and "invoice" flags in the
 * arguments bundle. onCreateView reads them back and paints; setAddress repaints with a new
 * address. Invoice addresses show company name and VAT number and never show the default-address
 * notice.
 */
package com.symerix.account.addresses;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.symerix.R;
import com.symerix.utils.font.FontCache;
import com.symerix.utils.words.Capitalize;

public class AddressDetailFragment extends Fragment {

	// Control de la vista
	private View view;
	// Contexto padre
	private Context context;

	// Para guardar la dirección a mostrar
	private Address address;

	// Para indicar si se muestra el aviso de dirección por defecto
	private boolean boxEnable;
	/**
	 * Only set from the "invoice" argument; the one-argument and two-argument factories leave it
	 * false.
	 */
	private boolean invoice = false;

	/**
	 * Always enables the default-address notice by storing true under "box_enable".
	 */
	public static AddressDetailFragment newInstance(Address address) {
		AddressDetailFragment fragment = new AddressDetailFragment();
		Bundle args = new Bundle();

		args.putSerializable("address", address);
		args.putSerializable("box_enable", true);

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Needs view from onCreateView, because every field is found through it; with a null address
	 * nothing is touched.
	 */
	private void paintAddress() {
		if (address != null) {
			// Pinto el mensaje de si es o no es dirección por defecto
			if (invoice) {
				view.findViewById(R.id.layout_address_desc_default_message).setVisibility(View.GONE);
			} else {
				// The notice appears only for a non-invoice default address with the box enabled;
				// in every other case the block is set to GONE, so a repaint also hides a notice
				// shown earlier.
				if (address.isDefaultAddressBook() && boxEnable) {
					view.findViewById(R.id.layout_address_desc_default_message).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.tv_address_desc_default_message_a))
							.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);
					((TextView) view.findViewById(R.id.tv_address_desc_default_message_b))
							.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);
				} else {
					view.findViewById(R.id.layout_address_desc_default_message).setVisibility(View.GONE);
				}
			}

			((TextView) view.findViewById(R.id.tv_title_address_desc_name)).setTypeface(
					FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);
			((TextView) view.findViewById(R.id.tv_address_desc_name)).setTypeface(
					FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);
			// Invoice name reads "X (Y)" from company name and VAT number; otherwise it is first
			// and last name joined by a space.
			if (invoice) {
				((TextView) view.findViewById(R.id.tv_address_desc_name)).setText(address.getCompanyName() + " ("
						+ address.getVatNumber() + ")");
			} else {
				((TextView) view.findViewById(R.id.tv_address_desc_name)).setText(address.getFirstName() + " "
						+ address.getLastName());
			}

			((TextView) view.findViewById(R.id.tv_title_address_desc_street)).setTypeface(
					FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);
			((TextView) view.findViewById(R.id.tv_address_desc_street)).setTypeface(
					FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);
			((TextView) view.findViewById(R.id.tv_address_desc_street)).setText(address.getStreet());

			((TextView) view.findViewById(R.id.tv_title_address_desc_city)).setTypeface(
					FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);
			((TextView) view.findViewById(R.id.tv_address_desc_city)).setTypeface(
					FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);
			((TextView) view.findViewById(R.id.tv_address_desc_city)).setText(Capitalize.capitalize(address
					.getDisplayCity()));

			((TextView) view.findViewById(R.id.tv_title_address_desc_zip_code)).setTypeface(
					FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);
			((TextView) view.findViewById(R.id.tv_address_desc_zip_code)).setTypeface(
					FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);
			((TextView) view.findViewById(R.id.tv_address_desc_zip_code)).setText(address.getPostCode());

			((TextView) view.findViewById(R.id.tv_title_address_desc_region)).setTypeface(
					FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);
			((TextView) view.findViewById(R.id.tv_address_desc_region)).setTypeface(
					FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);
			((TextView) view.findViewById(R.id.tv_address_desc_region)).setText(Capitalize.capitalize(address
					.getDisplayRegion()));

			((TextView) view.findViewById(R.id.tv_title_address_desc_country)).setTypeface(
					FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);
			((TextView) view.findViewById(R.id.tv_address_desc_country)).setTypeface(
					FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);
			((TextView) view.findViewById(R.id.tv_address_desc_country)).setText(Capitalize.capitalize(address
					.getDisplayCountry()));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflamos la vista
		view = inflater.inflate(R.layout.fragment_address_detail, container, false);
		context = getActivity();

		// Me guardo los parámetros
		Bundle args = getArguments();
		if (args != null && args.containsKey("address")) {
			address = (Address) args.getSerializable("address");
		}
		// Missing arguments or a missing key both count as enabled; only an explicit false turns
		// the notice off.
		boxEnable = (args == null || !args.containsKey("box_enable") || args.getBoolean("box_enable"));

		if (args != null && args.containsKey("invoice")) {
			invoice = args.getBoolean("invoice");
		}

		if (address != null) {
			paintAddress();
		}

		return view;
	}

	/**
	 * Calling this before onCreateView fails, because paintAddress uses view; a null address
	 * leaves the current text unchanged.
	 */
	public void setAddress(Address address) {
		this.address = address;
		paintAddress();
	}

	public static AddressDetailFragment newInstance(Address address, boolean boxDefault) {
		AddressDetailFragment fragment = new AddressDetailFragment();
		Bundle args = new Bundle();

		args.putSerializable("address", address);
		args.putSerializable("box_enable", boxDefault);

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The booleans are autoboxed into Serializable values, and getBoolean in onCreateView reads
	 * them back under the same keys.
	 */
	public static AddressDetailFragment newInstance(Address address, boolean boxDefault, boolean invoice) {
		AddressDetailFragment fragment = new AddressDetailFragment();
		Bundle args = new Bundle();

		args.putSerializable("address", address);
		args.putSerializable("box_enable", boxDefault);
		args.putSerializable("invoice", invoice);

		fragment.setArguments(args);
		return fragment;
	}

}
