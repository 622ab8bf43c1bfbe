/*
 * Holds one medal's display data: its name, type, image and level, and whether and when the user
 * received it. It also holds an optional action Button and the share fields that setShareData
 * fills in. MedalPage.Body.Medal extends it, so medal list entries carry all of these fields.
 */
package com.torbedor.personal.model.medal;

import java.io.Serializable;

public class MedalDetail implements Serializable {

    public String typeId;
    public int    count; // 已阅读人数
    public String id;
    public String name;
    public String achieveName; // 勋章名
    public String achieveType; // 勋章类型
    public String desc;
    public String image;
    public String level;
    public boolean isReceived; // 是否已获得
    public String receivedTime; // 获得勋章的时间
    public Button button;
    // 勋章分享需要携带的额外信息
    public String nickName;
    public String portrait;
    public String tip;
    public String qrText;
    public String qrImg;
    public boolean canShare; // 是否有分享按钮
    public String progress; // 进度

    /**
     * An action button under a medal: isShow decides whether it appears, text and guideText are
     * its labels, isGray picks the grey style, and url is where it leads.
     */
    public static final class Button implements Serializable {

        public boolean isShow;
        public String text;
        /**
         * 是否是用户自有勋章
         */
        public boolean isUserOwnedOnly;
        /**
         * 引导文案
         */
        public String guideText;
        /**
         * 是否是灰色按钮
         */
        public boolean isGray;
        public String  url;

        /**
         * Plain accessors for isUserOwnedOnly, alongside the public field.
         */
        public boolean isUserOwnedOnly() {
            return isUserOwnedOnly;
        }

        public void setUserOwnedOnly(boolean userOwnedOnly) {
            isUserOwnedOnly = userOwnedOnly;
        }
    }

    /**
     * The shareUrl argument is stored in qrImg and not in a field of its own. tip and canShare are
     * left untouched.
     */
    public void setShareData(String nickName, String portrait, String qrText, String shareUrl) {
        this.nickName = nickName;
        this.portrait = portrait;
        this.qrText = qrText;
        this.qrImg = shareUrl;
    }
}
