package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;
import java.util.List;

/**
 * Buy counts and recommend reasons of items, one entry per buyer, item and shop.
 */
public class EvaluateBuyNumRequest implements Serializable {
    public List<Info> itemCardRequestList;

    public static class Info implements Serializable {
        public String buyerId;
        public String itemId;
        public String shopId;
    }
}
