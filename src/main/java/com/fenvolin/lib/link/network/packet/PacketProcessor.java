/*
 * Routes received packets to the link layer. dispatch drops repeated PBDATA sequence numbers,
 * reports every arrival, and posts a DispatchTask to one background HandlerThread. The task
 * switches on the command, decodes the payload with Wire adapters into message objects, and passes
 * them to LinkManager, the heartbeat blocker or the heartbeat manager. The thread, the handler and
 * the seen-seq list are static and shared. init must run before dispatch, and release stops the
 * thread, drops queued tasks and forgets the seen seqs.
 */
package com.fenvolin.lib.link.network.packet;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.fenvolin.lib.link.LinkEventTracker;
import com.fenvolin.lib.link.message.AckMessage;
import com.fenvolin.lib.link.message.BindMessage;
import com.fenvolin.lib.link.message.CommonMessage;
import com.fenvolin.lib.link.message.SubscribeMessage;
import com.fenvolin.lib.link.network.heartbeat.SmartHeartBeatManager2;
import com.fenvolin.lib.link.wire.Multi_header;
import com.fenvolin.lib.link.wire.PB_Header;
import com.fenvolin.lib.link.wire.UserLoginResp;
import com.fenvolin.lib.link.wire.UserSubscribeGroupResp;
import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.util.ArrayList;
import java.util.List;

import melrelor.link.LinkManager;
import melrelor.linkutil.Blocker;
import melrelor.linkutil.LinkLog;
import melrelor.linkutil.LinkUtils;

public class PacketProcessor {

    /**
     * init replaces this instance and release clears it; getInstance returns null until init has
     * run.
     */
    private static PacketProcessor instance;

    private Context context;

    /**
     * Because these are static, the thread, the handler and recentSeqs are shared by every
     * instance; a new instance created by init reuses them through startThread.
     */
    private static HandlerThread thread;
    private static Handler handler;

    /**
     * Holds the seqs of PBDATA packets already seen; 500 is only the initial capacity, and entries
     * stay until release clears the list.
     */
    private static List<Integer> recentSeqs = new ArrayList<Integer>(500);


    private PacketProcessor(int i, Context context) {
        this.context = context;
        startThread();
    }

    public static PacketProcessor init(int i, Context context) {
        // Releasing first quits the old thread and discards its queued tasks and remembered seqs
        // before the new instance starts a fresh thread.
        if (instance != null) {
            release();
        }
        instance = new PacketProcessor(i, context);
        return instance;
    }

    public static PacketProcessor getInstance() {
        return instance;
    }

    public static void startThread() {
        // The thread is created only once, and the handler is bound to its looper, so every
        // DispatchTask runs in order on this one thread.
        if (thread == null) {
            thread = ShadowHandlerThread.newHandlerThread("PacketProcessorThread",
                    "\u200bcom.fenvolin.lib.link.network.packet.PacketProcessor");
            ShadowThread.setThreadName(thread,
                    "\u200bcom.fenvolin.lib.link.network.packet.PacketProcessor").start();
        }

        if (handler == null) {
            handler = new Handler(thread.getLooper());
        }
    }

    public static void release() {
        if (instance != null) {
            instance =  null;
        }

        if (handler != null) {
            // Passing null removes every pending callback and message, so packets that were posted
            // but have not yet run are dropped.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (thread != null) {
            thread.quit();
            thread = null;
        }

        if (recentSeqs != null) {
            recentSeqs.clear();
        }
    }

    public void dispatch(Packet2 packet) {
        // This check runs on the caller's thread before the task is posted, so duplicates are
        // filtered out before they reach the handler.
        boolean isDuplicated = checkDuplicate(packet);

        // Every packet is reported, duplicates included, and the flag tells the two apart.
        LinkEventTracker.reportReceivedMessage(context, packet.seq, isDuplicated);

        if (isDuplicated) {
            return;
        }

        // handler is set by startThread, so dispatch needs init to have run first.
        handler.post(new DispatchTask(packet));
    }

    private boolean checkDuplicate(Packet2 packet) {
        // Only PBDATA packets are de-duplicated; all other commands always pass. For two PBDATA
        // packets with seq 7, the first adds 7 and returns false, and the second finds 7 and
        // returns true, so dispatch reports it and stops.
        if (packet.command == PacketConstants.PacketCommand.PBDATA) {
            if (recentSeqs.contains(packet.seq)) {

                LinkLog.debug(""+packet.toString());
                return true;
            } else {
                recentSeqs.add(packet.seq);
            }
        }
        return false;
    }

    /**
     * Handles one received packet on the processor thread.
     */
    private class DispatchTask implements Runnable {
        private Packet2 packet;

        public DispatchTask(Packet2 packet) {
            this.packet = packet;
        }

