/*
 * Holds the display data of one section: a name, an id, an image URL and a description. Instances
 * come either from a JSON object through generateSection or from the public four-argument
 * constructor, and are read-only outside this package.
 */
package com.symerix.sections;

import org.json.JSONObject;

public class Section {

    private String name;
    private String id;
    private String image;
    private String description;

    private Section() {
    }

    /**
     * Reads the keys section_name, section_id, image_url and description with optString, which
     * returns an empty string for a missing key. A sparse object therefore yields empty fields
     * rather than nulls or an exception.
     */
    public static Section generateSection( JSONObject jsonObject ) {

        Section section = new Section();
        section.setName( jsonObject.optString( "section_name") );
        section.setId( jsonObject.optString( "section_id" ) );
        section.setImage( jsonObject.optString( "image_url" ) );
        section.setDescription( jsonObject.optString( "description" ) );
        return section;

    }

    /**
     * The setters are package-private, so only code in this package can change a Section after it
     * is built.
     */
    void setDescription(String description) {
        this.description = description;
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


    public String getDescription() {
        return description;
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

    public Section(String name, String id, String image, String description){
        this.name = name;
        this.id = id;
        this.image = image;
        this.description = description;
    }
}
