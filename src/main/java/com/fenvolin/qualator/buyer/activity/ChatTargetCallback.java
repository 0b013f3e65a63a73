package com.fenvolin.qualator.buyer.activity;

import android.text.TextUtils;

import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMContact;

/**
 * The chat page's target: once it loads, the page keeps its user id and checks whether it is a
 * seller.
 */
class ChatTargetCallback implements IMContactManager.ILoadContactListener {

    private final IMChartActivity activity;

    ChatTargetCallback(IMChartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(IMContact contact) {
        if (activity.isFinishing() || !(contact instanceof IMChatContact)
                || TextUtils.isEmpty(((IMChatContact) contact).mSid)) {
            return;
        }
        activity.userId = ((IMChatContact) contact).mSid;
        activity.checkSellerStatus();
    }

    @Override
    public void onError() {
        // Without the target the page keeps toUserId and shows no seller action.
    }
}
