/*
 * Carries a ranking response: a result code and message, a list of ranked users with avatar, VIP
 * and level details, and the reader's own totals, rank and title details in ReadInfo.
 */
package com.torbedor.personal.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RankingInfo implements Serializable {

    public int code;
    public String msg;

    /**
     * Starts empty rather than null, so it can be iterated before any entries are added.
     */
    public ArrayList<Rank> mRankList = new ArrayList<Rank>();

    public ReadInfo mReadInfo;

    public static class Rank implements Serializable {
        public String userId;
        public int rank;
        public String nick;
        public String avatar;
        public boolean vip;
        public int level;
        public String title;
        public String userVipStatus;
    }

    public static class ReadInfo implements Serializable {

        public int titleRank;
        public String title;
        public String avatar;
        public int totalHours;
        public String nick;
        public long lastRank;
        public int totalDays;
        public long rank;
        public double overStep;
        public String distanceTitle;
        public long distanceTime;
        public long readTime;
        public String shareIconStyle;
    }
}
