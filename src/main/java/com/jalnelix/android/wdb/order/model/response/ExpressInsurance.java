package com.jalnelix.android.wdb.order.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * The freight insurance of an order: its title, description and the actions the buyer can take.
 */
public class ExpressInsurance implements Serializable {
    public String insuranceDesc;
    public String bizDesc;
    public List<Action> action;

    public static class Action implements Serializable {
        public String text;
        public String url;
    }
}
