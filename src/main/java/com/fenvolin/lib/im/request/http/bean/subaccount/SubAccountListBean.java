package com.fenvolin.lib.im.request.http.bean.subaccount;

import java.util.List;

/**
 * 店铺的子账号，离线消息池按它们过滤
 */
public class SubAccountListBean {
    public List<SubAccountBean> subAccountList;

    public static class SubAccountBean {
        public long subUid;
        public String name;
        /** 1 是店主自己的账号 */
        public int isShop;
        public boolean isSelect;
    }

    /** 等待时间的过滤项，分钟；负数表示超过这个时间 */
    public static class FilterTime {
        public String title;
        public long time;
        public boolean isSelect;
    }
}
