package com.fenvolin.lib.im.request.http.bean.worktable;

/**
 * 客服考勤报表的一行：客服名、首次上线、最后下线、在线时长（服务端已格式化）
 */
public class WorkTimeBean {
    public String ccName;
    public String onlineTime;
    public String offlineTime;
    public String onlineDuration;
}
