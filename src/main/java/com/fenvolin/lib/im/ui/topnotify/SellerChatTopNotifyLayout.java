package com.fenvolin.lib.im.ui.topnotify;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.fenvolin.lib.im.R;

/**
 * The warning ("red") notice bar, put at the top of the chat list; it can be closed.
 */
public class SellerChatTopNotifyLayout extends ChatTopNotifyLayout {

    public SellerChatTopNotifyLayout(Context context) {
        super(context);
        mNotifyTV.setTextColor(ContextCompat.getColor(context, R.color.im_card_title_red));
        mNotifyCloseIV.setVisibility(VISIBLE);
    }
}
