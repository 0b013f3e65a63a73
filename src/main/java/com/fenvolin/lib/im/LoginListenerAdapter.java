/*
 * Empty implementations of the ILoginListener callbacks, so a listener can extend this class and
 * override only the connection, data-receiving or reconnect events it needs.
 */
package com.fenvolin.lib.im;

/**
 * 登录接口适配类
 */
public class LoginListenerAdapter implements ILoginListener {

    /**
     * 已连接
     */
    @Override
    public void onConnectionSuccess() {
        
    }

    /**
     * 已关闭连接
     */
    @Override
    public void onConnectionClosed() {
        
    }

    /**
     * Called when a connection attempt starts; empty like the rest, so subclasses opt in.
     */
    @Override
    public void onStartConnect() {

    }

    /**
     * 正在接收数据
     */
    @Override
    public void onReceivingData() {

    }

    /**
     * 接收数据完成
     */
    @Override
    public void onReceiveDataComplete() {

    }

    /**
     * 重连
     *
     * @param type 重连类型
     */
    @Override
    public void onReconnecting(int type) {
        
    }

    /**
     * 重连失败
     */
    @Override
    public void onReconnectionFailed() {
        
    }
}
