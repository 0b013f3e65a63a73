package com.fenvolin.lib.im.request.http.bean;

import java.util.List;

/**
 * 可转接的客服一页：客服 uid、名字、所在店铺，serviceStatus 3 为忙碌，onLineStatus 1 在线、2 离线
 */
public class SwitchCustomList {
    public List<SwitchCustomBean> chainShopCustomerListInfos;

    public static class SwitchCustomBean {
        public String uid;
        public String name;
        public String shopName;
        public int serviceStatus;
        public int onLineStatus;
    }
}
