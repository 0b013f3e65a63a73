package com.jalnelix.android.wdb.im.thor.model;

import java.io.Serializable;

/**
 * 群聊顶部的一个活动（投票等）：type 选样式（2 为“更多”），activityNumber 为参与数
 */
public class ActivityBean implements Serializable {
    public int type;
    public String headImg;
    public int activityNumber;
    public String activityUrl;
    public boolean isMore;
}
