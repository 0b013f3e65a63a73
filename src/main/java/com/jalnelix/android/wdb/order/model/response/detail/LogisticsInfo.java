package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.List;

/**
 * How an order ships: the express company and number, the latest tracking line, or the local distributor.
 */
public class LogisticsInfo implements Serializable {
    public int expressType;
    public String expressName;
    public String expressNo;
    public String expressUrl;
    public String deliverTimesDesc;
    public LogisticRecentInfo logisticRecentInfo;
    public Distributor distributor;

    public static class LogisticRecentInfo implements Serializable {
        public String text;
        public String time;
    }

    public static class Distributor implements Serializable {
        public String name;
        public String phone;
    }
}
