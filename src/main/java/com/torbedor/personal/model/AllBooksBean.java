/*
 * A serializable list of books with a title, a total count and a URL. Each BookItem carries
 * display fields and two getters that return a zero text when the reader-count strings are empty.
 */
package com.torbedor.personal.model;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 全部书籍（最近阅读 我的书架等）
 */

public class AllBooksBean implements java.io.Serializable {
		
	public static class BookItem implements java.io.Serializable {

		public String mUrl;
		public String mName;
		public String mPic;
		public String mDesc;
		public String mCategory;
		public String mKeyWord;
		public long bid;
		public int mUv;
		public String mUvString;//阅读人数
		public String uvText;
		public String mSnsUrl;
		public double mBookRating;

		/**
		 * Returns "0" when mUvString is null or empty; mUv is not consulted.
		 */
		public String getUv() {
			if (TextUtils.isEmpty(mUvString)) {
				return "0";
			}
			return mUvString;
		}

		public String getUvPeopleReadNum() {
			if (TextUtils.isEmpty(uvText)) {
				return "0人在读";
			}
			return uvText;
		}
	}

	public String mTitle;
	public int mTotalRecord;
	public String mUrl;
	public String mWordCountText;
	public ArrayList<BookItem> mItems = new ArrayList<BookItem>();

	public AllBooksBean() {
		
	}
}
