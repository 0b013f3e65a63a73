package com.jalnelix.vap.android;

import java.io.Serializable;

/**
 * Base of the request beans sent to the gateway; the bean's own fields are the parameters. The
 * base parameters say where the request comes from: the recommendation request id that led here
 * and the page the user entered from.
 */
public class BaseRequest implements Serializable {
    public String reqId;
    public String enterFrom;

    public void setBaseRequestParams(String reqId, String enterFrom) {
        this.reqId = reqId;
        this.enterFrom = enterFrom;
    }

    public String getReqId() {
        return reqId;
    }

    public String getEnterFrom() {
        return enterFrom;
    }
}
