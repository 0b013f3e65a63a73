package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * A way of delivery with its fee and promised time.
 */
public class Express implements Serializable {
    public String expressFee;
    public String expressName;
    public ExpressTimeliness expressTimeless;
    public String getExpressFee() {
        return expressFee;
    }
    public String getExpressName() {
        return expressName;
    }
    public ExpressTimeliness getExpressTimeless() {
        return expressTimeless;
    }
    public static class ExpressTimeliness implements Serializable {
        public String preText;
        public String alertText;
    }
}
