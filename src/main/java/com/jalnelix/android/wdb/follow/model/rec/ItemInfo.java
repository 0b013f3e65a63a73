package com.jalnelix.android.wdb.follow.model.rec;

import java.io.Serializable;

/**
 * The item a recommended feed is about, as the cover shows it.
 */
public class ItemInfo implements Serializable {
    public String itemId;
    public String itemMainPic;
}
