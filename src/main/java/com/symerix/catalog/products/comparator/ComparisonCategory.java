/*
 * Holds one group of the comparison list: a heading title and the ordered ComparisonItem rows
 * shown under it. The item list is stored by reference, so changes made to it elsewhere show up
 * here.
 */
package com.symerix.catalog.products.comparator;

import java.util.ArrayList;

class ComparisonCategory {
    private String title;
    private ArrayList<ComparisonItem> items;

    public ComparisonCategory(String title, ArrayList<ComparisonItem> items){
        this.title = title;
        this.items = items;
    }

    public ArrayList<ComparisonItem> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public void setItems(ArrayList<ComparisonItem> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
