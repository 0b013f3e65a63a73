/*
 * Serializable message list request. The constructor starts timestamp at Long.MAX_VALUE and
 * lastAccessTime at 0, while limit and page stay at 0.
 */
package com.fenvolin.qualator.buyer.request;

import java.io.Serializable;

public class MsgListRequest implements Serializable {
    public long timestamp;
    public long lastAccessTime;
    public int limit;
    public int page;
    public MsgListRequest(){
        timestamp=Long.MAX_VALUE;
        lastAccessTime=0;
    }
}
