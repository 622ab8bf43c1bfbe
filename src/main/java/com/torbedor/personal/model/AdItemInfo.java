/*
 * Adds one AdInfo reference to the fields inherited from BaseItemInfo.
 */
package com.torbedor.personal.model;

public class AdItemInfo extends BaseItemInfo{

	public AdInfo adInfo;
}
