/*
 * Two public string fields with no logic; the id is text.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class AddSellerNoteBean {
    /** 卖家留言ID **/
    public String feedId;
    /** 留言分享页URL **/
    public String html5Url;
}
