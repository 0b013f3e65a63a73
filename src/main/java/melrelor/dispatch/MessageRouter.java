package melrelor.dispatch;

import android.content.Context;

import com.fenvolin.lib.link.ipc.IpcClient;
import com.fenvolin.lib.link.message.AckMessage;
import com.fenvolin.lib.link.message.BindMessage;
import com.fenvolin.lib.link.message.CMDMessage;
import com.fenvolin.lib.link.message.CommonMessage;
import com.fenvolin.lib.link.message.LinkMessage;
import com.fenvolin.lib.link.message.SubscribeMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import melrelor.link.LinkManager;
import melrelor.linkutil.LinkLog;

/**
 * Routes the link process's messages. Messages from the app are sent over the link, or kept until
 * the link is up (flush); each waits, under its packet number, for the server's answer, which goes
 * back to the app as the original message so its callback and fields are there. When the link
 * drops (reset), every waiting message is reported failed.
 */
public final class MessageRouter implements MessageSink {

    /** Error code of messages that were waiting when the link dropped. */
    public static final int ERROR_LINK_CLOSED = -1;

    private static volatile MessageRouter instance;

    private final Context context;
    private final Map<Integer, LinkMessage> waiting = new LinkedHashMap<>();
    private final List<LinkMessage> unsent = new ArrayList<>();

    private MessageRouter(Context context) {
        this.context = context;
    }

    public static MessageRouter getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageRouter.class) {
                if (instance == null) {
                    instance = new MessageRouter(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    /**
     * Sends a message from the app over the link, or keeps it until the link is up.
     */
    public void send(LinkMessage message) {
        synchronized (this) {
            waiting.put(message.getPacketNum(), message);
            if (!LinkManager.getInstance(context).isConnected()) {
                unsent.add(message);
                return;
            }
        }
        write(message);
    }

    private void write(LinkMessage message) {
        LinkManager manager = LinkManager.getInstance(context);
        if (message instanceof CommonMessage) {
            manager.sendCommon((CommonMessage) message);
        } else if (message instanceof BindMessage) {
            manager.sendBind((BindMessage) message);
        } else if (message instanceof SubscribeMessage) {
            SubscribeMessage subscribe = (SubscribeMessage) message;
            if (subscribe.isSubscribe()) {
                manager.sendSubscribe(subscribe);
            } else {
                manager.sendUnsubscribe(subscribe);
            }
        } else if (message instanceof CMDMessage) {
            manager.sendCmd((CMDMessage) message);
            // A command gets no answer.
            synchronized (this) {
                waiting.remove(message.getPacketNum());
            }
            IpcClient.getInstance(context).sendMessage(message);
        }
    }

    @Override
    public void dispatch(LinkMessage message) {
        LinkMessage answer = message;
        synchronized (this) {
            if (message instanceof AckMessage) {
                LinkMessage sent = waiting.remove(message.getPacketNum());
                if (sent != null && sent.getSendCallback() != null) {
                    message.setSendCallback(sent.getSendCallback());
                }
            } else if (message instanceof SubscribeMessage) {
                LinkMessage sent = waiting.remove(message.getPacketNum());
                if (sent instanceof SubscribeMessage) {
                    ((SubscribeMessage) sent).setStatus(((SubscribeMessage) message).getStatus());
                    answer = sent;
                }
            } else if (message instanceof BindMessage) {
                // The server numbers its answer itself: it answers the oldest waiting bind, which goes back with the
                // answer's token and status (the app finds its callback by the bind's own number).
                for (Map.Entry<Integer, LinkMessage> entry : waiting.entrySet()) {
                    if (entry.getValue() instanceof BindMessage) {
                        BindMessage sent = (BindMessage) entry.getValue();
                        sent.setToken(((BindMessage) message).getToken());
                        sent.setStatus(((BindMessage) message).getStatus());
                        answer = sent;
                        waiting.remove(entry.getKey());
                        break;
                    }
                }
            }
        }
        LinkLog.debug("长链接消息回传主进程: " + answer);
        IpcClient.getInstance(context).sendMessage(answer);
    }

    /**
     * The link is up: sends what was kept.
     */
    public void flush() {
        List<LinkMessage> pending;
        synchronized (this) {
            pending = new ArrayList<>(unsent);
            unsent.clear();
        }
        for (LinkMessage message : pending) {
            write(message);
        }
    }

    /**
     * The link dropped: every waiting message is reported failed.
     */
    public void reset() {
        List<LinkMessage> failed;
        synchronized (this) {
            failed = new ArrayList<>(waiting.values());
            waiting.clear();
            unsent.clear();
        }
        for (LinkMessage message : failed) {
            IpcClient.getInstance(context).sendFailure(message, ERROR_LINK_CLOSED);
        }
    }
}
