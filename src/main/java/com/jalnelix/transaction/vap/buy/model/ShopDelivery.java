package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;
import java.util.List;

/**
 * When a shop delivers: how long ahead an order must come, and the time slots.
 */
public class ShopDelivery implements Serializable {
    public int aheadMinDay;
    public int aheadMinHour;
    public int aheadMinMinute;
    public int aheadMaxDay;
    public int aheadMinSwitch;
    /** 0: the buyer need not choose a delivery time. */
    public int fillTimeType;
    public int timeDeliverySwitch;
    public List<String> timeQuantumList;
}
