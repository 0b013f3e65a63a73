/*
 * Sends the local user's typing and voice-recording state to a chat peer over TCP, and turns a
 * received state code into a title string and timeout for a registered listener. The four notify
 * methods act only when the caller passes TYPE_NONE. Each maps to a begin or end code and calls
 * sendInputState, which throttles begin codes to one per three seconds but always sends end codes.
 * lastSendTime is the only throttle state; end codes and reset clear it. updateTitleState does not
 * depend on sending and uses only its arguments and the listener.
 */
package com.fenvolin.lib.im;

import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.handler.IMDefaultHandler;
import com.fenvolin.lib.im.request.tcp.TcpRequestFactory;
import com.fenvolin.lib.im.util.ImLog;

/**
 * 输入状态管理类
 */

public class InputStateManager {

    /**
     * 默认类型，只有该类型会发送输入状态
     */
    public static final int TYPE_NONE = 0x00000000;
    /**
     * Timeouts passed to the listener with the title: 5 seconds for typing and 60 seconds for
     * voice.
     */
    private static final int TEXT_TIMEOUT_MS = 5000;//文本消息超时时间
    private static final int VOICE_TIMEOUT_MS = 60 * 1000;//语音消息超时时间
    /**
     * Minimum gap between two begin notifications that are actually sent.
     */
    private static final int SEND_INTERVAL_MS = 3000;//发送间隔
    /**
     * Sentinel for no begin sent yet; any value of 0 or less skips the throttle check.
     */
    private static final int NO_SEND_TIME = -1;
    /**
     * Codes sent to the server, and the same codes updateTitleState accepts.
     */
    private static final int TYPE_TEXT_BEGIN = 1;
    private static final int TYPE_TEXT_END = 2;
    private static final int TYPE_VOICE_BEGIN = 3;
    private static final int TYPE_VOICE_END = 4;

    private long lastSendTime = NO_SEND_TIME;
    private OnTitleChangeListener listener;
    private static InputStateManager instance;

    /**
     * 获取管理类单例
     *
     * @return
     */
    public static InputStateManager getInstance() {
        if (instance == null) {
            instance = new InputStateManager();
        }
        return instance;
    }

    private InputStateManager() {
    }

    /**
     * 通知文本输入开始
     * @param fromId
     * @param toId
     * @param type
     */
    public void notifyTextInputStart(final long fromId, final long toId, int type) {
        if (isDefaultType(type)) {
            ImLog.logInputState("Input state text begin~");
            sendInputState(fromId, toId, TYPE_TEXT_BEGIN);
        }
    }

    /**
     * 通知文本输入结束
     * @param fromId
     * @param toId
     * @param type
     */
    public void notifyTextInputStop(final long fromId, final long toId, int type) {
        if (isDefaultType(type)) {
            ImLog.logInputState("Input state text end~");
            sendInputState(fromId, toId, TYPE_TEXT_END);
        }
    }

    /**
     * 通知语音输入开始
     * @param fromId
     * @param toId
     * @param type
     */
    public void notifyVoiceInputStart(final long fromId, final long toId, int type) {
        if (isDefaultType(type)) {
            ImLog.logInputState("Input state voice begin~");
            sendInputState(fromId, toId, TYPE_VOICE_BEGIN);
        }
    }

    /**
     * 通知语音输入结束（包含取消的情况）
     * @param fromId
     * @param toId
     * @param type
     */
    public void notifyVoiceInputStop(final long fromId, final long toId, int type) {
        if (isDefaultType(type)) {
            ImLog.logInputState("Input state voice end~");
            sendInputState(fromId, toId, TYPE_VOICE_END);
        }
    }

    /**
     * 发送输入状态
     * @param fromUid
     * @param toUid
     * @param type
     */
    private void sendInputState(final long fromUid, final long toUid, int type) {
        // Ids of 0 or less are rejected before lastSendTime is touched, so they do not affect
        // throttling.
        if (fromUid <= 0 || toUid <= 0) {
            ImLog.logInputState("Input state failed,uid is <=0");
            return;
        }

        // Begin codes are throttled across text, voice and all peers. Example: a begin at t=10000
        // sets lastSendTime; a begin at 12000 (gap 2000 < 3000) is dropped; a begin at 13000 is
        // sent. End codes always go out and reset lastSendTime, so the next begin is sent at once.
        if (type != TYPE_VOICE_END && type != TYPE_TEXT_END) {
            long timeCurrent = System.currentTimeMillis();
            if (lastSendTime > 0 && timeCurrent - lastSendTime < SEND_INTERVAL_MS) {
                ImLog.logInputState("time inner not send");
                return;
            }
            lastSendTime = timeCurrent;
        } else {
            lastSendTime = NO_SEND_TIME;
        }
        ImLog.logInputState("really to send notify serer:type" + type);
        // The results are only logged; a failed send is not retried and lastSendTime keeps its new
        // value.
        RequestManager.sendTcp(TcpRequestFactory.createInputStateRequest(fromUid, toUid, type), new IMDefaultHandler() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                ImLog.logInputState("send notify success");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                ImLog.logInputState("send notify fail");
            }
        });
    }

    /**
     * 根据类型获取变化后的title
     * @param toUid
     * @param type
     */
    public void updateTitleState(final long toUid, int type) {
        // Without a listener nothing is computed.
        if (listener == null) {
            return;
        }

        String title = "";
        long timeout = 0;
        if (type == TYPE_VOICE_BEGIN) {
            title = "对方正在讲话...";
            timeout = VOICE_TIMEOUT_MS;
        } else if (type == TYPE_TEXT_BEGIN) {
            title = "对方正在输入...";
            timeout = TEXT_TIMEOUT_MS;
        } else if (type == TYPE_TEXT_END || type == TYPE_VOICE_END) {
            // End codes give an empty title with timeout 0; any unknown code returns early without
            // calling the listener.
            title = "";
            timeout = 0;
        } else {
            return;
        }
        listener.onTitleChange(title, toUid, timeout);
    }

    /**
     * 判断类型是否默认类型（开关）
     * @param type
     * @return
     */
    private boolean isDefaultType(int type) {
        // Only TYPE_NONE enables sending; any other type suppresses all four notifications.
        if (type == TYPE_NONE) {
            return true;
        }
        return false;
    }

    /**
     * 设置TITLE变化的回调
     * @param listener
     */
    public void setListener(OnTitleChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 释放
     */
    public void reset() {
        // Clears the throttle and the listener, so the next begin is sent at once and title
        // updates stop until setListener is called again.
        lastSendTime = NO_SEND_TIME;
        listener = null;
    }


    /**
     * title变化的回调接口
     */
    public interface OnTitleChangeListener {
        /**
         *
         * @param title
         * @param uid
         * @param timeOut
         */
        public void onTitleChange(String title, long uid, long timeOut);
    }
}
