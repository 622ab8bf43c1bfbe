/*
 * Holds endpoint URL constants, each built once at class load by appending a path to
 * PluginRely.URL_BASE_PHP. Those ending in "?" expect the caller to append a query string
 * directly.
 */
package com.torbedor.personal.util;

import com.torbedor.iReader.plugin.PluginRely;

public class ApiUrls {
    // 关注接口
    public static final String followUrl = PluginRely.URL_BASE_PHP + "/zyuc/api/user/follow?";
    // 发表回复接口
    public static final String replyAddUrl = PluginRely.URL_BASE_PHP + "/zyapi/sns/reply/add";
    // 主页 talk help 接口
    public static final String talkHelpUrl = PluginRely.URL_BASE_PHP + "/zyuc/homepage/talk/help?";
    // 勋章接口
    public static final String medalIndexUrl = PluginRely.URL_BASE_PHP + "/zyuc/api/profile/medal/index?";
    // 个人主页信息接口
    public static final String profileIndexUrl = PluginRely.URL_BASE_PHP + "/zyuc/api/profile/index?";
}
