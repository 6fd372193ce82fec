/*
 * A serializable name-and-tag pair for one wiki ingredient, built either directly or from a JSON
 * object by generateWikiIngredient.
 */
package com.symerix.wiki;

import java.io.Serializable;

import org.json.JSONObject;

public class WikiIngredient implements Serializable {
    private String name;
    private String tag;

    public static WikiIngredient generateWikiIngredient(final JSONObject jIngredient) {
        final WikiIngredient ingredient = new WikiIngredient();
        // optString returns an empty string for a missing key, so "title" and "url" become name
        // and tag without throwing.
        ingredient.setName(jIngredient.optString("title"));
        ingredient.setTag(jIngredient.optString("url"));
        return ingredient;
    }

    void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public WikiIngredient(String name, String tag) {
        this.name = name;
        this.tag = tag;
    }

    private WikiIngredient() {}
}
