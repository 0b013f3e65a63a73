/*
 * Resends pending IM messages one at a time and, after stop, watches the rest for a 60-second
 * timeout. start2 loads the messages from PendingMessageStore, queues them through enqueue and
 * starts sendLoop. sendLoop takes one message, pauses 1s, sends it and waits for its callback.
 * stop switches to timeout mode: the send thread ends, timeoutLoop polls resendList, and the queue
 * and map are dropped so enqueue does nothing. Each mode interrupts the other's thread when it
 * starts.
 */
package com.fenvolin.lib.im.util;

import com.fenvolin.lib.im.IMClientConfManager;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.PendingMessageStore;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 消息重发机制：
 * 1、待重发消息：
 * resendQueue：重发消息队列，启动后，消息发送由单线程消费 {@link #resendQueue}
 * resendingMap：消息状态MAP，保存已入队、尚未被发送线程取出的重发消息
 * <p>
 * 2、加入重发队列：{@link #enqueue(IMMessage)}
 * 2.1发送线程启动，加入重发队列，启动发送，发送线程单线程消费；
 * 2.2发送线程未启动时不入队，开启重发后全量重发；
 * <p>
 * 3、超时处理：{@link #timeoutThread}
 * 60s超时轮询，通知去重方式刷新聊天页
 * 注意：{@link IMClientConfManager.EnterConfig#resendMsgTimeout} 全局开关小于等于0时，{@link #sending}、{@link #timeoutRunning}均不启动
 */
public class MessageResender {
    /**
     * Messages still waiting to be resent or timed out. It is copy-on-write, so start2 and
     * timeoutLoop iterate snapshots while the send thread removes entries.
     */
    private List<IMMessage> resendList = new CopyOnWriteArrayList<>();
    /**
     * Keyed by mMsgID, it holds messages queued but not yet taken by sendLoop; it is null outside
     * sending mode, which makes enqueue a no-op.
     */
    private Map<Long, IMMessage> resendingMap;
    private LinkedBlockingQueue<IMMessage> resendQueue;
    /**
     * Monitor for the send-callback handshake, kept apart from this so a callback wait never holds
     * the monitor used by enqueue and stop.
     */
    private final Object lock = new Object();
    private Thread sendThread, timeoutThread;
    private boolean sending, timeoutRunning;

    private MessageResender() {
    }

    private static class SingletonHolder {
        public static MessageResender INSTANCE = new MessageResender();
    }

    public static MessageResender getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 启动发送逻辑
     */
    public synchronized void start2(){
        // A value of zero or less disables the mechanism, so no send thread is started.
        if (IMClientConfManager.EnterConfig.resendMsgTimeout <= 0) {
            return;
        }
        if (sending) {
            return;
        }
        sending = true;
        timeoutRunning = false;
        if(timeoutThread != null){
            timeoutThread.interrupt();
            timeoutThread = null;
        }
        resendQueue = new LinkedBlockingQueue<>();
        resendingMap = new HashMap<>();
        resendList.clear();

        resendList.addAll(PendingMessageStore.getPendingMessages());  //新增需要重发队列

        for (IMMessage msg : resendList) {
            enqueue(msg);
        }
        startSendThread();

    }

    /**
     * 加入重发队列
     */
    public synchronized void enqueue(IMMessage msg) {
        if(resendingMap == null || resendQueue == null){
            return;
        }
        try {
            // A message whose ID is still queued is ignored, so it is not queued twice; once
            // sendLoop takes it, the ID may be queued again.
            if (!resendingMap.containsKey(msg.mMsgID)) {
                if (!IMClientConfManager.isResendMsg(msg)) {
                    IMConversationManager.notifyChatUIChange(msg.mToContact.mId);
                    return;
                }
                if (!resendList.contains(msg)) {
                    resendList.add(msg);
                }
                msg.mResendCount += 1;
                resendingMap.put(msg.mMsgID, msg);
                resendQueue.put(msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动重发线程，重发队列单线程串行消费
     */
    private synchronized void startSendThread() {
        sendThread = new Thread(this::sendLoop);
        sendThread.start();
    }

    /**
     * 单线程串行消费重发队列，每条消息间隔1s，等待发送回调后再取下一条
     */
    private void sendLoop() {
        // Interrupts from startTimeoutThread land in the catch below, and the thread then exits.
        while (sending) {
            try {
                // Read once into a local, since stop can set the field to null while this thread
                // runs.
                LinkedBlockingQueue<IMMessage> queue = resendQueue;
                if(resendingMap == null || queue == null){
                    return;
                }
                IMMessage message = queue.take();
                // Removing the ID under the same monitor as enqueue lets that message be queued
                // again at once.
                synchronized (this) {
                    if (resendingMap != null) {
                        resendingMap.remove(message.mMsgID);
                    }
                }
                // Taken messages leave resendList, so timeoutLoop tracks only messages not yet
                // taken.
                resendList.remove(message);
                Thread.sleep(1000);
                message.mMsgSendSourceTag = IMMessage.SendSourceTag.AUTO_RESENT;
                final boolean[] done = {false};
                IMHelper.getInstance().sendMessage(message, new NetworkCallbackFactory.AbsRespDefaultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        IMConversationManager.notifyChatUIChange(message.mToContact.mId);
                        synchronized (lock) {
                            done[0] = true;
                            lock.notifyAll();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        synchronized (lock) {
                            done[0] = true;
                            lock.notifyAll();
                        }
                    }
                });
                synchronized (lock) {
                    // Looping on the flag covers a callback that fires before wait and spurious
                    // wakeups; with no callback, the thread stays here until interrupted.
                    while (!done[0]) {
                        lock.wait();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * 轮询超时消息：
     * 1、resendList 超时60s
     * resendList 未超时记录最短超时时间戳
     * 2、60s低频轮询刷新待重发的未超时状态，通知去重方式刷新chatUI
     */
    private synchronized void startTimeoutThread() {
        if (IMClientConfManager.EnterConfig.resendMsgTimeout <= 0) {
            return;
        }
        if (timeoutRunning) {
            return;
        }
        
        // Entering timeout mode ends sending; the interrupt wakes sendLoop from take, sleep or
        // wait, and it returns.
        sending = false;
        if(sendThread != null){
            sendThread.interrupt();
            sendThread = null;
        }
        timeoutRunning = true;
        timeoutThread = new Thread(this::timeoutLoop);
        timeoutThread.start();
    }

    private void timeoutLoop() {
        while (timeoutRunning) {
            try {
                // Sleeps until the next message reaches 60s of age, at most 60s. Example: ages of
                // 20s and 50s leave 40s and 10s, so the loop sleeps 10s.
                long timeOut = 60 * 1000;
                if (resendList.size() > 0) {
                    List<IMMessage> list = new ArrayList<>();
                    for (IMMessage msg : resendList) {
                        IMConversationManager.notifyAutoResendMessageUIChange(msg);
                        long t = System.currentTimeMillis() - msg.mMsgTime;
                        if (t > 60 * 1000) {
                            list.add(msg);
                        } else {
                            long delta = 60 * 1000 - t;
                            if (delta < timeOut) {
                                timeOut = delta;
                            }
                        }
                    }
                    // Messages older than 60s stop being tracked, after each got a last UI
                    // notification above.
                    resendList.removeAll(list);
                    IMConversationManager.notifyConversationChange();
                }
                Thread.sleep(timeOut);
            } catch (InterruptedException e) {
                // An interrupt only cuts the sleep short; the loop goes on while timeoutRunning
                // holds.
                e.printStackTrace();
            }
        }
    }

    public synchronized void stop(){
        // Switches to timeout mode first, then drops the queue and map; enqueue does nothing until
        // start2 runs again.
        startTimeoutThread();
        if(resendQueue != null) {
            resendQueue.clear();
            resendQueue = null;
        }
        if(resendingMap != null) {
            resendingMap.clear();
            resendingMap = null;
        }

    }
}
