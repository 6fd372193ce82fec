/*
 * One newsletter entry holding an id, a name and a selected flag; generateNewsletterItem sets the
 * flag by searching a selection array for the item's id.
 */
package com.symerix.account.newsletters;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsletterItem {

    private String id;
    private String name;
    private boolean selected;

    private NewsletterItem() {
    }

    public static NewsletterItem generateNewsletterItem(final JSONObject item, final JSONArray selection) {

        final NewsletterItem child = new NewsletterItem();

        // optString gives an empty string rather than null for a missing key, so after building,
        // getName and getId never return null.
        child.setName(item.optString("name"));

        child.setId(item.optString("id"));
        boolean flag = false;
        // optString turns a numeric entry into text, so an entry 7 matches an id 7; an empty array
        // leaves the item unselected.
        for (int i = 0; i < selection.length(); i++) {
            // The item id must equal the whole
            // selection entry. The first match ends the search.
            if (selection.optString(i).equals(child.getId())) {
                flag = true;
                break;
            }
        }
        child.setSelected(flag);

        return child;
    }

    void setId(final String newId) {
        id = newId;
    }

    void setName(final String newName) {
        name = newName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(final boolean flag) {
        selected = flag;
    }
}
