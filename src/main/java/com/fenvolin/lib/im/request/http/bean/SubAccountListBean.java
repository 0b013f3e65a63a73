package com.fenvolin.lib.im.request.http.bean;

import java.util.List;

/**
 * 一个子账号最近接待的联系人
 */
public class SubAccountListBean {
    public List<SubContactBean> subAccountList;

    public static class SubContactBean {
        public String uid;
        public String realUid;
        public String name;
        public String headImg;
        /** 买过几次 */
        public int dealCount;
        public String lastMessageContent;
        /** 毫秒时间，十进制文字 */
        public String lastMessageTime;
    }
}
