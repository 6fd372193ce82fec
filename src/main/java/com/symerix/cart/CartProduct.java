/*
 * Holds one cart line parsed from a JSON object, including price text, discount and rebate
 * percentages, pack and gift flags, and campaign display options. The public factory parses
 * through the private one and then marks whether the item is a gift child. For packs, the Children
 * array is parsed recursively into nested CartProduct objects. Missing keys fall back to the
 * defaults of JSONObject's opt methods: empty strings, false and zero. Setters are package-private
 * apart from currency, gift points and product id, so the other fields are set only by the factory
 * or by code in this package.
 */
package com.symerix.cart;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartProduct implements Serializable {

    private String id;
    private String image;
    private String description;
    private String name;
    private String price;
    private String quantity;
    private String discountText;
    private float discount;
    private String rebateText;
    private String rebateImage;
    private float rebate;
    private boolean isOutlet = false;
    private boolean isPack = false;
    private boolean isGift = false;
    private boolean isGiftChild = false;
    private boolean hasGifts = false;
    private ArrayList<CartProduct> children;
    private String productId;
    private String currency;
    private boolean showChildrenDiscount;

    private String campaignImage;
    private boolean showParentCampaign;
    private boolean showChildrenCampaign;

    private int giftPoints;

    /**
     * Truncates toward zero rather than rounding, so 15.7 becomes "15" and -2.9 becomes "-2".
     */
    private static String formatFloat(float val) {
        return String.format("%d", (int) val);
    }

    private CartProduct() {
    }

    public static CartProduct generateCartProduct(JSONObject jObj, boolean isChild) {
        // Children parsed for packs go through the private factory, so their gift-child flag stays
        // false unless it is set afterwards.
        CartProduct cp = generateCartProduct(jObj);
        cp.setGiftChild(isChild);
        return cp;
    }

    private static CartProduct generateCartProduct(JSONObject jObj) {
        CartProduct cp = new CartProduct();
        cp.setId(jObj.optString("item_id"));
        try {
            cp.setProductId(jObj.optString("product_attribute_id"));
        } catch (Exception e) {
            cp.setProductId("0");
        }
        cp.setName(jObj.optString("product"));
        cp.setDescription(jObj.optString("description"));
        cp.setImage(jObj.optString("image"));
        cp.setQuantity(jObj.optString("units"));
        try {
            // The price is parsed and reformatted to two decimals, so "12.5" gives "12.50".
            // String.format uses the default locale, so a comma decimal separator such as "12,50"
            // is turned back into a dot. If the price is missing or not numeric, Float.parseFloat
            // throws and the raw original_price string is used instead.
            cp.setPrice(String.format("%.2f", Float.parseFloat(jObj.optString("price"))).replaceAll(",",
                    "."));
        } catch (Exception e) {
            cp.setPrice(jObj.optString("original_price"));
        }
        cp.setOutlet(jObj.optBoolean("is_outlet"));
        cp.setPack(jObj.optBoolean("is_pack"));
        cp.setGift(jObj.optBoolean("is_gift"));
        // Defaults to zero points when the key is absent or cannot be read as a number.
        cp.setGiftPoints(jObj.optInt("gift_points", 0));
        // Only packs read the Children array. A pack without that array gets an empty list, while
        // a non-pack leaves children null.
        if (cp.isPack()) {
            JSONArray jArray = jObj.optJSONArray("Children");
            ArrayList<CartProduct> children = new ArrayList<>();
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    children.add(generateCartProduct(jArray.optJSONObject(i)));
                }
            }
            cp.setChildren(children);
        }
        // Only the presence of a non-empty ChildrenGifts array is recorded; its entries are not
        // parsed here.
        if (jObj.optJSONArray("ChildrenGifts") != null && jObj.optJSONArray("ChildrenGifts").length() > 0) {
            cp.setHasGifts(true);
        } else {
            cp.setHasGifts(false);
        }
        cp.setShowChildrenDiscount(jObj.optBoolean("show_children_discount"));
        String rebateStr = jObj.optString("rebate");
        // When rebate is missing or not numeric, the rebate stays 0 and rebateText stays null. For
        // example, "10.0" gives a rebate of 10.0 and the text "10%".
        try {
            cp.setRebate(Float.parseFloat(rebateStr));
            cp.setRebateText(formatFloat(cp.getRebate()) + "%");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        cp.setRebateImage(jObj.optString("rebate_img"));
        String discountStr = jObj.optString("discount");
        // Handled the same way as the rebate: a parse failure leaves the discount at 0 and
        // discountText null, and "25.9" gives the text "25%".
        try {
            cp.setDiscount(Float.parseFloat(discountStr));
            cp.setDiscountText(formatFloat(cp.getDiscount()) + "%");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        cp.setShowParentCampaign(jObj.optBoolean("show_parent_campaign"));
        cp.setShowChildrenCampaign(jObj.optBoolean("show_child_campaign"));
        cp.setCampaignImage(jObj.optString("campaign_image"));

        return cp;
    }

    void setCampaignImage(String campaignImage) {
        this.campaignImage = campaignImage;
    }

    void setChildren(ArrayList<CartProduct> children) {
        this.children = children;
    }

    void setDescription(String description) {
        this.description = description;
    }

    void setDiscount(float discount) {
        this.discount = discount;
    }

    void setDiscountText(String discountText) {
        this.discountText = discountText;
    }

    void setGift(boolean isGift) {
        this.isGift = isGift;
    }

    void setGiftChild(boolean isGiftChild) {
        this.isGiftChild = isGiftChild;
    }

    public String getCampaignImage() {
        return campaignImage;
    }

    public ArrayList<CartProduct> getChildren() {
        return children;
    }

    /**
     * The factory never fills in currency, so it is null unless setCurrency is called.
     */
    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public float getDiscount() {
        return discount;
    }

    public String getDiscountText() {
        return discountText;
    }

    public int getGiftPoints() {
        return giftPoints;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getQuantity() {
        return quantity;
    }

    public float getRebate() {
        return rebate;
    }

    public String getRebateImage() {
        return rebateImage;
    }


    public String getRebateText() {
        return rebateText;
    }


    void setHasGifts(boolean hasGifts) {
        this.hasGifts = hasGifts;
    }


    void setId(String id) {
        this.id = id;
    }

    public boolean isGift() {
        return isGift;
    }

    public boolean isGiftChild() {
        return isGiftChild;
    }

    public boolean isHasGifts() {
        return hasGifts;
    }

    public boolean isOutlet() {
        return isOutlet;
    }

    public boolean isPack() {
        return isPack;
    }

    public boolean isShowChildrenCampaign() {
        return showChildrenCampaign;
    }

    public boolean isShowChildrenDiscount() {
        return showChildrenDiscount;
    }

    public boolean isShowParentCampaign() {
        return showParentCampaign;
    }


    void setImage(String image) {
        this.image = image;
    }

    void setName(String name) {
        this.name = name;
    }

    void setOutlet(boolean isOutlet) {
        this.isOutlet = isOutlet;
    }

    void setPack(boolean isPack) {
        this.isPack = isPack;
    }

    void setPrice(String price) {
        this.price = price;
    }

    void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    void setRebate(float rebate) {
        this.rebate = rebate;
    }

    void setRebateImage(String rebateImage) {
        this.rebateImage = rebateImage;
    }

    void setRebateText(String rebateText) {
        this.rebateText = rebateText;
    }

    void setShowChildrenCampaign(boolean showChildrenCampaign) {
        this.showChildrenCampaign = showChildrenCampaign;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setGiftPoints(int giftPoints) {
        this.giftPoints = giftPoints;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    void setShowChildrenDiscount(boolean showChildrenDiscount) {
        this.showChildrenDiscount = showChildrenDiscount;
    }

    void setShowParentCampaign(boolean showParentCampaign) {
        this.showParentCampaign = showParentCampaign;
    }
}
