/*
 * Adds a quote's content, name and nick to the fields of BaseItemInfo.
 */
package com.torbedor.personal.model;

public class QuoteInfo extends BaseItemInfo {
    public String mContent;
    public String mName;
    public String mNick;
}
