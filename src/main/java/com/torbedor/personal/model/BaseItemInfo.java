/*
 * Base item with a ui_type code and content text; getStyleName returns null.
 */
package com.torbedor.personal.model;

public class BaseItemInfo implements HolderBean{

	public int ui_type;
	public String content;

	public BaseItemInfo() {

	}

	@Override
	public String getStyleName() {
		return null;
	}
}
