/*
 * Carries an image and the link it opens, read from the order-detail response.
 */
package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;

/**
 * @Description: 新订单详情页跳转入口
 */
public class MidSkipInfo implements Serializable {
    public String img;
    public String skipUrl;

}
