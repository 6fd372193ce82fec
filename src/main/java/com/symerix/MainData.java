/*
 * Parses a JSON object into a serializable holder of home-screen content: a list of slide items,
 * two capped product lists and a set of social profile strings. The static generateMainData is the
 * way to get an instance from outside, since the constructor is private. It reads each section on
 * its own, hands each slider entry to SlideItem.generateSlideItem and each product to
 * SimpleProduct.generateSimpleProduct, and stores the results through package-private setters.
 * Public getters then return the fields as they were stored.
 */
package com.symerix;

import com.symerix.catalog.products.SimpleProduct;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainData implements Serializable {
	private static final long serialVersionUID = -6308164896659263606L;

	/**
	 * Missing or wrongly typed sections are skipped rather than raising errors, because every
	 * lookup uses an opt method, which returns null instead of throwing. As a result, sliders is
	 * always set, possibly to an empty list. The campaignProducts and newProducts fields stay null
	 * when their arrays are absent, and a profile field stays null when its network object is
	 * absent.
	 */
	public static MainData generateMainData(JSONObject mainDataObject) {
		MainData mainData = new MainData();
		
		ArrayList<SlideItem> sliders = new ArrayList<SlideItem>();
		JSONArray slidersArray = mainDataObject.optJSONArray("sliders");
		JSONObject sliderAux;
		
		// The null check sits in the loop condition, so a missing sliders array still produces an
		// empty list rather than null. Entries that are not JSON objects are skipped.
		for (int i = 0; slidersArray != null && i < slidersArray.length(); i++) {
			sliderAux = slidersArray.optJSONObject(i);
			if (sliderAux != null) {
				sliders.add(SlideItem.generateSlideItem(sliderAux));
			}
		}
		
		mainData.setSliders(sliders);
		
		ArrayList<SimpleProduct> campaignProducts = new ArrayList<SimpleProduct>();
		JSONArray campaignProductsArray = mainDataObject.optJSONArray("list_campaign_products");
		
		if (campaignProductsArray != null) {
			JSONObject productAux;
			
			for (int i = 0; i < campaignProductsArray.length(); i++) {
				productAux = campaignProductsArray.optJSONObject(i);
				if (productAux != null) {
					campaignProducts.add(SimpleProduct.generateSimpleProduct(productAux));
				}
				
				// The cap is checked after each index, and skipped entries do not count toward it.
				// An array of ten objects yields six products. An array with a non-object at index
				// 2 still gathers six, taken from indexes 0, 1 and 3 through 6.
				if (campaignProducts.size() == MainData.maxNumOfProducts) break;
			}
			
			mainData.setCampaignProducts(campaignProducts);
		}
		
		ArrayList<SimpleProduct> newProducts = new ArrayList<SimpleProduct>();
		JSONArray newProductsArray = mainDataObject.optJSONArray("list_new_products");
		
		if (newProductsArray != null) {
			JSONObject productAux;
			
			for (int i = 0; i < newProductsArray.length(); i++) {
				productAux = newProductsArray.optJSONObject(i);
				if (productAux != null) {
					newProducts.add(SimpleProduct.generateSimpleProduct(productAux));
				}
				
				// This uses the same cap and the same skip rule as the campaign list.
				if (newProducts.size() == MainData.maxNumOfProducts) break;
			}
			
			mainData.setNewProducts(newProducts);
		}
		
		// Each network is read only when its nested object is present. Inside that object,
		// optString gives an empty string, not null, for a missing profile or id key.
		JSONObject socialNetworks = mainDataObject.optJSONObject("social_networks");
		if (socialNetworks != null) {
			JSONObject facebook = socialNetworks.optJSONObject("facebook");
			if (facebook != null) {
				mainData.setFacebookProfile(facebook.optString("profile"));
				mainData.setFacebookId(facebook.optString("id"));
			}
			
			JSONObject twitter = socialNetworks.optJSONObject("twitter");
			if (twitter != null) {
				mainData.setTwitterProfile(twitter.optString("profile"));
			}
			
			JSONObject gplus = socialNetworks.optJSONObject("gplus");
			if (gplus != null) {
				mainData.setGplusProfile(gplus.optString("profile"));
			}
			
			JSONObject instagram = socialNetworks.optJSONObject("instagram");
			if (instagram != null) {
				mainData.setInstagramProfile(instagram.optString("profile"));
			}
			
			JSONObject pinterest = socialNetworks.optJSONObject("pinterest");
			if (pinterest != null) {
				mainData.setPinterestProfile(pinterest.optString("profile"));
			}
			
			JSONObject linkedin = socialNetworks.optJSONObject("linkedin");
			if (linkedin != null) {
				mainData.setLinkedinProfile(linkedin.optString("profile"));
			}
		}
		
		return mainData;
	}
	
	
	/**
	 * Private, so instances come from generateMainData.
	 */
	private MainData() {
	}
	
	
	private ArrayList<SlideItem> sliders;
	private ArrayList<SimpleProduct> campaignProducts;
	private ArrayList<SimpleProduct> newProducts;
	private String facebookProfile;
	private String facebookId;
	private String twitterProfile;
	private String gplusProfile;
	private String instagramProfile;
	private String pinterestProfile;
	private String linkedinProfile;
	
	/**
	 * Upper bound on the number of products kept in each list, applied to both the campaign list
	 * and the new list.
	 */
	private static final int maxNumOfProducts = 6;
	
	
	void setCampaignProducts(ArrayList<SimpleProduct> campaignProducts) {
		this.campaignProducts = campaignProducts;
	}
	void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}
	void setFacebookProfile(String facebookProfile) {
		this.facebookProfile = facebookProfile;
	}
	void setGplusProfile(String gplusProfile) {
		this.gplusProfile = gplusProfile;
	}
	void setInstagramProfile(String instagramProfile) {
		this.instagramProfile = instagramProfile;
	}
	void setLinkedinProfile(String linkedinProfile) {
		this.linkedinProfile = linkedinProfile;
	}
	void setNewProducts(ArrayList<SimpleProduct> newProducts) {
		this.newProducts = newProducts;
	}
	void setPinterestProfile(String pinterestProfile) {
		this.pinterestProfile = pinterestProfile;
	}
	void setSliders(ArrayList<SlideItem> sliders) {
		this.sliders = sliders;
	}
	void setTwitterProfile(String twitterProfile) {
		this.twitterProfile = twitterProfile;
	}


	public ArrayList<SimpleProduct> getCampaignProducts() {
		return campaignProducts;
	}
	public String getFacebookId() {
		return facebookId;
	}
	public String getFacebookProfile() {
		return facebookProfile;
	}
	public String getGplusProfile() {
		return gplusProfile;
	}
	public String getInstagramProfile() {
		return instagramProfile;
	}
	public String getLinkedinProfile() {
		return linkedinProfile;
	}
	public ArrayList<SimpleProduct> getNewProducts() {
		return newProducts;
	}
	public String getPinterestProfile() {
		return pinterestProfile;
	}
	public ArrayList<SlideItem> getSliders() {
		return sliders;
	}
	public String getTwitterProfile() {
		return twitterProfile;
	}
}
