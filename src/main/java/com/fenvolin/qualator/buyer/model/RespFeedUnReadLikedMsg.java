/*
 * Serializable holder of a boxed unread liked count that stays null when unset. The accessors read
 * and write the package-private field directly.
 */
package com.fenvolin.qualator.buyer.model;

import com.jalnelix.vap.android.BaseRequest;

import java.io.Serializable;

public class RespFeedUnReadLikedMsg extends BaseRequest implements Serializable {

    Long unReadLikedCount;

    public Long getUnReadLikedCount() {
        return unReadLikedCount;
    }

    public void setUnReadLikedCount(Long unReadLikedCount) {
        this.unReadLikedCount = unReadLikedCount;
    }
}
