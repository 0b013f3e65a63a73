package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * Buy counts of the asked items, in the order asked.
 */
public class EvaluateBuyNumResponse implements Serializable {
    public List<ItemCard> itemCardList;

    public static class ItemCard implements Serializable {
        public String recReason;
        public long recNum;
    }
}
