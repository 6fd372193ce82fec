/*
 * Turns a JSON tree of filter entries into a flat list that SimpleFilterAdapter can show. Each
 * item holds one row's id, name, product count, depth and selection state, and items are
 * Serializable so the list can be passed in the fragment's arguments.
 */
package com.symerix.catalog.filters;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

class SimpleFilterItem implements Serializable {
    private String id;
    private String name;
    private int number;
    private int subcategoryLevel;
    private boolean selected;

    private SimpleFilterItem() {
    }

    /**
     * Returns the entry itself followed by each child's subtree, depth first, with the level
     * raised by one per step down. For example, an entry 1 with children 2 (which has child 3) and
     * 4, called at level 0, gives 1 at level 0, 2 at 1, 3 at 2 and 4 at 1.
     * SimpleFilterAdapter.setChecked relies on this order to select descendants.
     */
    public static ArrayList<SimpleFilterItem> generateSimpleFilterItems(JSONObject jElement, int subcategoryLevel) {
        ArrayList<SimpleFilterItem> filterItems = new ArrayList<SimpleFilterItem>();

        SimpleFilterItem filterItem = new SimpleFilterItem();
        filterItem.setId(jElement.optString("id"));
        // A missing name becomes an empty string and a missing product_count becomes 0.
        filterItem.setName(jElement.optString("name"));
        filterItem.setNumber(jElement.optInt("product_count"));
        filterItem.setSelected(false);
        filterItem.setSubcategoryLevel(subcategoryLevel);

        filterItems.add(filterItem);

        if (jElement.has("children") && jElement.optJSONArray("children") != null && jElement.optJSONArray("children").length() > 0) {
            for (int i = 0; i < jElement.optJSONArray("children").length(); i++) {
                JSONObject child = jElement.optJSONArray("children").optJSONObject(i);
                // Children that are not JSON objects are skipped.
                if (child != null) {
                    filterItems.addAll(generateSimpleFilterItems(child, subcategoryLevel + 1));
                }
            }
        }

        return filterItems;
    }

    void setId(String id) {
        this.id = id;
    }

    void setName(String name) {
        this.name = name;
    }

    void setNumber(int number) {
        this.number = number;
    }

    void setSubcategoryLevel(int subcategoryLevel) {
        this.subcategoryLevel = subcategoryLevel;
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

    public int getSubcategoryLevel() {
        return subcategoryLevel;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Builds an item directly, without going through the JSON path.
     */
    public SimpleFilterItem(boolean selected, String name, String id, int number, int subcategoryLevel) {
        this.selected = selected;
        this.name = name;
        this.id = id;
        this.number = number;
        this.subcategoryLevel = subcategoryLevel;
    }
}
