/*
 * Holds one option of a product attribute with its batch, expiry, availability, alert and delivery
 * data, built from a JSON entry by generateAttributeOption. Its delivery text is looked up in a
 * separate JSON object keyed by the option id. Selection and quantity are the mutable state: the
 * factory sets the initial selection, and callers later change selected and quantity through the
 * public setters.
 */
package com.symerix.catalog.products.product.attributes;

import java.io.Serializable;

import org.json.JSONObject;

public class AttributeOption implements Serializable{
 
	
	private static final long serialVersionUID = -144298116239715977L;

	private String name;
    private String id;
    private String upc;
    
    private String batch;
    private String expiry;
    
    private String batchOutlet;
    private String expiryOutlet;

    private boolean available;
    private boolean alertRegistered;
    private String reposition;
	private boolean outlet;
	private boolean hasCampaign;
	
	private boolean selected;
	private int quantity;
	private String delivery;
	
	
	private AttributeOption() {}
	
	/**
	 * With a null attribute every field keeps its default: selected is false, quantity is 0 and
	 * strings are null. Otherwise quantity starts at 1, and text fields read through optString
	 * become "" when their key is missing.
	 */
	public static AttributeOption generateAttributeOption(JSONObject attribute, JSONObject depositPost, String selectedAttribute) {
		final AttributeOption mAttributeOption = new AttributeOption();
		if(attribute!=null){
			mAttributeOption.setSelected(false);
			mAttributeOption.setQuantity(1);
			mAttributeOption.setName(attribute.optString("attribute"));
			mAttributeOption.setId(attribute.optString("aid"));
			mAttributeOption.setUpc(attribute.optString("upc"));
			// optBoolean yields false when the key is missing.
			mAttributeOption.setAvailable(attribute.optBoolean("available"));
			mAttributeOption.setAlertRegistered(attribute.optBoolean("alert_registered"));
			
			mAttributeOption.setBatch(attribute.optString("batch"));
			mAttributeOption.setExpiry(attribute.optString("expiry"));
			
			mAttributeOption.setBatchOutlet(attribute.optString("batch_outlet"));
			mAttributeOption.setExpiryOutlet(attribute.optString("expiry_outlet"));
			
			mAttributeOption.setReposition(attribute.optString("eta"));
			
			mAttributeOption.setOutlet(attribute.optBoolean("is_outlet"));
			// Only the presence of "campaign" counts; its value is never read.
			mAttributeOption.setHasCampaign(attribute.has("campaign"));
			// A non-null selectedAttribute overrides "is_default": the option is selected only
			// when its UPC matches ignoring case. For example, "AB12" selects an option with upc
			// "ab12", and options with other UPCs stay unselected.
			if(selectedAttribute==null){
				// Without a requested selection, "is_default" decides, and a missing key leaves
				// the option unselected.
				if(attribute.has("is_default")){
					mAttributeOption.setSelected(attribute.optBoolean("is_default"));
				} else {
					mAttributeOption.setSelected(false);
				}
			} else {
				mAttributeOption.setSelected(selectedAttribute.equalsIgnoreCase(mAttributeOption.getUpc()));
			}
		}
		// Delivery text is empty without depositPost or without an entry for this option's id.
		// Otherwise it comes from the depositPost
		// entry keyed by this option's id. It prefers "regular" and falls back to "outlet" when
		// "regular" is missing or empty.
		if(depositPost==null || depositPost.optJSONObject(mAttributeOption.getId())==null){
			mAttributeOption.setDelivery("");
		} else {
			final JSONObject attrId = depositPost.optJSONObject(mAttributeOption.getId());
			mAttributeOption.setDelivery(attrId.optString("regular", ""));
			if(mAttributeOption.getDelivery().isEmpty()){
				mAttributeOption.setDelivery(attrId.optString("outlet", ""));
			}
		}
		
		return mAttributeOption;
	}
	
	void setBatchOutlet(String batchOutlet) {
		this.batchOutlet = batchOutlet;
	}


	void setExpiryOutlet(String expiryOutlet) {
		this.expiryOutlet = expiryOutlet;
	}


	void setHasCampaign(boolean hasCampaign) {
		this.hasCampaign = hasCampaign;
	}


	void setId(String id) {
		this.id = id;
	}


	void setName(String name) {
		this.name = name;
	}


	void setOutlet(boolean outlet) {
		this.outlet = outlet;
	}


	void setReposition(String reposition) {
		this.reposition = reposition;
	}


	public String getBatch() {
		return batch;
	}


	public String getBatchOutlet() {
		return batchOutlet;
	}


	public String getDelivery() {
		return delivery;
	}


	public String getExpiry() {
		return expiry;
	}


	public String getExpiryOutlet() {
		return expiryOutlet;
	}


	public String getId() {
		return id;
	}


	public String getName() {
		return name;
	}


	public int getQuantity() {
		return quantity;
	}


	public String getReposition() {
		return reposition;
	}

	public String getUpc() {
		return upc;
	}
	
	void setUpc(String upc) {
		this.upc = upc;
	}

	public boolean isAlertRegistered() {
		return alertRegistered;
	}


	public boolean isAvailable() {
		return available;
	}


	public boolean isHasCampaign() {
		return hasCampaign;
	}


	public boolean isOutlet() {
		return outlet;
	}


	public boolean isSelected() {
		return selected;
	}


	public void setAlertRegistered(boolean alertRegistered) {
		this.alertRegistered = alertRegistered;
	}


	public void setAvailable(boolean available) {
		this.available = available;
	}


	public void setBatch(String batch) {
		this.batch = batch;
	}


	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}


	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}


	/**
	 * AttributeSelectionFragment sets this from the quantity selector of the row at the same list
	 * position.
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}


	/**
	 * changeSelection in AttributeSelectionFragment calls this on every option, setting true only
	 * at the tapped index.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Builds an option from the source option's name, id, batch and expiry pairs, availability,
	 * outlet flag, selection, quantity and delivery; option must be non-null.
	 */
	public AttributeOption(AttributeOption option) {
		this.name = option.getName();
	    this.id = option.getId();
	    
	    this.batch = option.getBatch();
	    this.expiry = option.getExpiry();
	    
	    this.batchOutlet = option.getBatchOutlet();
	    this.expiryOutlet = option.getExpiryOutlet();

	    this.available = option.isAvailable();
		this.outlet = option.isOutlet();
		
		this.selected = option.isSelected();
		this.quantity = option.getQuantity();
		this.delivery = option.getDelivery();
		
	}
}
