/*
 * Response bean holding the single flag from the server's publish check.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class FeedCheckPubNum {
    public boolean isSucess;    //是否可以显示发布按钮
}
