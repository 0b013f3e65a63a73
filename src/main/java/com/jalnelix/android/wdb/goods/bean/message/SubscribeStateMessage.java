package com.jalnelix.android.wdb.goods.bean.message;


/**
 * Message of the bottom bar to the detail page after a sale-notice subscription: the new buy limit state and button text.
 */
public class SubscribeStateMessage {
    public int limitStatus;
    public String buyButtonText;
    public boolean noticeSubScribed;
}
