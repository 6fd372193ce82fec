/*
 * Holds one row of the comparison: a title, a title type that selects its styling, and a list of
 * values whose first two entries fill the two product columns.
 */
package com.symerix.catalog.products.comparator;

import java.util.ArrayList;

class ComparisonItem {
    private int titleType;
    private String title;
    private ArrayList<String> values;

    /**
     * Title type codes; the adapter styles only these three values.
     */
    public static final int TITLE_TYPE_NORMAL = 0;
    public static final int TITLE_TYPE_SECTION = 1;
    public static final int TITLE_TYPE_SUBSECTION = 2;

    public ComparisonItem(int titleType, String title, ArrayList<String> values){
        this.titleType = titleType;
        this.title = title;
        this.values = values;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleType() {
        return titleType;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleType(int titleType) {
        this.titleType = titleType;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }
}
