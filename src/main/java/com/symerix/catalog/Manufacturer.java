/*
 * Value holder for one manufacturer: its name, id, image URL and seotag. It is built from a server
 * JSON object or passed to the public constructor.
 */
package com.symerix.catalog;

import org.json.JSONObject;

public class Manufacturer {

    private String name;
    private String id;
    private String image;
    private String seotag;

    private Manufacturer() {
    }

    /**
     * Each field comes from optString, so a missing key gives an empty string rather than null.
     * The image value is later used as a URL by NetworkImageView.
     */
    public static Manufacturer generateManufacturer(JSONObject json) {
        final Manufacturer mf = new Manufacturer();
        mf.setName(json.optString("manufacturer_name"));
        mf.setId(json.optString("manufacturer_id"));
        mf.setImage(json.optString("image"));
        mf.setSeotag(json.optString("seotag"));
        return mf;

    }

    void setId(String id) {
        this.id = id;
    }

    void setImage(String image) {
        this.image = image;
    }

    void setName(String name) {
        this.name = name;
    }

    void setSeotag(String seotag) {
        this.seotag = seotag;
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

    public String getSeotag() {
        return seotag;
    }

    public Manufacturer(String name, String id, String image, String seotag) {
        this.name = name;
        this.id = id;
        this.image = image;
        this.seotag = seotag;
    }

}
