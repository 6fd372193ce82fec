/*
 * Builds the advanced filter choices for a catalog search from a JSON response.
 * generateAdvancedFilterOptions fills a caller-supplied instance with a price range and six lists
 * of elements, and getArrayFromJSONArray turns each JSON array into those elements. A category is
 * only refreshed from the JSON while the user's current SelectedFilters holds nothing for it, so a
 * list the user is already filtering on keeps its earlier contents. The object is Serializable so
 * it can travel in a fragment's argument bundle. Its setters are package-private, so only code in
 * this package changes it.
 */
package com.symerix.catalog.filters.advanced;

import com.symerix.catalog.filters.SelectedFilters;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvancedFilterOptions implements Serializable
{
    // Este objeto contiene los datos de las opciones avanzadas

    private static final long serialVersionUID = 7596008167563679332L;
    /**
     * Upper price bound offered to the user. Zero means no price range was supplied, and the
     * fragment then leaves its price bar untouched.
     */
    private int priceMax;
    /**
     * Lowest value the price bar starts from, read from price_max_min together with priceMax.
     */
    private int priceMaxMin;
    private ArrayList<FilterSelectionElement> formats;
    private ArrayList<FilterSelectionElement> servings;
    private ArrayList<FilterSelectionElement> flavors;
    private ArrayList<FilterSelectionElement> applications;
    private ArrayList<FilterSelectionElement> campaigns;
    private ArrayList<FilterSelectionElement> claims;


    /**
     * Mutates and returns the same advancedOptions passed in, so it must be non-null, as must
     * jsonObject and selectedFilters. The price pair is only replaced when no maximum price is
     * selected and price_max is positive; for example, a price_max of 0 or a missing price_max
     * leaves the previous values.
     */
    public static AdvancedFilterOptions generateAdvancedFilterOptions(AdvancedFilterOptions advancedOptions, JSONObject jsonObject, SelectedFilters selectedFilters)
    {
        if (selectedFilters.getPriceMax() == 0)
        {
            if (jsonObject.optString("price_max") != null && jsonObject.optInt("price_max") > 0)
            {
                advancedOptions.setPriceMax(jsonObject.optInt("price_max"));
                advancedOptions.setPriceMaxMin(jsonObject.optInt("price_max_min"));
            }
        }

        // A null or empty selection means the user has not chosen any format, so the list is
        // rebuilt from the response. The same rule repeats for each category below.
        if (selectedFilters.getFormats() == null || selectedFilters.getFormats().size() == 0)
        {
            advancedOptions.setFormats(getArrayFromJSONArray(jsonObject.optJSONArray("formats")));
        }

        if (selectedFilters.getServings() == null || selectedFilters.getServings().size() == 0)
        {
            advancedOptions.setServings(getArrayFromJSONArray(jsonObject.optJSONArray("servings")));
        }

        if (selectedFilters.getFlavors() == null || selectedFilters.getFlavors().size() == 0)
        {
            advancedOptions.setFlavors(getArrayFromJSONArray(jsonObject.optJSONArray("flavors")));
        }

        if (selectedFilters.getApplications() == null || selectedFilters.getApplications().size() == 0)
        {
            advancedOptions.setApplications(getArrayFromJSONArray(jsonObject.optJSONArray("applications")));
        }

        if (selectedFilters.getCampaigns() == null || selectedFilters.getCampaigns().size() == 0)
        {
            advancedOptions.setCampaigns(getArrayFromJSONArray(jsonObject.optJSONArray("campaigns")));
        }

        if (selectedFilters.getClaims() == null || selectedFilters.getClaims().size() == 0)
        {
            advancedOptions.setClaims(getArrayFromJSONArray(jsonObject.optJSONArray("claims")));
        }

        return advancedOptions;
    }

    /**
     * Returns an empty list rather than null when the array is absent, and skips entries that are
     * not JSON objects. Each object's key becomes the element text and its value becomes the id,
     * which decides the element type.
     */
    private static ArrayList<FilterSelectionElement> getArrayFromJSONArray(JSONArray jsonArray)
    {
        ArrayList<FilterSelectionElement> filterSelectionElementArrayList = new ArrayList<>();

        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++)
        {
            JSONObject object = jsonArray.optJSONObject(i);
            if (object != null)
                filterSelectionElementArrayList.add(new FilterSelectionElement(object.optString("key"), object.optString("value")));
        }

        return filterSelectionElementArrayList;
    }

    void setApplications(ArrayList<FilterSelectionElement> applications) {
        this.applications = applications;
    }

    public ArrayList<FilterSelectionElement> getCampaigns() {
        return campaigns;
    }

    void setCampaigns(ArrayList<FilterSelectionElement> campaigns) {
        this.campaigns = campaigns;
    }

    void setClaims(ArrayList<FilterSelectionElement> claims) {
        this.claims = claims;
    }

    void setFlavors(ArrayList<FilterSelectionElement> flavors) {
        this.flavors = flavors;
    }

    void setFormats(ArrayList<FilterSelectionElement> formats) {
        this.formats = formats;
    }

    void setPriceMax(int priceMax) {
        this.priceMax = priceMax;
    }

    void setPriceMaxMin(int priceMaxMin) {
        this.priceMaxMin = priceMaxMin;
    }

    public ArrayList<FilterSelectionElement> getApplications() {
        return applications;
    }

    public ArrayList<FilterSelectionElement> getClaims() {
        return claims;
    }

    public ArrayList<FilterSelectionElement> getFlavors() {
        return flavors;
    }

    public ArrayList<FilterSelectionElement> getFormats() {
        return formats;
    }

    public int getPriceMax() {
        return priceMax;
    }

    public int getPriceMaxMin() {
        return priceMaxMin;
    }

    public ArrayList<FilterSelectionElement> getServings() {
        return servings;
    }

    void setServings(ArrayList<FilterSelectionElement> servings) {
        this.servings = servings;
    }
}
