/*
 * Serializable cashier start-up config for a degraded interface: a degradeType code, three TYPE_
 * constants and the cashier link.
 */
package com.fenvolin.payment.model;

/**
 * 接口降级时收银台初始化配置
 */
public class InitConfModel implements java.io.Serializable {
    public static final int TYPE_NATIVE = 0;
    public static final int TYPE_H5 = 1;
    public static final int TYPE_WEEX = 2;

    public int degradeType;
    public String cashierUrl;//收银台链接
}
