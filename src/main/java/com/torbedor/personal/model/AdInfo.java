/*
 * Holds an advertisement's image URL and target URL as two public strings.
 */
package com.torbedor.personal.model;

public class AdInfo {
	
	public String mImgUrl;
	public String mUrl;

}
