/*
 * Runs the long-lived server link from inside the link process as a lazily created singleton.
 * connect starts the ConnectionManager and IpcClient, and once onConnected hands over a
 * Connection2, every send method builds a Packet through PacketFactory and writes it to that
 * session on the secondary executor. The connection callbacks set or clear the session, forward a
 * matching IPCCommand to the main process, adjust heartbeat scheduling and tell the dispatchers
 * about the change. Incoming messages are acknowledged first and then dispatched, and a bind reply
 * also stores the token.
 */
package framework.link;

import android.content.Context;

import com.fenvolin.lib.link.LinkConstants;
import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.ipc.IpcClient;
import com.fenvolin.lib.link.message.AckMessage;
import com.fenvolin.lib.link.message.BindMessage;
import com.fenvolin.lib.link.message.CMDMessage;
import com.fenvolin.lib.link.message.CommonMessage;
import com.fenvolin.lib.link.message.SubscribeMessage;
import com.fenvolin.lib.link.network.heartbeat.SmartHeartBeatManager;
import com.fenvolin.lib.link.network.packet.Packet;
import com.fenvolin.lib.link.network.packet.PacketFactory;

import framework.connect.Connection2;
import framework.dispatch.MessageDispatcher;
import framework.dispatch.MessageDispatchers;
import framework.host.HostAddress;
import framework.link2.LinkLogger;
import framework.link2.LinkUtils;
import framework.link2.ProcessUtils;
import framework.manager.ConnectionManager;
import framework.manager.HeartbeatScheduler;

import java.util.List;

public class LinkManager {

    /**
     * Volatile so that the double-checked creation in getInstance hands a fully built object to
     * other threads.
     */
    private static volatile LinkManager instance;
    private static Object instanceLock = new Object();

    private MessageDispatcher messageStore;
    /**
     * Set only by connect, so notifyIpc does nothing before the first successful pass through
     * connect.
     */
    private IpcClient ipc;
    private ConnectionManager connector;

    private Context context;
    /**
     * Current Connection2; non-null only between onConnected and the next close, error, failure or
     * startConnect callback.
     */
    private Connection2 session;

    private String token;
    private int keyType;

    private LinkManager(Context context) {
        this.context = context;
        messageStore = MessageDispatchers.getInstance(context);
    }

    /**
     * Only the first caller's context is kept; contexts passed later are ignored once the instance
     * exists.
     */
    public static LinkManager getInstance(Context context) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new LinkManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 开始建立长链接，初始化操作
     */
    public void connect() {
        LinkLogger.debug("开始初始化长链接的建立");
        // Compares the configured link process name with the running process and returns early
        // when they differ, so other processes never create the ConnectionManager here.
        if (!LinkUtils.getLinkProcessName(context).equals(ProcessUtils.getProcessName(context))) {
            LinkLogger.warn("长连接初始化操作只有在长连接进程中才能进行");
            return;
        }

        // The key type is re-read from preferences on every call, even when the link turns out to
        // be already up.
        keyType = LinkUtils.getPreferenceEntry(context).getInt("link_key_type", 0);
        if (connector != null && connector.isConnected()) {
            LinkLogger.warn("长链接已经建立，直接返回");
            return;
        }
        ipc = IpcClient.getInstance(context);//开始链接主进程
        connector = ConnectionManager.getInstance(context);
        connector.connect();
    }

    /**
     * 检测长链接状态，已连接则恢复连接回调，否则重新建立连接
     */
    public void connectIfNeeded() {
        // When connected, the success callbacks are replayed; otherwise the full connect path
        // runs.
        if (isConnected()) {
            restoreConnection();
        } else {
            connect();
        }
    }

    /**
     * 规划心跳
     */
    public void scheduleHeartbeat(boolean delay) {
        // Any pending heartbeat is paused before a new one is planned.
        pauseHeartbeat();
        // true schedules with 0L, while false falls back to the scheduler's default timing.
        if (delay) {
            HeartbeatScheduler.getInstance(context).schedule(0L);
        } else {
            HeartbeatScheduler.getInstance(context).scheduleDefault();
        }
    }

    /**
     * 重启心跳
     */
    public void resumeHeartbeat() {
        HeartbeatScheduler.getInstance(context).resume();
    }

    /**
     * 暂停心跳
     */
    public void pauseHeartbeat() {
        HeartbeatScheduler.getInstance(context).pause();
    }

    /**
     * 是否已经和服务端建立连接
     */
    public boolean isConnected() {
        return connector == null ? false : connector.isConnected();
    }

    /**
     * 发送消息
     */
    public void sendMessage(CommonMessage message) {
        sendPacket(PacketFactory.createMessagePacket(message));
    }

    /**
     * 发送确认包,表示客户端已经收到信息
     */
    private void sendAck(int ackId) {
        // Not public; only the message handlers acknowledge received packets.
        sendPacket(PacketFactory.createAckPacket(ackId));
    }

    /**
     * 发送bind请求
     */
    public void sendBind(BindMessage message) {
        sendPacket(PacketFactory.createBindPacket(context, message));
    }

    /**
     * 发送心跳包
     */
    public void sendHeartbeat() {
        sendPacket(PacketFactory.createHeartbeatPacket());
    }

