/*
 * Holds one entry of a filter list: its display text, its id, a selected flag, and a type telling
 * whether it is a title, a separator or a selectable item. When the entry is built through either
 * argument constructor, the type is derived from the id.
 */
package com.symerix.catalog.filters.advanced;

import java.io.Serializable;

public class FilterSelectionElement implements Serializable
{
    private static final long serialVersionUID = 3560885921886579050L;
    private String text;
    private String id;
    private int elementType;
    private boolean selected;

    public static final int ELEMENT_TYPE_TITLE = 0;
    public static final int ELEMENT_TYPE_SEPARATOR = 1;
    public static final int ELEMENT_TYPE_ITEM = 2;

    /**
     * Leaves elementType at 0, which is the title value, and leaves the other fields null or
     * false.
     */
    public FilterSelectionElement()
    {

    }

    /**
     * String.matches needs the whole id to match, so only an id of exactly three underscores makes
     * a title and only exactly SEP makes a separator. A null id throws NullPointerException.
     */
    public FilterSelectionElement(String text, String id, boolean selected)
    {
        this.text = text;
        this.id = id;
        this.selected = selected;

        if (id.matches("___"))
            elementType = ELEMENT_TYPE_TITLE;
        else if (id.matches("SEP"))
            elementType = ELEMENT_TYPE_SEPARATOR;
        else
            elementType = ELEMENT_TYPE_ITEM;
    }


    public FilterSelectionElement(String text, String id)
    {
        this.text = text;
        this.id = id;
        this.selected = false;

        if (id.matches("___"))
            elementType = ELEMENT_TYPE_TITLE;
        else if (id.matches("SEP"))
            elementType = ELEMENT_TYPE_SEPARATOR;
        else
            elementType = ELEMENT_TYPE_ITEM;
    }

    public void setElementType(int elementType) {
        this.elementType = elementType;
    }

    /**
     * Changing the id later does not recompute elementType.
     */
    public void setId(String id) {
        this.id = id;
    }

    public int getElementType() {
        return elementType;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setText(String text) {
        this.text = text;
    }
}
