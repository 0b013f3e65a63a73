package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;
import java.util.List;

/**
 * Extra payments of the order (stored value, subsidy), line by line.
 */
public class AdditionPaymentInfo implements Serializable {
    public List<AdditionPaymentDetail> details;
    public static class AdditionPaymentDetail implements Serializable {
        public String key;
        public String prefix;
        public String value;
    }
}
