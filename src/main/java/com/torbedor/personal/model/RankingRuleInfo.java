/*
 * Holds ranking rules as a code, a message and typed rule entries, each carrying level bands that
 * pair a start and end bound with a rank and a title.
 */
package com.torbedor.personal.model;

import java.io.Serializable;
import java.util.List;

public class RankingRuleInfo implements Serializable {
    public int code;
    public String msg;
    public List<RuleInfo> rulerData;

    public static class RuleInfo implements Serializable {
        public String type;
        public String value;
        public List<RankLevel> list;
    }

    public static class RankLevel implements Serializable {
        public int start;
        public int end;
        public int rank;
        public String title;
    }
}
