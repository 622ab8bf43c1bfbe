/*
 * Holds a voice work's header: covers, title, subtitle, author and id, with no behavior.
 */
package com.torbedor.personal.model;

import java.io.Serializable;

public class VoiceHeader implements Serializable {
    public String cover;
    public String headPic;//背景封面图
    public String name;//标题
    public String subtitle;//副标题
    public String author;
    public String id;
    public String coverSquare;
}
