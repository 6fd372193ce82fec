/*
 * Holds the catalog filter state that is read from a JSON object, changed by the screen and sent
 * back as a request payload. The private constructor is only called from generateSelectedFilters,
 * which reads the plain values from the top level of the input and the list values from a nested
 * advanced_values object. Callers then adjust the lists through the setters and the add and remove
 * ingredient methods. getPayload turns the current state into a JSON object with basic_values and
 * advanced_values sections. The getters hand back the stored lists themselves, so changes made
 * through them are part of what getPayload writes.
 */
package com.symerix.catalog.filters;

import android.content.Context;

import com.symerix.catalog.Ingredient;
import com.symerix.preferences.PreferencesHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectedFilters implements Serializable {
    private static final long serialVersionUID = 4641277859383752648L;
    private String manufacturerId;
    private String categoryId;
    private String ingredientId;
    private String campaignId;
    private int reload;
    private String target;
    private ArrayList<String> formats;
    private ArrayList<String> servings;
    private ArrayList<String> flavors;
    private ArrayList<String> campaigns;
    private ArrayList<String> applications;
    private ArrayList<String> claims;
    /**
     * generateSelectedFilters does not fill these two lists, so they stay null until an add
     * method, a setter or clearAdvancedFilters creates them; this is why the add and remove
     * methods check for null.
     */
    private ArrayList<Ingredient> ingIncluded;
    private ArrayList<Ingredient> ingExcluded;
    /**
     * Zero when price_max is missing from the input and after clearAdvancedFilters.
     */
    private int priceMax;
    private String sectionId;
    private int order;

    /**
     * Each instance starts with the section id held by the preferences, not one from the input
     * JSON, so generateSelectedFilters needs a Context.
     */
    private SelectedFilters(Context context) {
        this.sectionId = new PreferencesHelper(context).getSectionId();
    }

    /**
     * Copies each element as a string with optString, so non-string entries are converted, and a
     * null array gives an empty list rather than null.
     */
    private static ArrayList<String> createArrayList(JSONArray jArray) {
        ArrayList<String> list = new ArrayList<String>();

        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                list.add(jArray.optString(i));
            }
        }

        return list;
    }

    /**
     * A null list gives an empty array, so getPayload always writes every list key. A put that
     * throws is only logged, and the loop moves on to the next index.
     */
    private static JSONArray createJSONArray(ArrayList<String> items) {
        JSONArray jArray = new JSONArray();

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                try {
                    jArray.put(i, items.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jArray;
    }

    /**
     * Works like createJSONArray but writes only each ingredient's id, so the payload carries ids
     * and not whole ingredient objects.
     */
    private static JSONArray createJSONArrayFromIngredients(ArrayList<Ingredient> items) {
        JSONArray jArray = new JSONArray();

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                try {
                    jArray.put(i, items.get(i).getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jArray;
    }

    /**
     * Missing ints become 0 and missing strings become an empty string. The order is read from
     * current_order here but written as order by getPayload. The plain values are read from the
     * top level, while getPayload nests them under basic_values.
     */
    public static SelectedFilters generateSelectedFilters(Context context, JSONObject jObject) {
        SelectedFilters selectedFilters = new SelectedFilters(context);

        selectedFilters.setManufacturerId(jObject.optString("manufacturer_id"));
        selectedFilters.setCategoryId(jObject.optString("category_id"));
        selectedFilters.setIngredientId(jObject.optString("ingredient_id"));
        selectedFilters.setCampaignId(jObject.optString("campaign_id"));
        selectedFilters.setReload(jObject.optInt("reload"));
        selectedFilters.setTarget(jObject.optString("target"));
        selectedFilters.setOrder(jObject.optInt("current_order"));

        // advanced_values must be present, because optJSONObject returns null when it is missing
        // and the next line calls a method on the result.
        JSONObject jAdvancedValues = jObject.optJSONObject("advanced_values");
        selectedFilters.setPriceMax(jAdvancedValues.optInt("price_max"));
        // Each missing array becomes an empty list. ing_included and ing_excluded are not read, so
        // the ingredient lists stay as they were.
        selectedFilters.setFormats(createArrayList(jAdvancedValues.optJSONArray("formats")));
        selectedFilters.setServings(createArrayList(jAdvancedValues.optJSONArray("servings")));
        selectedFilters.setFlavors(createArrayList(jAdvancedValues.optJSONArray("flavors")));
        selectedFilters.setCampaigns(createArrayList(jAdvancedValues.optJSONArray("campaigns")));
        selectedFilters.setApplications(createArrayList(jAdvancedValues.optJSONArray("applications")));
        selectedFilters.setClaims(createArrayList(jAdvancedValues.optJSONArray("claims")));

        return selectedFilters;
    }

    /**
     * Creates the list on first use. Adding the same ingredient twice stores it twice, and
     * removeExcludedIngredient then needs two calls to drop both copies.
     */
    public void addExcludedIngredient(Ingredient ingredient) {
        if (this.ingExcluded == null) {
            this.ingExcluded = new ArrayList<Ingredient>();
        }
        this.ingExcluded.add(ingredient);
    }

    public void addIncludedIngredient(Ingredient ingredient) {
        if (this.ingIncluded == null) {
            this.ingIncluded = new ArrayList<Ingredient>();
        }
        this.ingIncluded.add(ingredient);
    }

    /**
     * Replaces each advanced list with a new empty one instead of clearing it in place. A list
     * obtained earlier from a getter therefore keeps its old contents and no longer affects this
     * object. Manufacturer, category, order and the other basic values are left unchanged.
     */
    public void clearAdvancedFilters() {
        this.setFormats(new ArrayList<String>());
        this.setServings(new ArrayList<String>());
        this.setFlavors(new ArrayList<String>());
        this.setPriceMax(0);
        this.setCampaigns(new ArrayList<String>());
        this.setApplications(new ArrayList<String>());
        this.setIngIncluded(new ArrayList<Ingredient>());
        this.setIngExcluded(new ArrayList<Ingredient>());
        this.setClaims(new ArrayList<String>());
    }

    String getCampaignId() {
        return this.campaignId;
    }

    String getIngredientId() {
        return this.ingredientId;
    }

    int getReload() {
        return this.reload;
    }

    String getSectionId() {
        return this.sectionId;
    }

    public ArrayList<String> getApplications() {
        return this.applications;
    }

    public ArrayList<String> getCampaigns() {
        return this.campaigns;
    }

    public String getCategoryId() {
        return this.categoryId;
    }

    public ArrayList<String> getClaims() {
        return this.claims;
    }

    public ArrayList<String> getFlavors() {
        return this.flavors;
    }

    public ArrayList<String> getFormats() {
        return this.formats;
    }

    public ArrayList<Ingredient> getIngExcluded() {
        return this.ingExcluded;
    }

    public ArrayList<Ingredient> getIngIncluded() {
        return this.ingIncluded;
    }

    public String getManufacturerId() {
        return this.manufacturerId;
    }

    public int getOrder() {
        return this.order;
    }

    /**
     * putOpt skips null values, so a null id or target is left out of basic_values, while the int
     * fields are always written. A string read from the input is never null: with manufacturer_id
     * missing, it holds an empty string and is still written.
     */
    public JSONObject getPayload() throws JSONException {
        JSONObject basicValues = new JSONObject();
        basicValues.putOpt("section_id", getSectionId());
        basicValues.putOpt("manufacturer_id", getManufacturerId());
        basicValues.putOpt("ingredient_id", getIngredientId());
        basicValues.putOpt("category_id", getCategoryId());
        basicValues.putOpt("order", getOrder());
        basicValues.putOpt("campaign_id", getCampaignId());
        basicValues.putOpt("reload", getReload());
        basicValues.putOpt("target", getTarget());

        // Every list key is always written, as an empty array when the list is null or empty; the
        // ingredients are written as arrays of ids.
        JSONObject advancedValues = new JSONObject();
        advancedValues.putOpt("price_max", getPriceMax());
        advancedValues.putOpt("formats", createJSONArray(getFormats()));
        advancedValues.putOpt("servings", createJSONArray(getServings()));
        advancedValues.putOpt("flavors", createJSONArray(getFlavors()));
        advancedValues.putOpt("campaigns", createJSONArray(getCampaigns()));
        advancedValues.putOpt("applications", createJSONArray(getApplications()));
        advancedValues.putOpt("ing_included", createJSONArrayFromIngredients(getIngIncluded()));
        advancedValues.putOpt("ing_excluded", createJSONArrayFromIngredients(getIngExcluded()));
        advancedValues.putOpt("claims", createJSONArray(getClaims()));

        JSONObject payload = new JSONObject();
        payload.putOpt("basic_values", basicValues);
        payload.putOpt("advanced_values", advancedValues);

        return payload;
    }

    public int getPriceMax() {
        return this.priceMax;
    }

    public ArrayList<String> getServings() {
        return this.servings;
    }

    String getTarget() {
        return this.target;
    }

    void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    void setIngredientId(String ingredientId) {
        this.ingredientId = ingredientId;
    }

    void setReload(int reload) {
        this.reload = reload;
    }

    void setTarget(String target) {
        this.target = target;
    }

    /**
     * Removes only the first ingredient whose id matches, then stops. String.matches applies
     * ingredientId as a regular expression to the whole id, so a plain id works like an equality
     * check.
     */
    public void removeExcludedIngredient(String ingredientId) {
        if (this.ingExcluded == null) {
            return;
        }

        for (int i = 0; i < this.ingExcluded.size(); i++) {
            if (this.ingExcluded.get(i).getId().matches(ingredientId)) {
                this.ingExcluded.remove(i);
                return;
            }
        }
    }

    /**
     * Does the same lookup and single removal as removeExcludedIngredient, on the included list.
     */
    public void removeIncludedIngredient(String ingredientId) {
        if (this.ingIncluded == null) {
            return;
        }

        for (int i = 0; i < this.ingIncluded.size(); i++) {
            if (this.ingIncluded.get(i).getId().matches(ingredientId)) {
                this.ingIncluded.remove(i);
                return;
            }
        }
    }

    public void setApplications(ArrayList<String> applications) {
        this.applications = applications;
    }

    public void setCampaigns(ArrayList<String> campaigns) {
        this.campaigns = campaigns;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setClaims(ArrayList<String> claims) {
        this.claims = claims;
    }

    public void setFlavors(ArrayList<String> flavors) {
        this.flavors = flavors;
    }

    public void setFormats(ArrayList<String> formats) {
        this.formats = formats;
    }

    public void setIngExcluded(ArrayList<Ingredient> ingExcluded) {
        this.ingExcluded = ingExcluded;
    }

    public void setIngIncluded(ArrayList<Ingredient> ingIncluded) {
        this.ingIncluded = ingIncluded;
    }

    public void setManufacturerId(String manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPriceMax(int priceMax) {
        this.priceMax = priceMax;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setServings(ArrayList<String> servings) {
        this.servings = servings;
    }
}
