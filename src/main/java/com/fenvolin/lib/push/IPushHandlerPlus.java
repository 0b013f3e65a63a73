package com.fenvolin.lib.push;

/**
 * A push handler that also sees every payload as it arrives, before the ignore and repeat checks.
 */
public interface IPushHandlerPlus extends IPushHandler {
    void onReceivePushData(PushConstants.PushType pushType, String data, boolean userClicked);
}
