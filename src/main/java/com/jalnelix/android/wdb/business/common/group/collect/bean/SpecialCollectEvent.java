/*
 * Holds a shop ID with a special-follow flag in a serializable object, built through the
 * constructor or a static factory.
 */
package com.jalnelix.android.wdb.business.common.group.collect.bean;

import java.io.Serializable;

/**
 * @description: 特别关注event
 */

public class SpecialCollectEvent implements Serializable {

    public boolean specialCollected;
    public String shopId;

    public SpecialCollectEvent(boolean specialCollected, String shopId) {
        this.specialCollected = specialCollected;
        this.shopId = shopId;
    }

    /**
     * Takes shopId before the flag, the reverse of the constructor's order, and creates a new
     * instance on each call.
     */
    public static SpecialCollectEvent obtainSpecialCollectEvent(String shopId, boolean specialCollected) {
        return new SpecialCollectEvent(specialCollected, shopId);
    }
}
