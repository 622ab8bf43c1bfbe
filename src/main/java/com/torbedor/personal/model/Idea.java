/*
 * Serializable list of IdeaInfo entries with a total, which getIdeaNum formats for display.
 */
package com.torbedor.personal.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Idea implements HolderBean,Serializable{

	public static class IdeaInfo implements Serializable {

		public String mId;
		public String mPic;
		public String mName;
		public int mNoteCount;
	}

	public ArrayList<IdeaInfo> mList = new ArrayList<IdeaInfo>();

	public int mTotal;

	public Idea() {
		
	}

	/**
	 * Totals below 10000 come back as digits. Up to 99,999,999 they are shown in whole units of
	 * 10,000 rounded down, so 123456 gives "12w+". Anything from 100,000,000 up is capped at
	 * "9999w+".
	 */
	public String getIdeaNum() {  // 1110   1w+   9999w+
		if (mTotal < 10000) {
			return String.valueOf(mTotal);
		} else if (mTotal < 100000000) {

				return mTotal / 10000 + "w+";

		} else {
			return "9999w+";
		}
	}

	@Override
	public String getStyleName() {
		return null;
	}
}
