package com.jalnelix.android.wdb.talk.model;

/**
 * 配置中心的 TalkConfig：历史消息每页条数与最多条数
 */
public class TalkConfigBean {
    public int historyPageLimit;
    public int historyAllLimit;
}
