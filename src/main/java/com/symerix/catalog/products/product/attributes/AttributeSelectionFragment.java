package com.symerix.catalog.products.product.attributes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.toolbox.NetworkImageView;
import com.symerix.R;
import com.symerix.catalog.products.SimpleProduct;
import com.symerix.catalog.products.product.LetMeKnowDialog;
import com.symerix.utils.font.FontCache;
import com.symerix.utils.words.Capitalize;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;

/**
 * Shows the options of one attribute, optionally under a product header. It reports selection
 * changes to the host activity and opens the stock-alert dialog for unavailable options.
 */
public class AttributeSelectionFragment extends Fragment implements LetMeKnowDialog.OnLetMeKnowDialogListener{
	
	// COMPONENTS
	private ListView lvAttributeOptions;
	private Context context;
	private AttributeSelectionAdapter adapter;
	
	/**
	 * Attribute to show in options
	 */
	private Attribute attribute;
	private SimpleProduct product;
	private String tag;
	
	private LinearLayout layoutProduct;
	private NetworkImageView imgProduct;
	private TextView tvProductName;
	private TextView tvProductPresentation;
	
	private boolean expandable;
	
	/**
	 * Listener to catch selectionChange
	 */
	private OnAttributeSelectedListener selectionListener;
	
	private boolean showProduct = false;
	private boolean showPrice = false;
	
	/**
	 * Change selection in the list of attribute options
	 * @param index Position of the new selection
	 */
	private void changeSelection(int index){
		// Leaves exactly one option selected when index is in range. An out-of-range index clears
		// every selection.
		for(int i=0; i<attribute.getOptions().size(); i++){
			attribute.getOptions().get(i).setSelected(i==index);
		}
	}

