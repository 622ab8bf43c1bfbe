/*
 * Fastjson-bound rank tag: each field maps to the JSON key named in its JSONField annotation.
 */
package com.torbedor.personal.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class AuthorRankTag implements Serializable {

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "style")
    public String style; //"bf5133"

    @JSONField(name = "rank")
    public int rank;

}
