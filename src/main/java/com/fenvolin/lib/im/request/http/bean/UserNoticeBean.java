package com.fenvolin.lib.im.request.http.bean;

/**
 * 会话列表顶部公告：文案和点击跳转链接
 */
public class UserNoticeBean {
    public String notice;
    public String url;
}
