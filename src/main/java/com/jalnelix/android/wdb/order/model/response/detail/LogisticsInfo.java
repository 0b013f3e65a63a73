package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;

public class LogisticsInfo implements Serializable {
    public static class Distributor implements Serializable {
    }
}
