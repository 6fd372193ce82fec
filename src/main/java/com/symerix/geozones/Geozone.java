/*
 * Turns one country object from the geozones response into a flat list of Geozone rows for the
 * list adapter. generateGeozonesFromCountry reads the country's geo_zones array. When that array
 * holds more than one zone, afegirCountry first appends a non-selectable header row for the
 * country, then comprovarGeozone fills one row per zone. Every row carries the country id and
 * name, which the fragment later saves to preferences. The setters are package-private, so only
 * code in this package can fill fields after construction.
 */
package com.symerix.geozones;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Geozone {

    /**
     * True for a country header row, and also for the single zone of a country that has only one,
     * so the adapter shows that zone upper-cased like a country.
     */
    private boolean isDefault;
    /**
     * False only for header rows made by afegirCountry; the adapter's isEnabled returns this
     * value, so those rows ignore taps.
     */
    private boolean isSelectable;
    private boolean isCountry;
    private String id;
    private String name;
    private String image;
    private String imageSmall;
    private String countryId;
    private String countryName;

    private Geozone() {
    }

    public static ArrayList<Geozone> generateGeozonesFromCountry(JSONObject jsonCountry) {

        ArrayList<Geozone> geozones = new ArrayList<>();
        try {
            Geozone geozone;
            boolean onlyOneGeozone;
            // getJSONArray throws when geo_zones is missing or not an array, and the catch below
            // then returns an empty list. This happens before any header is added, so the country
            // contributes no rows at all.
            JSONArray jsonGeozones = jsonCountry.getJSONArray("geo_zones");
            String countryId = jsonCountry.optString("country_id");
            String countryName = jsonCountry.optString("country_name");

            // Example: three zones give four rows, a header followed by three zones each with
            // isCountry false. One zone gives a single selectable row flagged isCountry. Zero
            // zones give an empty list.
            if (jsonGeozones.length() > 1) {
                afegirCountry(geozones, jsonCountry, countryId, countryName);
                onlyOneGeozone = false;
            } else {
                onlyOneGeozone = true;
            }
            for (int i = 0; i < jsonGeozones.length(); i++) {
                geozone = new Geozone();
                // optJSONObject yields null for an entry that is not an object, but a Geozone with
                // every field unset is still added, so there is one row per array entry.
                JSONObject jsonGeozone = jsonGeozones.optJSONObject(i);
                if (jsonGeozone != null) {
                    comprovarGeozone(onlyOneGeozone, countryId, countryName, geozone, jsonGeozone);
                }
                geozones.add(geozone);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return geozones;
    }

    /**
     * Copies the zone's keys into the row; optString and optBoolean return an empty string or
     * false for missing keys instead of throwing. onlyOneGeozone becomes isCountry, so a lone zone
     * stands in for its country.
     */
    private static void comprovarGeozone(boolean onlyOneGeozone, String countryId, String countryName, Geozone geozone, JSONObject jsonGeozone) {
        geozone.setDefault(jsonGeozone.optBoolean("is_default"));
        geozone.setId(jsonGeozone.optString("geo_zone_id"));
        geozone.setImage(jsonGeozone.optString("geo_zone_flag"));
        geozone.setImageSmall(jsonGeozone.optString("geo_zone_flag_small"));
        geozone.setName(jsonGeozone.optString("geo_zone_name"));
        geozone.setSelectable(true);
        geozone.setCountry(onlyOneGeozone);
        geozone.setCountryId(countryId);
        geozone.setCountryName(countryName);
    }

    /**
     * The header uses the country id as its own id, so the id comparisons in the adapter and
     * fragment treat headers the same way as zones.
     */
    private static void afegirCountry(ArrayList<Geozone> geozones, JSONObject jsonCountry, String countryId, String countryName) {
        Geozone geozone = new Geozone();
        geozone.setDefault(false);
        geozone.setId(countryId);
        geozone.setCountryId(countryId);
        geozone.setImage(jsonCountry.optString("country_flag"));
        geozone.setImageSmall(jsonCountry.optString("country_flag_small"));
        geozone.setName(countryName);
        geozone.setCountryName(countryName);
        geozone.setSelectable(false);
        geozone.setCountry(true);
        geozones.add(geozone);
    }

    void setCountry(boolean isCountry) {
        this.isCountry = isCountry;
    }

    void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    void setId(String id) {
        this.id = id;
    }

    void setImage(String image) {
        this.image = image;
    }

    void setImageSmall(String imageSmall) {
        this.imageSmall = imageSmall;
    }

    void setName(String name) {
        this.name = name;
    }

    void setSelectable(boolean selectable) {
        isSelectable = selectable;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }


    public String getImageSmall() {
        return imageSmall;
    }

    public String getName() {
        return name;
    }

    public boolean isCountry() {
        return isCountry;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    /**
     * Fills only the id, name, image and the three flags; countryId, countryName and imageSmall
     * stay null.
     */
    public Geozone(String id, String name, String image, boolean isDefault, boolean isSelectable, boolean isCountry) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.isDefault = isDefault;
        this.isSelectable = isSelectable;
        this.isCountry = isCountry;

    }


}
