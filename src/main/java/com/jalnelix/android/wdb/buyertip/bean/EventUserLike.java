package com.jalnelix.android.wdb.buyertip.bean;

import java.io.Serializable;

/**
 * Posted on "user_like" when a praise changes: which content (type 1 a buyer tip) and the new state.
 */
public class EventUserLike implements Serializable {
    public long contentId;
    public int contentType;
    public boolean isLike;
}