    /**
     * 发送订阅请求
     */
    public void sendSubscribe(SubscribeMessage message) {
        sendPacket(PacketFactory.createSubscribePacket(context, message));
    }

    /**
     * 发送订阅解除请求
     */
    public void sendUnsubscribe(SubscribeMessage message) {
        sendPacket(PacketFactory.createUnsubscribePacket(context, message));
    }

    /**
     * 发送订阅cmd请求
     */
    public void sendCommand(CMDMessage message) {
        sendPacket(PacketFactory.createCommandPacket(message));
    }

    /**
     * 发包
     */
    private void sendPacket(final Packet packet) {
        // The packet is written off the caller's thread, and the connection check happens when the
        // task runs, not when it was queued.
        LinkUtils.executeOnSecondaryExecutor(new Runnable() {
            public void run() {
                if (!isConnected()) {
                    // Sending while disconnected is handled like a connection error, which starts
                    // the reconnect path.
                    onConnectError(new LinkException.NotConnectedException());
                    return;
                }

                try {
                    LinkLogger.debug("发送数据包: " + packet.toString());
                    session.send(packet);
                } catch (LinkException.NotConnectedException e) {
                    LinkLogger.error("发送数据包失败，未连接，开始重连", e);
                    // Both failure branches end in onConnectError, so any send exception clears
                    // the session and starts reconnecting.
                    onConnectError(e);
                } catch (Exception e) {
                    LinkLogger.error("发送数据包失败 ", e);
                    onConnectError(e);
                }
            }
        });
    }

    public void closeSession() {
        if (session != null) {
            session.disconnect();
        }
    }

    //---------------------------------- callbacks from Connection ----------------------------------

    private void notifyIpc(LinkConstants.IPCCommand action) {
        if (ipc != null) {
            ipc.sendCommand(action);
        }
    }

    public void startConnect() {
        // Clears the old session before the main process is told that a new attempt has begun.
        session = null;
        notifyIpc(LinkConstants.IPCCommand.START_CONNECT);
    }

    public void restoreConnection() {
        if (isConnected()) {
            // Replays onConnected with the existing session so the main process receives
            // CONNECT_SUCCESS again.
            onConnected(session);
        } else {
            // When not connected, plans a heartbeat through scheduleHeartbeat(true), which first
            // pauses any pending one.
            scheduleHeartbeat(true);
        }
    }

    /**
     * 链接成功 通知ipm进程回调
     */
    public void onConnected(Connection2 session) {

        LinkLogger.info("长链接建立成功，通过 IPC 回调到主进程");
        this.session = session;

        notifyIpc(LinkConstants.IPCCommand.CONNECT_SUCCESS);
        pauseHeartbeat();
        MessageDispatchers.getInstance(context).onConnected();
    }

    /**
     * 关闭链接回调ipm
     */
    public void onConnectionClosed() {
        LinkLogger.info("链接关闭");
        session = null;

        notifyIpc(LinkConstants.IPCCommand.CONNECT_CLOSED);
        SmartHeartBeatManager.getInstance().stop();
        MessageDispatchers.getInstance(context).onDisconnected();
    }

    /**
     * 链接错误 重试链接
     */
    public void onConnectError(Exception e) {
        LinkLogger.info("链接失败，并重新连接");
        session = null;

        notifyIpc(LinkConstants.IPCCommand.CONNECT_ERROR_WITH_RECONNECT);
        // Unlike onConnectFailed, an error plans a default-timed heartbeat as well as stopping the
        // smart heartbeat manager.
        scheduleHeartbeat(false);
        SmartHeartBeatManager.getInstance().stop();
        MessageDispatchers.getInstance(context).onDisconnected();
    }

    /**
     * 链接失败
     */
    public void onConnectFailed() {
        LinkLogger.debug("链接建立失败");
        session = null;

        // No heartbeat is scheduled here, so this callback plans no retry.
        notifyIpc(LinkConstants.IPCCommand.CONNECT_FAIL);
        MessageDispatchers.getInstance(context).onDisconnected();
    }

    public void handleCommonMessage(CommonMessage msg) {
        if (msg == null) {
            return;
        }
        // The ack is queued before dispatch and carries the message's own packet number.
        sendAck(msg.getPacketNum());
        messageStore.dispatch(msg);
    }

    public void handleMessages(int msgId, List<CommonMessage> messages) {
        // An empty batch is neither acknowledged nor dispatched; a non-empty one gets a single ack
        // carrying msgId.
        if (messages.isEmpty()) {
            return;
        }
        sendAck(msgId);
        for (CommonMessage m : messages) {
            messageStore.dispatch(m);
        }
    }

    public void handleAck(AckMessage ackMsg) {
        messageStore.dispatch(ackMsg);
    }

    public void handleBindAck(BindMessage bindMessage) {
        // The token is stored before dispatch, so listeners can already read it through getToken.
        token = bindMessage.getToken();
        messageStore.dispatch(bindMessage);
    }

    public void handleSubscribeAck(SubscribeMessage smsg) {
        messageStore.dispatch(smsg);
    }

    public String getToken() {
        return token;
    }

    public int getKeyType() {
        return keyType;
    }

    public HostAddress getHost() {
        return session != null ? session.getHostAddress() : null;
    }

    //---------------------------------- End ----------------------------------
}
