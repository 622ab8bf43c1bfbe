/*
 * Fastjson-bound user flags; the boolean isVip is read from the JSON key is_vip.
 */
package com.torbedor.personal.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CurUserInfo implements Serializable {

    @JSONField(name = "openVipUrl")
    public String openVipUrl;

    @JSONField(name = "is_vip")
    public boolean isVip;
}
