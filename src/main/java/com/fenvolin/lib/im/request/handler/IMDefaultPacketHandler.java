package com.fenvolin.lib.im.request.handler;

import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.im.request.ITcpRespHandler;

/**
 * 要整个回包的长连接请求处理器：回包交给 onPacketSuccess
 */
public abstract class IMDefaultPacketHandler implements ITcpRespHandler<Object> {

    @Override
    public Object parsePacket(Packet packet) {
        return packet;
    }

    @Override
    public void onSuccess(Object result) {
        if (result instanceof Packet) {
            onPacketSuccess((Packet) result);
        }
    }

    public abstract void onPacketSuccess(Packet response);

    @Override
    public void onProgress(int percent) {
    }
}
