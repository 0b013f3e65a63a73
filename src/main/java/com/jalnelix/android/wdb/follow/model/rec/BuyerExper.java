package com.jalnelix.android.wdb.follow.model.rec;

import java.io.Serializable;
import java.util.List;

/**
 * A buyer's experience note on an item: its text, its pictures and how many notes the item has.
 */
public class BuyerExper implements Serializable {
    public String content;
    public List<String> pics;
    public int recNum;
}
