package com.jalnelix.android.wdb.goods.model.commodity;

import java.io.Serializable;
import java.util.List;

/**
 * What a buyer appended to a comment later, with the seller's reply to it.
 */
public class CommodityAppendCommentBean implements Serializable {
    public String addTime;
    public String appendContent;
    public List<String> imageList;
    public String sellerReplyContent;
    public List<String> sellerReplyImageList;
}
