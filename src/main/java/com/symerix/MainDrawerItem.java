/*
 * Holds the data for one drawer row. A type flag tells title rows from element rows, and each row
 * carries its display text. Element rows may add a selection text and an image URL, and title rows
 * carry an icon resource id. The static factories set the type together with the fields each kind
 * uses, and MainDrawerAdapter reads type, text, icon and selection text when it binds a row.
 */
package com.symerix;

public class MainDrawerItem {

	public static final int TYPE_ELEMENT = 1;
	public static final int TYPE_TITLE = 0;
	
	
	/**
	 * Creates an element with no selection text, so the adapter hides the selection field.
	 */
	public static MainDrawerItem getElementInstance(String text) {
		MainDrawerItem element = new MainDrawerItem();
		
		element.type = TYPE_ELEMENT;
		element.text = text;
		
		return element;
	}
	
	public static MainDrawerItem getElementInstance(String text, String textSelection) {
		MainDrawerItem element = new MainDrawerItem();
		
		element.type = TYPE_ELEMENT;
		element.text = text;
		element.textSelection = textSelection;
		
		return element;
	}
	
	public static MainDrawerItem getElementInstance(String text, String textSelection, String imgUrlSelection) {
		MainDrawerItem element = new MainDrawerItem();
		
		element.type = TYPE_ELEMENT;
		element.text = text;
		element.textSelection = textSelection;
		element.imgUrlSelection = imgUrlSelection;
		
		return element;
	}
	
	/**
	 * The adapter passes resIcon as a left compound drawable, where 0 means no icon.
	 */
	public static MainDrawerItem getTitleInstance(int resIcon, String text) {
		MainDrawerItem title = new MainDrawerItem();
		
		title.type = TYPE_TITLE;
		title.text = text;
		title.resIcon = resIcon;
		
		return title;
	}

	
	/**
	 * Defaults to 0, which equals TYPE_TITLE, for an instance made without a factory or setType.
	 */
	private int type;
	private int resIcon = 0;
	private String text = null;
	private String textSelection = null;
	private String imgUrlSelection = null;
	
	
	public String getImgUrlSelection() {
		return imgUrlSelection;
	}
	public int getResIcon() {
		return resIcon;
	}
	public String getText() {
		return text;
	}
	public String getTextSelection() {
		return textSelection;
	}
	public int getType() {
		return type;
	}

	public void setImgUrlSelection(String imgUrlSelection) {
		this.imgUrlSelection = imgUrlSelection;
	}
	public void setResIcon(int resIcon) {
		this.resIcon = resIcon;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setTextSelection(String textSelection) {
		this.textSelection = textSelection;
	}
	public void setType(int type) {
		this.type = type;
	}
}
