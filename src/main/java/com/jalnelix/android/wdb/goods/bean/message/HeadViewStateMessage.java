package com.jalnelix.android.wdb.goods.bean.message;

import android.app.Activity;

/**
 * Message of the detail page to its head video: whether the head is on screen. Only the views of sendMessageActivity act on it.
 */
public class HeadViewStateMessage {
    public Activity sendMessageActivity;
    public boolean isVisible;
}
