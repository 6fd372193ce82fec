/*
 * Holds one named section of the filter drawer, either categories or manufacturers by the type
 * constants, with a flat list of items. The factory builds that list by joining, for each JSON
 * entry in order, the parent item and its children. For entries A (children A1, A2) and B, the
 * items become A, A1, A2, B.
 */
package com.symerix.catalog.filters;

import java.util.ArrayList;

import org.json.JSONArray;

public class FilterNavigationDrawerGroup{
	
	/**
	 * Values for the type field; nothing here checks that type is one of them.
	 */
	public static final int FILTER_TYPE_CATEGORY     = 0;
	public static final int FILTER_TYPE_MANUFACTURER = 1;
	
	private int                                     type;
	private String                                  name;
	private ArrayList<FilterNavigationDrawerItem>   items;
	
	public FilterNavigationDrawerGroup() {
	}

	public static FilterNavigationDrawerGroup generateFilterNavigationDrawerGroup(int type, String name, JSONArray jsonItems) {
		FilterNavigationDrawerGroup group = new FilterNavigationDrawerGroup();
		group.setType(type);
		group.setName(name);

		ArrayList<FilterNavigationDrawerItem> items = new ArrayList<>();
		for (int index = 0; index < jsonItems.length(); index++){
            ArrayList<FilterNavigationDrawerItem> result = FilterNavigationDrawerItem
                    .generateFilterNavigationDrawerItems(jsonItems.optJSONObject(index));
            if (result != null)
			    items.addAll(result);
		}
		group.setItems(items);

		return group;
	}
	
	public ArrayList<FilterNavigationDrawerItem> getItems() {
		return items;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public void setItems(ArrayList<FilterNavigationDrawerItem> items) {
		this.items = items;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public FilterNavigationDrawerGroup(int type, String name, ArrayList<FilterNavigationDrawerItem> items) {
		this.type  = type;
		this.name  = name;
		this.items = items;
	}
}
