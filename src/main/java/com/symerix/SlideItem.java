/*
 * Turns one JSON slider entry into a serializable slide holding a type code, a type name, an image
 * URL and a payload, through the static generateSlideItem. After reading the fields, it demotes
 * product, manufacturer and category slides that lack a usable payload to TYPE_NONE, so their code
 * no longer names any of those kinds.
 */
package com.symerix;

import java.io.Serializable;

import org.json.JSONObject;

public class SlideItem implements Serializable {

	public static SlideItem generateSlideItem(JSONObject slideItemObject) {
		SlideItem slideItem = new SlideItem();
		
		// optInt gives 0 for a missing or non-numeric type_code, which equals TYPE_NONE.
		slideItem.setTypeCode(slideItemObject.optInt("type_code"));
		slideItem.setTypeName(slideItemObject.optString("type_name"));
		slideItem.setImageUrl(slideItemObject.optString("image_url"));
		slideItem.setPayload(slideItemObject.optString("payload"));
		
		// Slides that point at a product, manufacturer or category need a payload
		if ((slideItem.getPayload() == null || slideItem.getPayload().matches("") || slideItem.getPayload().matches("null"))
				&& (slideItem.getTypeCode() == SlideItem.TYPE_PRODUCT
				|| slideItem.getTypeCode() == SlideItem.TYPE_MANUFACTURER
				|| slideItem.getTypeCode() == SlideItem.TYPE_CATEGORY)) {
			// For example, type_code 2 with an empty payload becomes 0, while a TYPE_CAMPAIGN
			// slide keeps code 4 even with an empty payload. A payload of the literal text null
			// counts as missing too.
			slideItem.setTypeCode(TYPE_NONE);
		}
		
		return slideItem;
	}

	private SlideItem() {
		
	}
	

	void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	void setPayload(String payload) {
		this.payload = payload;
	}
	void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}
	void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	

	public String getImageUrl() {
		return imageUrl;
	}
	public String getPayload() {
		return payload;
	}
	public int getTypeCode() {
		return typeCode;
	}
	public String getTypeName() {
		return typeName;
	}


	private String imageUrl;
	private String payload;
	private int typeCode;
	private String typeName;
	
	
	/**
	 * Private, so outside code sees a demoted slide only as a code outside the public constants.
	 */
	private static final int TYPE_NONE = 0;
	public static final int TYPE_PRODUCT = 1;
	public static final int TYPE_MANUFACTURER = 2;
	public static final int TYPE_CATEGORY = 3;
	public static final int TYPE_CAMPAIGN = 4;


	private static final long serialVersionUID = 4091722864564672056L;
}
