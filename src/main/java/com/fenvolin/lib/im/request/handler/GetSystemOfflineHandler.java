package com.fenvolin.lib.im.request.handler;

import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.im.request.ITcpRespHandler;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.wire.sys.CSysGetOfflineMsgResp;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

/**
 * 系统离线消息一页的处理器：回包解析成 SysOfflineResult 交给 onSuccess；offset 大于 0 表示还有下一页
 */
public abstract class GetSystemOfflineHandler extends NetworkCallbackFactory.AbsRespDefaultCallback
        implements ITcpRespHandler<Object> {

    public static class SysOfflineResult {
        public long offset;
        public long now;
        public List<ByteString> msgDatas = new ArrayList<>();
    }

    @Override
    public Object parsePacket(Packet packet) {
        SysOfflineResult result = new SysOfflineResult();
        if (packet == null || packet.mContent == null || packet.mContent.size() == 0) {
            return result;
        }
        try {
            CSysGetOfflineMsgResp resp = CSysGetOfflineMsgResp.ADAPTER.decode(packet.mContent);
            result.offset = resp.offset != null ? resp.offset : 0;
            result.now = resp.now != null ? resp.now : 0;
            result.msgDatas.addAll(resp.msg_datas);
        } catch (Exception e) {
            ImLog.error("parse system offline message error", e);
        }
        return result;
    }

    @Override
    public void onSuccess(Object data) {
        if (data instanceof SysOfflineResult) {
            onSysOfflineResult((SysOfflineResult) data);
        }
    }

    public abstract void onSysOfflineResult(SysOfflineResult sysOfflineResult);
}
