package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;
import java.util.List;

/**
 * The delivery types (express, pick up, city delivery) a shop offers.
 */
public class ExpressTypeData implements Serializable {
    public List<ExpressType> type_list;
    public String tips;
    public static class ExpressType implements Serializable {
        public int type;
        public String desc;
        public int selected;
        public int can_select;
    }
}
