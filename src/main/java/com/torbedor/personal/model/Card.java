/*
 * Serializable card section with a title, a total, a URL and a list of CardInfo entries;
 * getStyleName returns null.
 */
package com.torbedor.personal.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Card implements HolderBean,Serializable{

	public String mTitle;
	public int mTotal;
	public String mUrl;
	/**
	 * Starts as an empty list, so a freshly built Card has a non-null mList.
	 */
	public ArrayList<CardInfo> mList = new ArrayList<CardInfo>();

	public static class CardInfo implements Serializable{

		public String mImage;
		public String mUrl;
		public String mTs;
		public String mContent;
		public String mCircleName;
		public int mReplyNum;
		public int mLikeNum;
	}

	public Card() {
		
	}

	@Override
	public String getStyleName() {
		return null;
	}
}
