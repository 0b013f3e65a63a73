package com.jalnelix.android.wdb.im.extent;

import java.io.Serializable;

/**
 * 收款页交回聊天页的一笔收款：店铺名与头像、金额、备注和付款链接，聊天页据此发收款卡片
 */
public class IMPay implements Serializable {
    public String name;
    public String shopLogo;
    public String count;
    public String remark;
    public String url;
}
