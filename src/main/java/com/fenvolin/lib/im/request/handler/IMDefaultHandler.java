package com.fenvolin.lib.im.request.handler;

import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.im.request.ITcpRespHandler;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;

/**
 * 不解析回包的处理器：既可作为发送消息的回调，也可作为长连接请求的处理器；回包原样交给 onSuccess(Packet)
 */
public abstract class IMDefaultHandler extends NetworkCallbackFactory.AbsRespDefaultCallback implements ITcpRespHandler<Object> {

    @Override
    public Object parsePacket(Packet packet) {
        return packet;
    }

    @Override
    public void onSuccess(Object result) {
        if (result instanceof Packet) {
            onSuccess((Packet) result);
        }
    }

    public void onSuccess(Packet packet) {
    }
}
