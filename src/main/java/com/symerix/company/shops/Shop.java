package com.symerix.company.shops;

import com.symerix.account.addresses.Address;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A physical shop parsed from JSON. Serializable, because it travels in intents and fragment
 * arguments under "shop" (and in a list under "shops").
 */
public class Shop implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String telephone;
    private String image;
    private String timetableMonToFri;
    private String timetableSat;
    private double latitude;
    private double longitude;
    private String distance;
    private String distanceUnits;
    private Address address;

    private Shop() {
    }

    public static Shop generateShop(JSONObject jsonObject) {

        Shop shop = new Shop();

        shop.id = jsonObject.optString("shop_id");
        shop.name = jsonObject.optString("shop_name");
        shop.telephone = jsonObject.optString("telephone");
        shop.image = jsonObject.optString("image");
        shop.timetableMonToFri = jsonObject.optString("timetable_mon_fri");
        shop.timetableSat = jsonObject.optString("timetable_sat");
        // 0,0 means "no position": the map skips such shops.
        shop.latitude = jsonObject.optDouble("latitude", 0);
        shop.longitude = jsonObject.optDouble("longitude", 0);
        // Present only when the list was searched by position; null otherwise.
        shop.distance = jsonObject.isNull("distance") ? null : jsonObject.optString("distance");
        shop.distanceUnits = jsonObject.optString("distance_units");

        // Never null: the shop screens read the address unguarded.
        JSONObject jAddress = jsonObject.optJSONObject("address");
        shop.address = Address.generateDisplayAddress(jAddress != null ? jAddress : new JSONObject());

        return shop;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getImage() {
        return image;
    }

    public String getTimetableMonToFri() {
        return timetableMonToFri;
    }

    public String getTimetableSat() {
        return timetableSat;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * "lat,lng", as a navigation query expects it.
     */
    public String getCoordinates() {
        return latitude + "," + longitude;
    }

    public String getDistance() {
        return distance;
    }

    public String getDistanceUnits() {
        return distanceUnits;
    }

    public Address getAddress() {
        return address;
    }
}
