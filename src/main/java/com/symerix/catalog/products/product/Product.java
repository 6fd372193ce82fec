/*
 * Builds a product model from one JSON object returned by the catalog server and exposes it
 * through getters. The constructor is private, so every instance comes from generateProduct, which
 * reads each section in one pass: base data goes into a SimpleProduct, then come campaigns, icons,
 * display info, countdown, alerts, reviews and favourite state. Getters such as getId, getName and
 * getPrice delegate to that SimpleProduct. Any section missing from the JSON leaves its fields at
 * Java defaults (null, false or 0). hasPriceOld compares the old and current prices after
 * convertPrice normalises both strings.
 */
package com.symerix.catalog.products.product;

import com.symerix.catalog.products.SimpleProduct;
import com.symerix.utils.reviews.CriteriaReviewValue;
import com.symerix.utils.reviews.DataToReview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Product {

    // Atributes
    private SimpleProduct simpleProduct;

    private boolean isFreeDelivery;
    private boolean isAvailable;
    private String batch;
    private String expiry;
    /**
     * Null unless the "countdown" string parses with the yyyy-MM-dd-HH-mm-ss pattern.
     */
    private Date countDown;
    /**
     * Null when the JSON has no "product_alert" array, and empty when that array is empty.
     */
    private ArrayList<ProductAlert> alerts;
    private String productUrl;

    private String description, descriptionShort;

    private String campaignText;
    private String campaignIcon;
    private String campaignName;
    private String campaignCode;
    private boolean hasCampaign;
    /**
     * Set only when the campaign came from "att_campaigns"; hasCampaign is then also true.
     */
    private boolean hasAttCampaign;
    private String iconMinPrice;
    private String iconDeliveryHours;
    private String iconFreeShipping;

    private boolean hasGifts;
    private boolean hasAttributes;
    private boolean isNutritional;
    private boolean hasPnf;
    private String giftImage;
    private boolean hasAlert;

    /**
     * Holds the "eta" string from display_info, and is null when that string is exactly "---" or
     * display_info is absent.
     */
    private String reposition;

    private String title;

    private boolean isOutlet;
    /**
     * Filled only when is_outlet is true; otherwise stays null.
     */
    private String outletPrice;

    private boolean isPack;

    /**
     * Stays 0 when the JSON has no "reviews_mean_values" object.
     */
    private float meanReviewValue;

    private int numberReviews;
    private ArrayList<CriteriaReviewValue> meanReviews;
    private DataToReview dataToReview;

    private boolean favourite;


    /**
     * Private, so instances can only be created through generateProduct.
     */
    private Product() {
    }

    /**
     * Generates a new Product object from a JSON object.
     *
     * @param productJSON the JSON object which contains the product info
     */
    public static Product generateProduct(JSONObject productJSON) {
        Product newProduct = new Product();
        // Built first because the delegating getters and the DataToReview step further down read
        // this SimpleProduct.
        newProduct.setSimpleProduct(SimpleProduct.generateSimpleProduct(productJSON));

        // optString gives an empty string, not null, for a missing key, so these text fields are
        // never null after this call.
        newProduct.setTitle(productJSON.optString("product_title"));

        newProduct.setProductUrl(productJSON.optString("product_url"));

        newProduct.setDescription(productJSON.optString("product_description"));
        newProduct.setDescriptionShort(productJSON.optString("product_short_description"));
        newProduct.setNutritional(productJSON.optBoolean("is_nutritional"));
        newProduct.setHasPnf(productJSON.optBoolean("has_pnf"));
        newProduct.setFreeDelivery(productJSON.optBoolean("free_delivery"));

        newProduct.setOutlet(productJSON.optBoolean("is_outlet"));
        // The outlet price is read only for outlet products, so getOutletPrice returns null for
        // every other product.
        if(newProduct.isOutlet()) {
            newProduct.setOutletPrice(productJSON.optString("outlet_price"));
        }

        newProduct.setPack(productJSON.optBoolean("is_pack"));


        JSONObject cmpData;
        // Only the first element of the array is used. "campaigns" takes precedence, and
        // "att_campaigns" is consulted only when "campaigns" is absent or empty. For example, with
        // campaigns [] and one att_campaign, both hasCampaign and hasAttCampaign end up true.
        JSONArray campaigns = productJSON.optJSONArray("campaigns");
        if (campaigns != null && campaigns.length() > 0) {
            cmpData = campaigns.optJSONObject(0);
            newProduct.setHasCampaign(true);
            // hasCampaign is already true at this point, so if the first element is not an object
            // the flag stays set while all four campaign strings remain null.
            if (cmpData != null) {
                newProduct.setCampaignText(cmpData.optString("cmp_title"));
                newProduct.setCampaignIcon(cmpData.optString("cmp_image"));
                newProduct.setCampaignName(cmpData.optString("cmp_name"));
                newProduct.setCampaignCode(cmpData.optString("cmp_code"));
            }
        } else {
            campaigns = productJSON.optJSONArray("att_campaigns");
            if (campaigns != null && campaigns.length() > 0) {
                newProduct.setHasAttCampaign(true);
                cmpData = campaigns.optJSONObject(0);
                newProduct.setHasCampaign(true);
                if (cmpData != null) {
                    newProduct.setCampaignText(cmpData.optString("cmp_title"));
                    newProduct.setCampaignIcon(cmpData.optString("cmp_image"));
                    newProduct.setCampaignName(cmpData.optString("cmp_name"));
                    newProduct.setCampaignCode(cmpData.optString("cmp_code"));
                }
            }
        }

        JSONObject iconsData = productJSON.optJSONObject("icons");
        // Without an "icons" object the three icon strings stay null rather than empty.
        if (iconsData != null) {
            newProduct.setIconMinPrice(iconsData.optString("min_price"));
            newProduct.setIconDeliveryHours(iconsData.optString("shipping_24_hours"));
            newProduct.setIconFreeShipping(iconsData.optString("free_shipping"));
        }

        JSONObject displayInfoData = productJSON.optJSONObject("display_info");
        if (displayInfoData != null) {
            // isAvailable is read only from display_info, so a product with no display_info
            // reports not available.
            newProduct.setAvailable(displayInfoData.optBoolean("available"));
            newProduct.setBatch(displayInfoData.optString("batch"));
            newProduct.setExpiry(displayInfoData.optString("expiry"));
            newProduct.setReposition(displayInfoData.optString("eta"));
            // matches tests the whole string, so only a value of exactly "---" is cleared to null;
            // a value such as "--- 3" is kept.
            if (newProduct.getReposition() != null && newProduct.getReposition().matches("---")) {
                newProduct.setReposition(null);
            }
            newProduct.setHasAttributes(displayInfoData.optBoolean("has_attributes"));
            newProduct.setHasGifts(displayInfoData.optBoolean("has_gifts"));
            newProduct.setGiftImage(displayInfoData.optString("gift_image"));
        }

        String cdValues = productJSON.optString("countdown");
        // Both regex checks match whole strings, so parsing is skipped only for an empty value or
        // the literal text "null".
        if (cdValues != null && !cdValues.matches("") && !cdValues.matches("null")) {
            // "HH" is the 0–23 hour field. Parsing uses the device's
            // default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            try {
                // A value that does not fit the pattern throws here, and countDown then stays
                // null; the exception is only printed.
                Date cd = simpleDateFormat.parse(cdValues);
                newProduct.setCountDown(cd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JSONArray alertsJSON = productJSON.optJSONArray("product_alert");
        // hasAlert follows only whether the array is present, so an empty "product_alert" array
        // still sets it to true with an empty alerts list.
        if (alertsJSON != null) {
            newProduct.setHasAlert(true);
            ArrayList<ProductAlert> alerts = new ArrayList<>();
            for (int i = 0; i < alertsJSON.length(); ++i) {
                alerts.add(ProductAlert.generateProductAlert(alertsJSON.optJSONObject(i)));
            }
            newProduct.setAlerts(alerts);
        } else {
            newProduct.setHasAlert(false);
        }

        if (productJSON.has("reviews_mean_values") &&
                productJSON.optJSONObject("reviews_mean_values") != null) {
            JSONObject reviewsInfo = productJSON.optJSONObject("reviews_mean_values");
            if (reviewsInfo != null) {
                // product_mean and each criteria_value come as strings and are turned into floats,
                // so "4.5" gives 4.5f.
                newProduct.setMeanReviewValue(Float.parseFloat(reviewsInfo.optString
                        ("product_mean")));
                newProduct.setNumberReviews(reviewsInfo.optInt("reviews_count"));
                ArrayList<CriteriaReviewValue> criteriaReviews = new ArrayList<>();
                JSONArray criteriaMeans = reviewsInfo.optJSONArray("criteria_means");
                // Criteria are added in array order, each pairing its criteria_name with its
                // parsed criteria_value.
                for (int i = 0; i < criteriaMeans.length(); ++i) {
                    JSONObject criteria = criteriaMeans.optJSONObject(i);
                    criteriaReviews.add(new CriteriaReviewValue(criteria.optString("criteria_name"),
                            Float
                                    .parseFloat(criteria.optString("criteria_value"))));
                }
                newProduct.setMeanReviews(criteriaReviews);
            }
        }

        if (productJSON.has("customer_review_data") &&
                productJSON.optJSONObject("customer_review_data") != null) {
            JSONObject customerReviewData = productJSON.optJSONObject("customer_review_data");
            // DataToReview is given the SimpleProduct set at the start, so this step depends on
            // that earlier assignment.
            newProduct.setDataToReview(DataToReview.generateDataToReview(newProduct
                    .getSimpleProduct(), customerReviewData));
        }

        // favourite is set only when the key exists; otherwise it keeps its default of false.
        if (productJSON.has("is_favourite")) {
            newProduct.setFavourite(productJSON.optBoolean("is_favourite"));
        }

        return newProduct;
    }

    /* Strips every non-numeric character before parsing; 0 on failure */
    private Double convertPrice(String price) {
        try {
            // Every character except digits and dots is removed before parsing. For example,
            // "12,50 €" becomes "1250" and parses to 1250.0, and "1.234,56" becomes "1.23456". A
            // null price or a result like "1.2.3" throws, and the catch returns 0.
            return Double.parseDouble(price.replaceAll("[^\\d.]", ""));
        } catch (Exception e) {
            return (double) 0;
        }
    }

    void setOutlet(boolean outlet) {
        isOutlet = outlet;
    }

    void setOutletPrice(String outletPrice) {
        this.outletPrice = outletPrice;
    }

    void setPack(boolean pack) {
        isPack = pack;
    }

    // Auxiliar setters
    void setProductUrl(String url) { productUrl = url; }

    void setReposition(String reposition) {
        this.reposition = reposition;
    }

    void setSimpleProduct(SimpleProduct simpleProduct) {
        this.simpleProduct = simpleProduct;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setAlerts(ArrayList<ProductAlert> alerts) {
        this.alerts = alerts;
    }

    void setAvailable(boolean available) {
        isAvailable = available;
    }

    void setBatch(String batch) {
        this.batch = batch;
    }

    void setCampaignIcon(String campaignIcon) {
        this.campaignIcon = campaignIcon;
    }

    void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    void setCampaignText(String campaignText) {
        this.campaignText = campaignText;
    }

    void setCountDown(Date countDown) {
        this.countDown = countDown;
    }

    // Getters
    public ArrayList<ProductAlert> getAlerts() {
        return alerts;
    }

    public String getBatch() {
        return batch;
    }

    public String getCampaignCode() {
        return campaignCode;
    }

    public String getCampaignIcon() {
        return campaignIcon;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public String getCampaignText() {
        return campaignText;
    }

    public String getCategory() {
        return getSimpleProduct().getCategory();
    }

    public Date getCountDown() {
        return countDown;
    }

    public DataToReview getDataToReview() {
        return dataToReview;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionShort() {
        return descriptionShort;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public String getIconDeliveryHours() {
        return iconDeliveryHours;
    }

    public String getIconFreeShipping() {
        return iconFreeShipping;
    }

    public String getIconMinPrice() {
        return iconMinPrice;
    }

    public String getId() {
        return getSimpleProduct().getId();
    }

    public String getImage() {
        return getSimpleProduct().getImage();
    }

    public String getManufacturerImage() {
        return getSimpleProduct().getManufacturerImage();
    }

    public String getManufacturerName() {
        return getSimpleProduct().getManufacturerName();
    }

    public float getMeanReviewValue() {
        return meanReviewValue;
    }

    public ArrayList<CriteriaReviewValue> getMeanReviews() {
        return meanReviews;
    }

    public String getName() {
        return getSimpleProduct().getName();
    }

    public int getNumberReviews() {
        return numberReviews;
    }

    public String getOutletPrice() {
        return outletPrice;
    }

    public String getPresentation() {
        return getSimpleProduct().getPresentation();
    }

    public String getPrice() {
        return getSimpleProduct().getPrice();
    }

    public String getPriceOld() {
        return getSimpleProduct().getPriceOld();
    }

    public String getProductUrl() {
        return productUrl;
    }

    public String getReposition() {
        return reposition;
    }

    public SimpleProduct getSimpleProduct() {
        return simpleProduct;
    }

    public String getTitle() {
        return title;
    }

    void setDataToReview(DataToReview dataToReview) {
        this.dataToReview = dataToReview;
    }

    public Boolean hasPriceOld() {
        // Both prices go through convertPrice, so this is true only when the old price parses to a
        // larger number. For example, "19.99" against "14.99" is true; a missing or unparseable
        // old price counts as 0 and gives false.
        return convertPrice(getPriceOld()) > convertPrice(getPrice());
    }

    void setDescription(String description) {
        this.description = description;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public boolean isFreeDelivery() {
        return isFreeDelivery;
    }

    public boolean isHasAlert() {
        return hasAlert;
    }

    public boolean isHasAttCampaign() {
        return hasAttCampaign;
    }

    public boolean isHasAttributes() {
        return hasAttributes;
    }

    public boolean isHasCampaign() {
        return hasCampaign;
    }

    public boolean isHasGifts() {
        return hasGifts;
    }

    public boolean isHasPnf() {
        return hasPnf;
    }

    public boolean isNutritional() {
        return isNutritional;
    }

    public boolean isOutlet() {
        return isOutlet;
    }

    public boolean isPack() {
        return isPack;
    }

    void setDescriptionShort(String descriptionShort) {
        this.descriptionShort = descriptionShort;
    }

    void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    void setFreeDelivery(boolean freeDelivery) {
        isFreeDelivery = freeDelivery;
    }

    void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    void setHasAlert(boolean hasAlert) {
        this.hasAlert = hasAlert;
    }

    void setHasAttCampaign(boolean hasAttCampaign) {
        this.hasAttCampaign = hasAttCampaign;
    }

    void setHasAttributes(boolean hasAttributes) {
        this.hasAttributes = hasAttributes;
    }

    void setHasCampaign(boolean hasCampaign) {
        this.hasCampaign = hasCampaign;
    }

    void setHasGifts(boolean hasGifts) {
        this.hasGifts = hasGifts;
    }

    void setHasPnf(boolean hasPnf) {
        this.hasPnf = hasPnf;
    }

    public void setCampaignCode(String campaignCode) {
        this.campaignCode = campaignCode;
    }

    /**
     * Public, unlike most setters here, so code outside this package can change the favourite
     * state after parsing.
     */
    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    void setIconDeliveryHours(String iconDeliveryHours) {
        this.iconDeliveryHours = iconDeliveryHours;
    }

    void setIconFreeShipping(String iconFreeShipping) {
        this.iconFreeShipping = iconFreeShipping;
    }

    void setIconMinPrice(String iconMinPrice) {
        this.iconMinPrice = iconMinPrice;
    }

    void setMeanReviewValue(float meanReviewValue) {
        this.meanReviewValue = meanReviewValue;
    }

    void setMeanReviews(ArrayList<CriteriaReviewValue> meanReviews) {
        this.meanReviews = meanReviews;
    }

    void setNumberReviews(int numberReviews) {
        this.numberReviews = numberReviews;
    }

    void setNutritional(boolean nutritional) {
        isNutritional = nutritional;
    }
}
