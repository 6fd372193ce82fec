/*
 * Builds a country from its JSON, with each nested region object turned into a ShopRegion in array
 * order. Instances come only from the factory, since the constructor is private.
 */
package com.symerix.company.shops;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A country with shops and its regions. toString returns the name, so a spinner can list it.
 */
public class ShopCountry {

    private String countryId;
    private String countryName;
    private final ArrayList<ShopRegion> regions = new ArrayList<>();

    private ShopCountry() {
    }

    public static ShopCountry generateShopCountry(JSONObject jsonObject) {

        ShopCountry shc = new ShopCountry();

        shc.countryId = jsonObject.optString("country_id");
        shc.countryName = jsonObject.optString("country_name");

        // A missing regions array leaves the list empty instead of failing. optString gives an
        // empty string for an absent id or name, so the spinner label can be blank.
        JSONArray jRegions = jsonObject.optJSONArray("regions");
        if (jRegions != null) {
            for (int i = 0; i < jRegions.length(); i++) {
                shc.regions.add(ShopRegion.generateShopRegion(jRegions.optJSONObject(i)));
            }
        }

        return shc;
    }

    public String getCountryId() {
        return countryId;
    }

    public ArrayList<ShopRegion> getRegions() {
        return regions;
    }

    @Override
    public String toString() {
        return countryName;
    }
}
