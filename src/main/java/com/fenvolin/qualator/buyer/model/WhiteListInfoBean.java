package com.fenvolin.qualator.buyer.model;

public class WhiteListInfoBean {
    public String url;

    public String icon;

    /**
     * Defaults to false when the response omits it.
     */
    public boolean checkResult;
}
