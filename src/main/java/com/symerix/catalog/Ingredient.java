/*
 * Serializable value holder for one ingredient, holding the name and id read from a server JSON
 * object or passed to the public constructor.
 */
package com.symerix.catalog;

import java.io.Serializable;

import org.json.JSONObject;

public class Ingredient implements Serializable {

	private static final long serialVersionUID = 4857930097106425062L;
	
	private String name;
    private String id;

    private Ingredient() {
    }

    /**
     * Missing "ingredient_name" or "ingredient_id" keys become empty strings rather than null.
     */
    public static Ingredient generateIngredient(JSONObject json) {
        final Ingredient ingredient = new Ingredient();
        ingredient.setName(json.optString("ingredient_name"));
        ingredient.setId(json.optString("ingredient_id"));
        return ingredient;

    }

    void setId(String id) {
        this.id = id;
    }

    void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
    
    /**
     * Returns the name, so any string conversion of an ingredient shows the ingredient name.
     */
    @Override
    public String toString(){
    	return name;
    }

    public Ingredient(String name, String id) {
        this.name = name;
        this.id = id;
    }

}
