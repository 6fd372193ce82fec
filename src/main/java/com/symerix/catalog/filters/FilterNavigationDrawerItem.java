/*
 * Models one selectable row in the filter drawer and builds rows from catalog JSON. The factory
 * returns the entry itself first, then one row for each object in its "children" array, flagged as
 * a subcategory. Callers therefore get a flat list in which nesting shows only through that flag.
 */
package com.symerix.catalog.filters;

import java.util.ArrayList;

import org.json.JSONObject;

public class FilterNavigationDrawerItem {
	
	private boolean selected;
	private String  name;
	private String  id;
	private int     number;
	/**
	 * True only for rows built from a "children" entry; top-level rows and rows from the default
	 * constructor start false.
	 */
	private boolean subcategory;
	
	public FilterNavigationDrawerItem() {
	}

	public static ArrayList<FilterNavigationDrawerItem> generateFilterNavigationDrawerItems(JSONObject jsonData) {
        ArrayList<FilterNavigationDrawerItem> results = new ArrayList<>();

		FilterNavigationDrawerItem item = new FilterNavigationDrawerItem();
		item.setId(jsonData.optString("id"));
		item.setName(jsonData.optString("name"));
		// Missing keys fall back to the optString and optInt defaults instead of throwing.
		item.setNumber(jsonData.optInt("product_count"));
		// Every generated row starts unselected; selection is changed later through setSelected.
		item.setSelected(false);
		item.setSubcategory(false);
        results.add(item);

        // Pick up sub categories
        if (jsonData.has("children") && jsonData.optJSONArray("children") != null
                && jsonData.optJSONArray("children").length() > 0) {
            for (int i = 0; i < jsonData.optJSONArray("children").length(); i++) {
                JSONObject jsonSubCat = jsonData.optJSONArray("children").optJSONObject(i);
                if (jsonSubCat != null) {
                    FilterNavigationDrawerItem child = new FilterNavigationDrawerItem();
                    child.setId(jsonSubCat.optString("id"));
                    child.setName(jsonSubCat.optString("name"));
                    child.setNumber(jsonSubCat.optInt("product_count"));
                    child.setSelected(false);
                    child.setSubcategory(true);

                    results.add(child);
                }
            }
        }

		return results;
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public int getNumber() {
		return number;
	}
	
	public boolean isSelected() {
		return selected;
	}

	public boolean isSubcategory() {
		return subcategory;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setNumber(int number) {
		this.number = number;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public void setSubcategory(boolean subcategory) {
		this.subcategory = subcategory;
	}
	
	public FilterNavigationDrawerItem(boolean selected, String name, String id, int number, boolean subcategory) {
		this.selected    = selected;
		this.name        = name;
		this.id          = id;
		this.number      = number;
		this.subcategory = subcategory;
	}
}
