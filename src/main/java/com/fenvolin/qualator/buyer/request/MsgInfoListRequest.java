/*
 * Serializable message list request paged by page and lastReqTime. limit defaults to 32.
 */
package com.fenvolin.qualator.buyer.request;

import java.io.Serializable;

public class MsgInfoListRequest implements Serializable {
    public String userId;
    public int page;
    public String scopeId;
    public int limit = 32;

    public long lastReqTime;

}
