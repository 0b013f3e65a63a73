package com.fenvolin.lib.im.ui.topnotify;

import android.content.Context;

/**
 * The bar that leads to the same contact's other chat; the tap is set by ChatTopNotifyManager.
 */
public class ChatTopContactJumpLayout extends ChatTopNotifyLayout {

    public ChatTopContactJumpLayout(Context context) {
        super(context);
    }
}
