/*
 * Holds the arguments for one later call to the proxy's handleMessageClick, so a click handler can
 * be built when a row is bound while the call itself runs only when the view is clicked. All
 * values are fixed at construction and kept in public final fields.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Context;
import android.view.View;

import com.fenvolin.lib.im.IMMessage;

public final class CheckOrderClickListener implements View.OnClickListener {
    public final CheckOrderMsgItemViewProxy proxy;
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;
    public final String fifth;
    public final Context context;
    public final IMMessage message;

    public CheckOrderClickListener(
            CheckOrderMsgItemViewProxy proxy,
            String first,
            IMMessage message,
            String second,
            Context context,
            String third,
            String fourth,
            String fifth) {
        this.proxy = proxy;
        this.first = first;
        this.message = message;
        this.second = second;
        this.context = context;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final void onClick(View view) {
        // Passes the stored values in the same order the constructor took them (minus the proxy),
        // with the clicked view added as the last argument.
        proxy.handleMessageClick(first, message, second, context, third, fourth, fifth, view);
    }
}
