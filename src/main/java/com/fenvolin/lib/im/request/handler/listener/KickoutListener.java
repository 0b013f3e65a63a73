package com.fenvolin.lib.im.request.handler.listener;

import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;

import melrelor.connect.PacketProcessor;

/**
 * 服务端的踢下线通知（子命令 kickout）：在别处登录后本机下线，交给 IMUtils.onKickout 发广播并退出登录
 */
public class KickoutListener implements PacketProcessor {

    @Override
    public void process(Packet packet) {
        ImLog.info("kicked out by server: " + packet);
        IMUtils.onKickout(IMHelper.getInstance().getAppContext());
    }
}
