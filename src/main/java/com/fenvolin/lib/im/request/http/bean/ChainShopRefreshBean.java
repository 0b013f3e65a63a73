package com.fenvolin.lib.im.request.http.bean;

/**
 * 连锁店联系人刷新的进度：状态（1 刷新中，2 完成）与已刷新 / 总的联系人数
 */
public class ChainShopRefreshBean {
    public int status;
    public int finishContact;
    public int totalContact;
}
