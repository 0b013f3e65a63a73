/*
 * Plain holder of userId, feedId and an int deleteSign, with no logic.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class DeleteMessageRecordBean {
    public String userId;
    public String feedId;
    public int deleteSign;
}
