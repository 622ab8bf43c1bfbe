/*
 * Maps the subscribe and subscribe_week JSON objects, each a rank and an is_first_top flag, to
 * fields through fastjson JSONField names.
 */
package com.torbedor.personal.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class RankInfo {

    @JSONField(name = "subscribe")
    public Subscribe subscribe;
    @JSONField(name = "subscribe_week")
    public Subscribe subscribeWeek;

    public static class Subscribe implements Serializable {
        @JSONField(name = "rank")
        public int rank;
        @JSONField(name = "is_first_top")
        public boolean isFirstTop;
    }
}
