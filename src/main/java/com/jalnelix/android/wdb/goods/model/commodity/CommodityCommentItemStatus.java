package com.jalnelix.android.wdb.goods.model.commodity;

import java.io.Serializable;

/**
 * Comment counts of an item: in all, good (of them given by default), medium, bad, with
 * pictures, with video and appended.
 */
public class CommodityCommentItemStatus implements Serializable {
    public int total;
    public int goodNum;
    public int defaultGoodNum;
    public int mediumNum;
    public int badNum;
    public int imgNum;
    public int videoNum;
    public int appendNum;
}
