/*
 * Serializable circle section with a title, a total, a URL and a list of CircleInfo entries;
 * getStyleName returns null.
 */
package com.torbedor.personal.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Circle implements HolderBean,Serializable {
	
	public static class CircleInfo implements Serializable {
		public String mImage;
		public String mUrl;
		public String mCircleName;
		public String mCircleId;
		public String mFansCount;// '看过的人'

		public String getFansNum() { //数字显示 "123456" 或者其他字符串  如 "看过的人"
			return mFansCount;
		}

	}

	public String mTitle;
	public int mTotal;
	public String mUrl;
	public ArrayList<CircleInfo> mList = new ArrayList<CircleInfo>();

	public Circle() {

	}

	/**
	 * Returns true for a null list as well as an empty one. mTotal is not consulted, so a nonzero
	 * total with no entries still counts as empty.
	 */
	public boolean isEmpty() {
		return (mList == null || mList.size() == 0);
	}

	@Override
	public String getStyleName() {
		return null;
	}

}
