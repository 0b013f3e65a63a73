/*
 * Captures the arguments of one bind call and, when the bound view is clicked, hands them with the
 * clicked view to the proxy's handleBindViewClick, so the proxy keeps no per-view state.
 */
package com.fenvolin.lib.im.extension;

import android.content.Context;
import android.view.View;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMMessage;

/**
 * Forwards a click on a bound item view to the proxy together with the captured bind arguments.
 */
public final class BindViewClickListener implements View.OnClickListener {
    public final CommonMsgItemViewProxy proxy;
    public final IMMessage message;
    public final boolean flag;
    public final IMConversation conversation;
    public final Context context;

    public BindViewClickListener(CommonMsgItemViewProxy proxy, IMMessage message, boolean flag, IMConversation conversation, Context context) {
        this.proxy = proxy;
        this.message = message;
        this.flag = flag;
        this.conversation = conversation;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is passed last so the proxy can tell which bound view fired.
        proxy.handleBindViewClick(message, flag, conversation, context, v);
    }
}
