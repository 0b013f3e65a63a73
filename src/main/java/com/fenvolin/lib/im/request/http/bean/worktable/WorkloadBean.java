package com.fenvolin.lib.im.request.http.bean.worktable;

/**
 * 客服工作量报表的一行：客服名、接待人数、回复消息数
 */
public class WorkloadBean {
    public String ccName;
    public int receptionNum;
    public int replyNum;
}
