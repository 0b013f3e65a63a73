/*
 * Shows a chat subtitle line: a blocked label, a "typing" or "recording" indicator, or a
 * reply-speed notice fetched once from VapClient. Input-status events are turned into handler
 * messages keyed by MsgCommSubTypes values. Each start event also schedules a local end message
 * after a timeout, and the end message falls back to the blocked label or the reply notice.
 * updateBlockState must run before any reply-speed request, because it sets the imId used in that
 * request.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.fenvolin.lib.im.wire.msg.EConstMsgCommSubTypes;
import com.fenvolin.qualator.buyer.model.box.ReplySpeedResponse;
import com.fenvolin.qualator.buyer.request.box.ReplySpeedRequest;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

public class IMSubTextView extends AppCompatTextView {
    /**
     * Ensures the reply-speed request is sent at most once per view; nothing in this class clears
     * the flag, even after onError.
     */
    private boolean replySpeedRequested = false;

    /**
     * Caches the server notice, so later fallbacks reuse it instead of requesting it again.
     */
    private CharSequence replyNotice;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the view, so setText
     * in handleMessage runs on that thread.
     */
    private Handler handler = new StatusHandler();
    private boolean blocked;
    private long imId;

    public IMSubTextView(Context context) {
        super(context);
    }

    public IMSubTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMSubTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateBlockState(boolean isBlocked, long imId) {
        this.blocked = isBlocked;

        this.imId = imId;
        if (blocked) {
            setText("已屏蔽");
        } else {
            getReplySpeed();
        }
    }

    /**
     * Ignored while blocked, so typing indicators never replace the blocked label.
     */
    public void handleInputStatus(int msgCommSubType) {
        if (blocked) {
            return;
        }

        final EConstMsgCommSubTypes commSubTypes = EConstMsgCommSubTypes.fromValue(msgCommSubType);

        // Sub types that EConstMsgCommSubTypes.fromValue does not recognise leave the current text
        // unchanged.
        if (commSubTypes == null) {
            return;
        }
        // Dropping pending messages and runnables cancels the previous timeout, so a repeated
        // start event restarts the countdown instead of ending early.
        handler.removeCallbacksAndMessages(null);

        switch (commSubTypes) {
            case MSG_COMM_TYPE_TXT_INPUT_START:
                handler.sendEmptyMessage(MsgCommSubTypes.A_MSG_COMM_TYPE_TXT_INPUT_START.getValue());
                // If no further status arrives within 5 seconds, the local end message restores
                // the default text.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(MsgCommSubTypes.A_MSG_COMM_TYPE_TXT_INPUT_END_LOCAL.getValue());
                    }
                }, 5000);
                break;


            case MSG_COMM_TYPE_VOICE_INPUT_START:
                handler.sendEmptyMessage(MsgCommSubTypes.A_MSG_COMM_TYPE_VOICE_INPUT_START.getValue());
                // Voice input gets a longer 60-second timeout before reverting.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(MsgCommSubTypes.A_MSG_COMM_TYPE_VOICE_INPUT_END_LOCAL.getValue());
                    }
                }, 60000);
                break;

            // Any other recognised sub type, such as an input end, shows the default text straight
            // away.
            default:
                handler.sendEmptyMessage(MsgCommSubTypes.A_MSG_COMM_TYPE_SHOW_DEFAULT.getValue());
                break;
        }
    }

    /**
     * Uses the cached notice when there is one; otherwise it starts the single request, and the
     * text stays unchanged until the response arrives.
     */
    private void getReplySpeed() {
        if (blocked) {
            return;
        }
        if (!TextUtils.isEmpty(replyNotice)) {
            setText(replyNotice);

        } else if (!replySpeedRequested) {
            // The flag is set before the asynchronous call, so calls made while the request is in
            // flight do not send a second one.
            replySpeedRequested = true;

            ReplySpeedRequest request = new ReplySpeedRequest();
            request.imId = imId;
            request.type = 2;

            VapClient.getInstance().replySpeed(request, new VapCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((ReplySpeedResponse) response);
                }

                public void handleResponse(ReplySpeedResponse response) {
                    replyNotice = response.notice;
                    // The view may have been blocked while the request was pending; the notice is
                    // still cached for a later unblock.
                    if (!blocked) {
                        setText(replyNotice);
                    }
                }

                @Override
                public void onError(Status status) {
                    LogUtil.getLogger().w(status);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes pending timeouts so none of them fires setText after the view has left the
        // window.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * Values used as Message.what; the two negative values are produced only by the local
     * timeouts, never by the server.
     */
    public enum MsgCommSubTypes {
        A_MSG_COMM_TYPE_TXT_INPUT_END_LOCAL(-2),
        A_MSG_COMM_TYPE_VOICE_INPUT_END_LOCAL(-1),

        A_MSG_COMM_TYPE_SHOW_DEFAULT(0),        //显示回复速度
        A_MSG_COMM_TYPE_TXT_INPUT_START(1),   //正在输入
        A_MSG_COMM_TYPE_VOICE_INPUT_START(3);    //正在录音


        private final int value;

        MsgCommSubTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Returns null for any value not listed, which both callers treat as a message to ignore.
         */
        public static MsgCommSubTypes fromValue(int v) {
            switch (v) {
                case 0:
                    return A_MSG_COMM_TYPE_SHOW_DEFAULT;
                case -2:
                    return A_MSG_COMM_TYPE_TXT_INPUT_END_LOCAL;
                case -1:
                    return A_MSG_COMM_TYPE_VOICE_INPUT_END_LOCAL;
                case 1:
                    return A_MSG_COMM_TYPE_TXT_INPUT_START;
                case 3:
                    return A_MSG_COMM_TYPE_VOICE_INPUT_START;

                default:
                    return null;
            }
        }
    }

    /**
     * Turns message codes into display text on the handler's thread.
     */
    private class StatusHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            MsgCommSubTypes subTypes = MsgCommSubTypes.fromValue(msg.what);
            if (subTypes == null) {
                return;
            }
            switch (subTypes) {
                case A_MSG_COMM_TYPE_TXT_INPUT_START:
                    setText("对方正在输入...");
                    break;

                case A_MSG_COMM_TYPE_VOICE_INPUT_START:
                    setText("对方正在讲话...");
                    break;

                // Covers SHOW_DEFAULT and both local end values, and rechecks the blocked state,
                // which may have changed since the message was queued.
                default:
                    if (blocked) {
                        setText("已屏蔽");
                    } else {
                        getReplySpeed();
                    }
                    break;
            }
        }
    }
}
