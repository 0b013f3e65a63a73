package com.fenvolin.lib.im.request.http.bean.common;

import java.io.Serializable;

/**
 * 商城版开通状态：openStatus 0 未开通，1 已开通，其他 已过期
 */
public class MallShopBean implements Serializable {
    public int openStatus;
}