        @Override
        public void run() {
            LinkLog.debug("" + packet.command.toString());

            switch (packet.command) {
                case PBDATA:
                    // mulFlag 0 carries one PB_Header and 1 carries a Multi_header batch; any
                    // other value falls through and nothing is handled.
                    if (packet.mulFlag == 0) {
                        CommonMessage message = parseCommonMessage(packet);
                        // parseCommonMessage returns null when decoding fails, and that null is
                        // passed on here.
                        LinkManager.getInstance(context).handleCommon(message);
                    } else if (packet.mulFlag == 1) {
                        List<CommonMessage> messages = parseMultiMessages(packet);
                        // The batch is handed over together with the packet seq, which every
                        // message in it shares.
                        LinkManager.getInstance(context).handleBatch(packet.seq, messages);
                    }
                    break;
                case PBDATA_ACK:
                    AckMessage message = buildAckMessage(packet);
                    LinkManager.getInstance(context).handleAck(message);
                    break;
                case BIND:
                    BindMessage bindMessage = parseBindMessage(packet);
                    LinkManager.getInstance(context).handleBind(bindMessage);
                    break;
                case PING:
                    // Wakes whatever is waiting on the heartbeat blocker key and passes the reply
                    // packet along.
                    Blocker.unblock("key_blocker_heartbeat", packet);
                    break;
                // KICKED packets trigger no action here.
                case KICKED:

                    break;
                case REPING:
                    SmartHeartBeatManager2.getInstance().onReversePing();
                    break;
                case SUBSCRIBE:
                    SubscribeMessage subscribeMessage = parseSubscribeMessage(packet);
                    LinkManager.getInstance(context).handleSubscribe(subscribeMessage);
                    break;
                case UNSUBSCRIBE:
                    SubscribeMessage unsubscribeMessage = parseUnsubscribeMessage(packet);
                    // Unsubscribe replies also go through handleSubscribe; the message's subscribe
                    // flag, which is false here, tells them apart.
                    LinkManager.getInstance(context).handleSubscribe(unsubscribeMessage);
                    break;
                case CONFIG:
                    handleConfig(packet);
                    break;
                default:
                    LinkLog.debug("");
                    break;
            }
        }
    }

    private CommonMessage parseCommonMessage(Packet2 packet) {
        CommonMessage message = null;
        try {
            // Wire's decode throws on malformed bytes; the catch logs the error and the method
            // returns null.
            PB_Header header = PB_Header.ADAPTER.decode(packet.payload);
            message = new CommonMessage(packet.seq);
            message.setBName(header.bname);
            message.setContent(header.protocol_content.toByteArray());
        } catch (Exception e) {
            LinkLog.debug("", e);
        }

        return message;
    }

    private List<CommonMessage> parseMultiMessages(Packet2 packet) {
        CommonMessage message = null;
        List<CommonMessage> messages = new ArrayList<CommonMessage>();
        if (packet.mulFlag == 1) {
            try {
                Multi_header headers = Multi_header.ADAPTER.decode(packet.payload);
                // Each PB_Header in the batch becomes one CommonMessage. If decoding fails, the
                // list comes back empty; an error inside the loop keeps the messages built so far.
                for (PB_Header header : headers.pb_data) {
                    message = new CommonMessage(packet.seq);
                    message.setBName(header.bname);
                    message.setContent(header.protocol_content.toByteArray());
                    messages.add(message);
                }
            } catch (Exception e) {
                LinkLog.debug("", e);
            }
        }

        return messages;
    }

    private AckMessage buildAckMessage(Packet2 packet) {
        // The ack is keyed by the label that LinkUtils.packetLabel derives from the seq, not by
        // the raw number.
        AckMessage message = new AckMessage(LinkUtils.packetLabel(packet.seq));

        return message;
    }

    private BindMessage parseBindMessage(Packet2 packet) {
        BindMessage message = null;
        try {
            UserLoginResp resp = UserLoginResp.ADAPTER.decode(packet.payload);
            String userId = resp.userId;
            String token = resp.token;
            int status = resp.status;

            // The bind reply carries no seq; the message is marked as an ack and holds the
            // server's userId, token and status.
            message = new BindMessage();
            message.setUserId(userId);
            message.setToken(token);
            message.setStatus(status);
            message.setAck(true);
        } catch (Exception e) {
            LinkLog.debug("", e);
        }

        return message;
    }

    private SubscribeMessage parseSubscribeMessage(Packet2 packet) {
        SubscribeMessage message = null;
        try {
            UserSubscribeGroupResp resp = UserSubscribeGroupResp.ADAPTER.decode(packet.payload);

            message = new SubscribeMessage(packet.seq);
            message.setAck(true);
            message.setSubscribe(true);
            message.setStatus(resp.status);
        } catch (Exception e) {
            LinkLog.debug("", e);
        }

        return message;
    }

    private SubscribeMessage parseUnsubscribeMessage(Packet2 packet) {
        SubscribeMessage message = null;
        try {
            // Unsubscribe replies are decoded with the same response type as subscribe replies.
            UserSubscribeGroupResp resp = UserSubscribeGroupResp.ADAPTER.decode(packet.payload);

            message = new SubscribeMessage(packet.seq);
            message.setAck(true);
            message.setSubscribe(false);
            message.setStatus(resp.status);
        } catch (Exception e) {
            LinkLog.debug("", e);
        }

        return message;
    }

    // CONFIG packets are currently ignored.
    private void handleConfig(Packet2 packet) {
    }
}
