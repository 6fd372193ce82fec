/*
 * Holds one region parsed from JSON as an id and a name. toString returns the name, so anything
 * that prints the object shows the region name.
 */
package com.symerix.company.shops;

import org.json.JSONObject;

public class ShopRegion {

    private String regionId;
    private String regionName;

    private ShopRegion() {
    }

    /**
     * optString yields an empty string rather than null when a key is missing, so neither field is
     * null after this.
     */
    public static ShopRegion generateShopRegion(JSONObject jsonObject) {

        ShopRegion shr = new ShopRegion();

        shr.setRegionId(jsonObject.optString("region_id"));
        shr.setRegionName(jsonObject.optString("region_name"));

        return shr;
    }

    void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    @Override
    public String toString() {
        return regionName;
    }
}
