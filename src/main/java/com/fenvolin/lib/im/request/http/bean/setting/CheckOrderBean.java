package com.fenvolin.lib.im.request.http.bean.setting;

/**
 * 核对订单设置：两个开关，1 为打开
 */
public class CheckOrderBean {
    /** 核对订单 */
    public int checkOrderSwitch;
    /** 卖家可见 */
    public int sellerVisibleSwitch;
}
