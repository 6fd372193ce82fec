/*
 * Groups newsletter items under one section name. generateNewsletterCategory builds the items from
 * a JSON array; each item marks itself selected when its id appears in the shared selection array.
 * getSelections reads back the ids of the items selected now.
 */
package com.symerix.account.newsletters;

import java.util.ArrayList;

import org.json.JSONArray;

public class NewsletterCategory {

    private ArrayList<NewsletterItem> items;
    private String name;

    private NewsletterCategory() {

    }

    public static NewsletterCategory generateNewsletterCategory(final String name, final JSONArray items, final JSONArray selection) {

        final NewsletterCategory group = new NewsletterCategory();
        group.setName(name);
        final ArrayList<NewsletterItem> children = new ArrayList<>();
        // Items keep the array's order; the same selection array is checked by every item, so one
        // listed id can mark items in several categories.
        for (int i = 0; i < items.length(); i++) {
            children.add(NewsletterItem.generateNewsletterItem(items.optJSONObject(i), selection));
        }
        group.setItems(children);
        return group;

    }

    void setItems(final ArrayList<NewsletterItem> childItems) {
        items = childItems;
    }

    void setName(final String name) {
        this.name = name;
    }

    public ArrayList<NewsletterItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getSelections() {
        final ArrayList<String> selection = new ArrayList<String>();

        // Returns ids in item order, or an empty list when nothing is selected.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                selection.add(items.get(i).getId());
            }
        }

        return selection;
    }

}
