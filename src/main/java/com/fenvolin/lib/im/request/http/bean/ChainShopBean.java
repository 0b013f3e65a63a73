package com.fenvolin.lib.im.request.http.bean;

/**
 * 连锁店的一家店铺：店铺 id、名字、店主 uid，isSelect 是过滤列表里的选中项
 */
public class ChainShopBean {
    public String shopId;
    public String shopName;
    public String shopUid;
    public boolean isSelect;
}
