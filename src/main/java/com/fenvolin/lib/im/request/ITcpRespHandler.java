package com.fenvolin.lib.im.request;

import com.fenvolin.lib.im.packet.Packet;

/**
 * 长连接请求的结果：回包先经 parsePacket 解析，再交给 onSuccess
 */
public interface ITcpRespHandler<T> {

    T parsePacket(Packet packet);

    void onSuccess(T result);

    void onError(int errorCode, String errorMsg);

    void onProgress(int percent);
}
