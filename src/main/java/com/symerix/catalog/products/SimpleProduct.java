/*
 * Turns one product record held in a JSON object into a holder of display strings: id, name,
 * images, presentation, manufacturer, review value, category, prices and link. The static factory
 * is the only path from JSON. It reads each key with optString, replaces spaces with %20 in the
 * image and link values, and falls back to a second key for the review value and the manufacturer
 * name. The setters are package-private, so code outside this package can only read the fields. A
 * second constructor builds a repriced copy, and the copy's old price is the source's current
 * price.
 */
package com.symerix.catalog.products;

import com.symerix.utils.words.Capitalize;

import java.io.Serializable;

import org.json.JSONObject;

public class SimpleProduct implements Serializable{
	
	private static final long serialVersionUID = 2527269464910731139L;
	
	private String id;
	private String name;
	private String image;
	private String presentation;
	private String manufacturerImage;
	private String manufacturerName;
	private String reviewValue;
	private String campaignImage;
	private String campaignImageLarge;
	private String category;
	private String price;
	private String priceOld;
	private String url;
	
	
	/**
	 * Kept private so that a product is built only through generateSimpleProduct or the copy
	 * constructor.
	 */
	private SimpleProduct() {
	}
	
	/**
	 * Fills a new product one field at a time; later steps read back fields set earlier, so the
	 * review normalisation must come after both review keys have been tried. optString returns an
	 * empty string for a missing key, so absent fields end up as "" rather than null.
	 */
	public static SimpleProduct generateSimpleProduct(JSONObject productAllAtributes){
		SimpleProduct product = new SimpleProduct();
		product.setId(productAllAtributes.optString("product_id"));
		
		product.setName(Capitalize.capitalize(productAllAtributes.optString("product_name")));
		
		// Spaces are replaced so the value can be used as an image URL, for example "a b.png"
		// becomes "a%20b.png"; the same replacement is applied to the manufacturer image, both
		// campaign images and the product URL.
		String imgProduct = productAllAtributes.optString("product_image");
		if(imgProduct != null)
			product.setImage(imgProduct.replaceAll(" ", "%20"));
		
		product.setPresentation(productAllAtributes.optString("product_presentation"));
		
		String imgManufacturer = productAllAtributes.optString("manufacturer_image");
		if(imgManufacturer != null)
			product.setManufacturerImage(imgManufacturer.replaceAll(" ", "%20"));

		// matches needs the whole string to match, so only a value of exactly "zzz" is skipped,
		// and campaignImage then stays null.
		String cmp_img_list = productAllAtributes.optString("cmp_img_list");
		if(cmp_img_list != null && !cmp_img_list.matches("zzz"))
			product.setCampaignImage(cmp_img_list.replaceAll(" ", "%20"));
		
		String cmp_img_grid = productAllAtributes.optString("cmp_img_grid");
		if(cmp_img_grid != null)
			product.setCampaignImageLarge(cmp_img_grid.replaceAll(" ", "%20"));
		
		String product_url = productAllAtributes.optString("product_url");
		if(product_url != null)
			product.setUrl(product_url.replaceAll(" ", "%20"));
		
		// The value from review_mean is kept when it is non-empty; otherwise product_mean_reviews
		// is used, which may itself be empty.
		product.setReviewValue(productAllAtributes.optString("review_mean"));
		// fall back to the alternative review key
		if(product.getReviewValue() == null || product.getReviewValue().matches(""))
			product.setReviewValue(productAllAtributes.optString("product_mean_reviews"));
		
		// Shortens the top score so it displays without a decimal, for example "10.0" becomes
		// "10"; other values such as "8.5" are left unchanged.
		if(product.getReviewValue().matches("10.0"))
			product.setReviewValue("10");
		
		// Same fallback as the review: manufacturer_name first, then product_manufacturer when the
		// first is empty.
		product.setManufacturerName(productAllAtributes.optString("manufacturer_name"));
		
		// fall back to the alternative manufacturer key
		if(product.getManufacturerName() == null || product.getManufacturerName().matches(""))
			product.setManufacturerName(productAllAtributes.optString("product_manufacturer"));
		
		product.setCategory(productAllAtributes.optString("product_category"));
		
		product.setPrice(productAllAtributes.optString("product_price"));
		
		product.setPriceOld(productAllAtributes.optString("product_old_price"));
		
		return product;
	}

	/**
	 * These setters are package-private, so only the factory and other classes in this package can
	 * write the fields.
	 */
	void setCampaignImage(String campaignImage) {
		this.campaignImage = campaignImage;
	}

	void setCampaignImageLarge(String campaignImageLarge) {
		this.campaignImageLarge = campaignImageLarge;
	}

	void setCategory(String category) {
		this.category = category;
	}

	void setId(String id) {
		this.id = id;
	}

	void setImage(String image) {
		this.image = image;
	}

	void setManufacturerImage(String manufacturerImage) {
		this.manufacturerImage = manufacturerImage;
	}

	void setManufacturerName(String manufacturerName) {
		this.manufacturerName = manufacturerName;
	}
	
	public String getCampaignImage() {
		return campaignImage;
	}

	public String getCampaignImageLarge() {
		return campaignImageLarge;
	}

	public String getCategory() {
		return category;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getManufacturerImage() {
		return manufacturerImage;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	public String getName() {
		return name;
	}

	public String getPresentation() {
		return presentation;
	}

	public String getPrice() {
		return price;
	}

	public String getPriceOld() {
		return priceOld;
	}

	public String getReviewValue() {
		return reviewValue;
	}

	public String getUrl() {
		return url;
	}

	void setName(String name) {
		this.name = name;
	}

	void setPresentation(String presentation) {
		this.presentation = presentation;
	}

	void setPrice(String price) {
		this.price = price;
	}
	void setPriceOld(String priceOld){
		this.priceOld = priceOld;
	}

	void setReviewValue(String reviewValue) {
		this.reviewValue = reviewValue;
	}

	void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Copies the identifying and display fields from an existing product and takes a new price.
	 * The source's price becomes priceOld, so the adapter shows the previous price struck through
	 * when it differs from the new one. Review value, campaign images and url are not copied and
	 * stay null.
	 */
	public SimpleProduct(SimpleProduct product, String price) {
		this.id = product.getId();
		this.name = product.getName();
		this.image = product.getImage();
		this.presentation = product.getPresentation();
		this.manufacturerImage = product.getManufacturerImage();
		this.manufacturerName = product.getManufacturerName();
		this.category = product.getCategory();
		this.priceOld = product.getPrice();
		this.price = price;
	}

}
