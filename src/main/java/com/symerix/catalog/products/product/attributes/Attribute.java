/*
 * Builds a product attribute and its list of options from a product JSON object through
 * generateAttribute. That method creates each option with AttributeOption.generateAttributeOption
 * and orders available options before unavailable ones. Callers then read the chosen option
 * through getSelection or getDefaultSelection, which both scan the same list for the first option
 * flagged selected.
 */
package com.symerix.catalog.products.product.attributes;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Attribute implements Serializable{

	private static final long serialVersionUID = -549087694076619430L;

	private String productId;
	
	private String attributeName;
	private ArrayList<AttributeOption> options;

	/**
	 * productJson must be non-null. A missing "attribute_list" array yields an empty options list,
	 * and a missing "product_id" gives an empty id because optString returns "".
	 */
	public static Attribute generateAttribute(JSONObject productJson, String attributeName, JSONObject delivery,  String selectedAttribute) {
		final Attribute mAttribute = new Attribute();
		mAttribute.setProductId(productJson.optString("product_id"));
		mAttribute.setAttributeName(attributeName);
		final JSONArray attributes = productJson.optJSONArray("attribute_list");
		final ArrayList<AttributeOption> options = new ArrayList<AttributeOption>();
		if(attributes!=null){
			for(int i=0; i<attributes.length(); i++){
				final AttributeOption option = AttributeOption.generateAttributeOption(attributes.optJSONObject(i), delivery, selectedAttribute);
				if(option.isAvailable()){
					// Inserting at index 0 puts available options first in reverse JSON order,
					// while unavailable ones keep their order at the end: for [A available, B not,
					// C available] the list goes [A], then [A, B], then [C, A, B].
					options.add(0, option);
				} else {
					options.add(option);
				}
			}
		}
		mAttribute.setOptions(options);
		return mAttribute;
	}
	
	
	private Attribute(){}
	
	public Attribute(String productId, String attributeName){
		this.productId = productId;
		this.attributeName = attributeName;
		options = new ArrayList<AttributeOption>(); 
	}

	public String getAttributeName() {
		return attributeName;
	}
	
	void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	/**
	 * Returns null when the list is empty or no option is selected.
	 */
	public AttributeOption getDefaultSelection(){
		for(int i=0; i<getOptions().size(); i++){
			if(getOptions().get(i).isSelected()){
				return getOptions().get(i);
			}
		}
		return null;
	}
	public ArrayList<AttributeOption> getOptions() {
		return options;
	}


	void setOptions(ArrayList<AttributeOption> options) {
		this.options = options;
	}


	public String getProductId() {
		return productId;
	}


	void setProductId(String productId) {
		this.productId = productId;
	}
	
	public AttributeOption getSelection(){
		for(int i=0; i<getOptions().size(); i++){
			if(getOptions().get(i).isSelected()){
				return getOptions().get(i);
			}
		}
		return null;
	}
	
}
