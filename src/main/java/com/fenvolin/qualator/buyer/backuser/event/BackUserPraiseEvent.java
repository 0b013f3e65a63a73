package com.fenvolin.qualator.buyer.backuser.event;

import com.fenvolin.qualator.buyer.backuser.bean.BackUserFavourInfo;

import java.io.Serializable;

/**
 * Posted when the user praised (or took back the praise of) a saying on its detail page, so the
 * lists showing the saying update it without reloading.
 */
public class BackUserPraiseEvent implements Serializable {
    public long sayingId;
    public boolean praised;
    /** The user's praise entry: added to the saying's list when praised, matched by user when not. */
    public BackUserFavourInfo favourInfo;
}
