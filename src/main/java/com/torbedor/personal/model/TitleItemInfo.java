/*
 * Adds one display text, viewText, to the fields of BaseItemInfo.
 */
package com.torbedor.personal.model;

public class TitleItemInfo extends BaseItemInfo {
    public String viewText;

}
