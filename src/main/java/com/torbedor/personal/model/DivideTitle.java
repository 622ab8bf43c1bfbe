/*
 * Carries a title text and reports the fixed style name "title_divide".
 */
package com.torbedor.personal.model;

public class DivideTitle implements HolderBean {

	public String titleName;

	@Override
	public String getStyleName() {
		return "title_divide";
	}
}
