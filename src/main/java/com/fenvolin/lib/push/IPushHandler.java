package com.fenvolin.lib.push;

/**
 * Handles a received push message on the main thread; noticeShown is true when the user already
 * clicked it in the notification bar.
 */
public interface IPushHandler {
    void onPushHandler(PushConstants.PushType pushType, String msg, boolean noticeShown);

    void onIgnorePushHandler(PushConstants.PushType pushType, String msg);
}
