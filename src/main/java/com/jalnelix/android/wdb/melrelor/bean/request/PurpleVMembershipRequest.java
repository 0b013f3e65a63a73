/*
 * Wraps one numeric pvShopId for a request. The only constructor needs it, so every instance
 * starts with a value.
 */
package com.jalnelix.android.wdb.melrelor.bean.request;

import java.io.Serializable;

public class PurpleVMembershipRequest implements Serializable {
    private long pvShopId;

    public PurpleVMembershipRequest(long pvShopId) {
        this.pvShopId = pvShopId;
    }

    public long getPvShopId() {
        return pvShopId;
    }

    public void setPvShopId(long pvShopId) {
        this.pvShopId = pvShopId;
    }
}