	/**
	 * Create an instance of the fragment that shows the product
	 * @param product Attribute will be related
	 * @param attribute Attribute that the fragment will show
	 * @param tag To identify the choice in the listener
	 * @param expandable Active the possibility to change quantity
	 * @param showPrice Show the product price instead of its presentation
	 * @return AttributeFragment ready to use
	 */
	public static AttributeSelectionFragment newInstance(SimpleProduct product, Attribute attribute, String tag, boolean expandable, boolean showPrice) {
		// Passing a product turns on the product header in onCreateView.
		AttributeSelectionFragment fragment = new AttributeSelectionFragment();
		Bundle args = new Bundle();
		args.putSerializable("product", product);
		args.putSerializable("attribute", attribute);
		args.putString("tag", tag);
		args.putBoolean("expandable", expandable);
		args.putBoolean("showPrice", showPrice);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Create an instance of the fragment, this invoke the LetMeKnow and doesn't shows the product
	 * @param attribute Attribute that the fragment will show
	 * @param tag To identify the choice in the listener
	 * @param expandable Active the possibility to change quantity
	 * @return AttributeFragment ready to use
	 */
	public static AttributeSelectionFragment newInstance(Attribute attribute, String tag, boolean expandable) {
		// With no "product" or "showPrice" arguments, the header stays hidden and showPrice stays
		// false.
		AttributeSelectionFragment fragment = new AttributeSelectionFragment();
		Bundle args = new Bundle();
		args.putSerializable("attribute", attribute);
		args.putString("tag", tag);
		args.putBoolean("expandable", expandable);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Set the alert registered in the attribute option
	 * @param id
	 */
	private void setAlertRegistered(String id){
		// The id is matched with String.matches, so it is treated as a regular expression against
		// the whole option id. Only the first matching option is updated.
		final ArrayList<AttributeOption> attributes =attribute.getOptions();
		for(int i=0; i<attributes.size(); i++){
			if(attributes.get(i).getId().matches(id)){
				attributes.get(i).setAlertRegistered(true);
				adapter.notifyDataSetChanged();
				return;
			}
		}
	}
	
	/**
	 * Show LetMeKnow dialog
	 */
	private void showLetMeKnowDialog(String reposition, String attributeId){
		final FragmentManager fm = getActivity().getSupportFragmentManager();
		final LetMeKnowDialog dialog = LetMeKnowDialog.newInstance(attributeId, false);
		// The target fragment lets the dialog report its outcome back through onAlertResult.
		dialog.setTargetFragment(this, 0);
		dialog.show(fm, "fragment_LetMeKnow");
	}
	
	/**
	 * Show information of product and options
	 */
	private void showProductAttribute(){
		if(showProduct){
			layoutProduct.setVisibility(View.VISIBLE);
			imgProduct.setImageUrl(product.getImage(), VolleySingleton.getInstance(context).getImageLoader());
			imgProduct.setDefaultImageResId(R.drawable.loading_img);
			imgProduct.setErrorImageResId(R.drawable.loading_img_error);
			tvProductName.setText(Capitalize.capitalize(product.getName()));
			
			if(showPrice){
				tvProductPresentation.setTextColor(getResources().getColor(R.color.Pink1));
				// A null or empty price is shown as "0€".
				if(product.getPrice()!=null && !product.getPrice().matches("")){
					tvProductPresentation.setText(product.getPrice());
				} else {
					tvProductPresentation.setText("0€");
				}			
			} else {
				if(product.getPresentation()!=null && !product.getPresentation().matches("")){
					tvProductPresentation.setText(product.getPresentation());
				} else {
					tvProductPresentation.setVisibility(View.GONE);
				}
			}
		} else {
			layoutProduct.setVisibility(View.GONE);
		}
		// The adapter works on the same list instance as the attribute. Quantity and selection
		// changes therefore write straight into the attribute's options.
		adapter = new AttributeSelectionAdapter(context, 0, attribute.getOptions(), expandable, new AttributeSelectionAdapter.OnQuantityChangeListener(){

			@Override
			public void onQuantityChange(int position, int quantity) {
				attribute.getOptions().get(position).setQuantity(quantity);
			}});
		lvAttributeOptions.setAdapter(adapter);
		
		lvAttributeOptions.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				final AttributeOption attributeOption = attribute.getOptions().get(position);
				if(attributeOption.isAvailable()){
					// Clicking the option that is already selected does nothing and does not
					// notify the listener.
					if(!attributeOption.isSelected()){
						changeSelection(position);
						adapter.notifyDataSetChanged();
						if(selectionListener!=null){
							selectionListener.onAttributeSelected(attributeOption, tag);
						}
					}
					
				} else {
					// Unavailable options open the alert dialog instead of changing the selection.
					// Rows disabled by the adapter receive no clicks.
					showLetMeKnowDialog(attributeOption.getReposition(), attributeOption.getId());
				}
	
			}});	
		
	}
	
	@Override
	public void onAlertResult(boolean success, String msg, String upc) {
		if(success){
			setAlertRegistered(upc);
		} else {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener is optional. A host that does not implement it leaves selectionListener
		// null, and selections are not reported.
		try {
			selectionListener=(OnAttributeSelectedListener) activity;
		} catch (ClassCastException e) {
			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
	
		final View view = inflater.inflate(R.layout.fragment_attribute_selection, container, false);
		
		//Set Components
		context = getActivity();
		layoutProduct = (LinearLayout) view.findViewById(R.id.layout_att_product);
		imgProduct = (NetworkImageView) view.findViewById(R.id.img_att_simple_product_image);
		tvProductName = (TextView) view.findViewById(R.id.tv_att_simple_product_name);
		tvProductName.setTypeface(FontCache.get("opensans_semibold.ttf", context), Typeface.NORMAL);
		tvProductPresentation = (TextView) view.findViewById(R.id.tv_att_simple_product_presentation);
		tvProductPresentation.setTypeface(FontCache.get("opensans_semibold.ttf", context), Typeface.NORMAL);
		lvAttributeOptions = (ListView) view.findViewById(R.id.lv_att_options);
		
		// Arguments are read only while attribute is still null. When the view is recreated, the
		// fields already held are reused. Both "attribute" and "tag" are required; without them
		// nothing is bound and adapter stays null.
		if(attribute==null){
			final Bundle arguments = getArguments();
			if(arguments != null && arguments.containsKey("attribute") && arguments.containsKey("tag")){
				if(arguments.containsKey("product")){
					showProduct=true;
					product = (SimpleProduct) arguments.getSerializable("product");
				}
				if(arguments.containsKey("expandable")){
					expandable = arguments.getBoolean("expandable");
				}
				if(arguments.containsKey("showPrice")){
					showPrice = arguments.getBoolean("showPrice");
				}
				attribute = (Attribute) arguments.getSerializable("attribute");
				tag = arguments.getString("tag");
				showProductAttribute();
			}
		} else {
			showProductAttribute();
		}
		
		return view;
	} 
	
	/**
	 * Interface to catch the selection of the attribute
	 *
	 */
	public interface OnAttributeSelectedListener{
		/**
		 * Catch the selected attribute option
		 * @param option Selected option
		 * @param tag Identify the instance of the fragment
		 */
		public void onAttributeSelected(AttributeOption option, String tag);
	}
}
