/*
 * Value holder for one catalog category: its name, id and number of children. It is built from a
 * server JSON object or, for the synthetic "See all" entry, through the public constructor.
 */
package com.symerix.catalog;

import org.json.JSONObject;

public class Category {
	
	private String name;
	private String id;

	private int numChildren;
	
	private Category() {}

	/**
	 * optString and optInt return "" and 0 for missing keys. A category without "num_children"
	 * therefore counts as having no subcategories and opens a product list.
	 */
	public static Category generateCategory(JSONObject json) {
		
		final Category cate = new Category();
		
		cate.setName(json.optString("category_name"));
		cate.setId(json.optString("category_id"));
		cate.setNumChildren(json.optInt("num_children"));
		
		return cate;
		
	}
	
	void setId(String id) {
		this.id = id;
	}
	
	void setName(String name) {
		this.name = name;
	}
	
	void setNumChildren(int numChildren) {
		this.numChildren = numChildren;
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public int getNumChildren() {
		return numChildren;
	}

	public Category(String name, String id, int numChildren) {
		this.name = name;
		this.id = id;
		this.numChildren = numChildren;
	}
}
