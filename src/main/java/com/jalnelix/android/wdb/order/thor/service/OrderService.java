/*
 * Looks up the order trade service implementation from the ThorManager singleton each time
 * getService is called.
 */
package com.jalnelix.android.wdb.order.thor.service;

import com.jalnelix.android.lib.protocol.thor.ThorManager;

/**
 * 订单thor服务
 */
public class OrderService {
    /**
     * 获取订单thor服务
     */
    public static OrderTradeService getService() {
        ThorManager thorManager = ThorManager.getInstance();
        return thorManager.getService(OrderTradeService.class);
    }
}
