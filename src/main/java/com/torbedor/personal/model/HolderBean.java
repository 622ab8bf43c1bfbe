/*
 * Single-method contract returning a style name; several implementers in this package return null.
 */
package com.torbedor.personal.model;

public interface HolderBean {
	
	public String getStyleName();
}
