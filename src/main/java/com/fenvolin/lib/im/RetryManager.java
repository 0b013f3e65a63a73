package com.fenvolin.lib.im;

import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.im.request.ITcpRespHandler;
import com.fenvolin.lib.im.request.tcp.MsgSendHelper;
import com.fenvolin.lib.im.util.ImLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 长连接包等不到回包时的重发：同一个包（按包序号）最多再发 MAX_RETRY 次，收到回包后清掉计数
 */
public class RetryManager {

    public static final int MAX_RETRY = 2;

    private static final RetryManager sInstance = new RetryManager();

    private final Map<Integer, Integer> mRetryCounts = new ConcurrentHashMap<Integer, Integer>();

    public static RetryManager getInstance() {
        return sInstance;
    }

    /**
     * 还能重发时交给 MsgSendHelper 再发一次并返回 true；次数用完返回 false，由调用方报错
     */
    public boolean retry(Packet packet, ITcpRespHandler handler) {
        if (packet == null) {
            return false;
        }
        Integer count = mRetryCounts.get(packet.mPacketNum);
        int done = count == null ? 0 : count;
        if (done >= MAX_RETRY) {
            mRetryCounts.remove(packet.mPacketNum);
            return false;
        }
        mRetryCounts.put(packet.mPacketNum, done + 1);
        ImLog.info("retry packet " + packet.mPacketNum + " time " + (done + 1));
        MsgSendHelper.getInstance().sendPacket(packet, handler);
        return true;
    }

    public void recordSuccess(Packet packet) {
        if (packet != null) {
            mRetryCounts.remove(packet.mPacketNum);
        }
    }
}
