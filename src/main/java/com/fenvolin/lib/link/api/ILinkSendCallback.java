package com.fenvolin.lib.link.api;

/**
 * Outcome of one message sent over the long link (bind, subscribe, data).
 */
public interface ILinkSendCallback {
    void onSuccess();

    void onFailed(int errorCode, String errorMessage);
}
