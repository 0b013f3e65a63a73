package com.fenvolin.lib.im.request.http.bean.subaccount;

import java.util.List;

/**
 * 各子账号最近接待的联系人的一页：还要不要往下拉，下一页从哪个时间开始
 */
public class SubAccountRecentContactList {
    public boolean isNeedPull;
    /** 下一页的起点；为空时取这一页最后一条消息的时间 */
    public Long incrTime;
    public List<SubAccountContactBean> allSubAccountContactList;

    public static class SubAccountContactBean {
        public long uid;
        public long realUid;
        /** 接待的子账号 */
        public long subUid;
        public int userSourceType;
        public int mConsultSourceFrom;
        public String name;
        public String headImg;
        /** 接待这个联系人的子账号 */
        public String subAccountName;
        public LastMessage lastMessage;
    }

    public static class LastMessage {
        public long time;
        public int msgType;
        public int msgMediaType;
        public String msgData;
        public String detail;
        /** 服务端给的摘要，为空时由消息内容生成 */
        public String msgSummary;
    }
}
