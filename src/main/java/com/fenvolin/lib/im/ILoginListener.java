package com.fenvolin.lib.im;

/**
 * 聊天连接与登录状态的回调
 */
public interface ILoginListener {

    void onConnectionSuccess();

    void onConnectionClosed();

    void onStartConnect();

    void onReceivingData();

    void onReceiveDataComplete();

    void onReconnecting(int type);

    void onReconnectionFailed();
}
