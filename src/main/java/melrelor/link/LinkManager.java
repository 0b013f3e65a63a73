/*
 * Coordinates one long-lived link from the dedicated link process. A lazily created singleton
 * starts the session, keeps the current connection and turns outgoing messages into packets that
 * are sent on a secondary executor. The connection callbacks update the stored connection, report
 * state to the main process over IPC, and drive ReconnectManager and the message router. Incoming
 * messages arrive through the handle methods, which send acks where needed and then forward each
 * message to the dispatcher. startConnect must run before isConnected can report true, because it
 * is what creates the session.
 */
package melrelor.link;

import android.content.Context;

import com.fenvolin.lib.link.LinkConstants.IPCCommand;
import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.ipc.IpcClient;
import com.fenvolin.lib.link.message.AckMessage;
import com.fenvolin.lib.link.message.BindMessage;
import com.fenvolin.lib.link.message.CMDMessage;
import com.fenvolin.lib.link.message.CommonMessage;
import com.fenvolin.lib.link.message.SubscribeMessage;
import com.fenvolin.lib.link.network.heartbeat.SmartHeartBeatManager2;
import com.fenvolin.lib.link.network.packet.Packet2;
import com.fenvolin.lib.link.network.packet.PacketFactory;

import java.util.List;

import melrelor.dispatch.MessageRouter;
import melrelor.dispatch.MessageSink;
import melrelor.linkutil.LinkLog;
import melrelor.linkutil.LinkUtils;
import melrelor.linkutil.ProcessUtils2;
import melrelor.link2.ServerAddress;
import melrelor.session.ReconnectManager;
import melrelor.session.SessionManager;
import melrelor.websocket.BaseConnection;

public class LinkManager {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile LinkManager instance;
    private static Object lock = new Object();
    private Context context;

    private SessionManager connector;
    private IpcClient ipcClient;
    private BaseConnection linkConnection;

    private MessageSink messageDispatcher;

    private String token;

    private int linkKeyType;

    private LinkManager(Context context) {
        this.context = context;
        messageDispatcher = MessageRouter.getInstance(context);
    }

    /**
     * The context from the first call is kept for the life of the process, and contexts passed on
     * later calls are ignored.
     */
    public static LinkManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LinkManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void startConnect() {
        // Does nothing outside the link process, and nothing when the session already reports
        // connected; otherwise it creates the IPC client and the session and starts connecting.
        LinkLog.debug("开始初始化长链接的建立");

        // 首先判断是否是在独立长链接进程中
        String linkServiceProcess = LinkUtils.getLinkProcessName(context);
        String currentProcess = ProcessUtils2.getProcessName(context);
        if (!linkServiceProcess.equals(currentProcess)) {
            LinkLog.warn("长连接初始化操作只有在长连接进程中才能进行");
            return;
        }

        // Read before the connected check, so the key type is refreshed from preferences even when
        // an existing session is reused; a missing value gives 0.
        linkKeyType = LinkUtils.getPrefs(context).getInt("link_key_type", 0);

        if (connector != null && connector.isConnected()) {
            LinkLog.warn("长链接已经建立，直接返回");
            return;
        }
        ipcClient = IpcClient.getInstance(context);
        connector = SessionManager.getInstance(context);
        connector.connect();

    }

    /**
     * When connected, resume re-announces the live connection; otherwise a full start is
     * attempted.
     */
    public void toggleConnection() {
        if (isConnected()) {
            resume();
        } else {
            startConnect();
        }
    }

    /**
     * Any pending reconnect is cancelled first so that only one is scheduled; true asks for an
     * immediate attempt with delay 0, and false uses ReconnectManager's default reconnect.
     */
    public void setHeartbeat(boolean isFastReconnect) {
        resetHeartbeat();
        if (isFastReconnect) {
            ReconnectManager.getInstance(context).reconnectAfter(0L);
        } else {
            ReconnectManager.getInstance(context).reconnect();
        }
    }

    public void pauseHeartbeat() {
        ReconnectManager.getInstance(context).scheduleBackoff();
    }

    public void resetHeartbeat() {
        ReconnectManager.getInstance(context).cancel();
    }

    /**
     * Reflects the session state, not whether linkConnection is set, and stays false until
     * startConnect has created the session.
     */
    public boolean isConnected() {
        if (connector == null) return false;

        return connector.isConnected();
    }

    public void sendCommon(CommonMessage message) {
        sendPacket(PacketFactory.buildPbPacket(message));
    }

    /**
     * Acknowledges a received packet by its number; both callers send the ack before dispatching.
     */
    private void sendAck(int num) {
        sendPacket(PacketFactory.buildPbAckPacket(num));
    }

    public void sendBind(BindMessage message) {
        sendPacket(PacketFactory.buildBindPacket(context, message));
    }

    public void sendHeartbeat() {
        sendPacket(PacketFactory.buildPingPacket());

    }

    public void sendSubscribe(SubscribeMessage msg) {
        sendPacket(PacketFactory.buildSubscribePacket(context, msg));
    }

    public void sendUnsubscribe(SubscribeMessage msg) {
        sendPacket(PacketFactory.buildUnsubscribePacket(context, msg));
    }

    public void sendCmd(CMDMessage msg) {
        sendPacket(PacketFactory.buildCommandPacket(msg));
    }

    /**
     * Packets are built on the caller's thread but sent on the secondary executor, so the
     * connected check happens at send time. Every failure, including not being connected, goes
     * through onError, which clears the connection and schedules a reconnect.
     */
    private void sendPacket(final Packet2 packet) {
        LinkUtils.executeOnSecondary(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) {
                    onError(new LinkException.NotConnectedException());
                    return;
                }

                try {
                    LinkLog.debug("发送数据包: " + packet.toString());
                    linkConnection.send(packet);
                } catch (LinkException.NotConnectedException e) {
                    LinkLog.error("发送数据包失败，未连接，开始重连", e);
                    onError(e);
                } catch (Exception e) {
                    LinkLog.error("发送数据包失败 ", e);
                    onError(e);
                }

            }
        });
    }

    /**
     * Only asks the connection to disconnect and leaves the stored reference in place; onClosed,
     * onError, onConnectFailed and beginConnect are the methods that clear it.
     */
    public void closeConnection() {
        if (linkConnection != null) {
            linkConnection.disconnect();
        }
    }

    /**
     * Silent no-op until startConnect has created the IPC client.
     */
    private void notifyIpc(IPCCommand cmd) {
        if (ipcClient != null) {
            ipcClient.sendCommand(cmd);
        }
    }

    /**
     * Drops the previous connection before a new attempt, so sends and getCurrentServer stop using
     * it.
     */
    public void beginConnect() {
        linkConnection = null;
        notifyIpc(IPCCommand.START_CONNECT);
    }

    /**
     * When connected, replays onConnected with the stored connection, which notifies IPC again and
     * flushes the router; when not connected, requests an immediate reconnect.
     */
    public void resume() {
        if (isConnected()) {
            onConnected(linkConnection);
        } else {
            setHeartbeat(true);
        }
    }

    /**
     * The connection is stored first so that later sends find it, and the pending reconnect is
     * cancelled because the link is now up.
     */
    public void onConnected(BaseConnection linkconnection) {
        LinkLog.info("长链接建立成功，通过 IPC 回调到主进程");
        linkConnection = linkconnection;
        notifyIpc(IPCCommand.CONNECT_SUCCESS);
        resetHeartbeat();
        MessageRouter.getInstance(context).flush();
    }

    /**
     * Unlike onError, schedules no reconnect; it only stops the heartbeat manager and resets the
     * router.
     */
    public void onClosed() {
        LinkLog.info("链接关闭");
        linkConnection = null;
        notifyIpc(IPCCommand.CONNECT_CLOSED);
        SmartHeartBeatManager2.getInstance().stop();
        MessageRouter.getInstance(context).reset();
    }

    /**
     * Reached from connection errors and from every failed send, and it schedules a non-immediate
     * reconnect.
     */
    public void onError(Exception e) {
        LinkLog.info("链接失败，并重新连接");
        linkConnection = null;
        notifyIpc(IPCCommand.CONNECT_ERROR_WITH_RECONNECT);
        setHeartbeat(false);
        SmartHeartBeatManager2.getInstance().stop();
        MessageRouter.getInstance(context).reset();
    }

    /**
     * Leaves the heartbeat manager and the reconnect schedule untouched, unlike onClosed and
     * onError.
     */
    public void onConnectFailed() {
        LinkLog.debug("链接建立失败");
        linkConnection = null;
        notifyIpc(IPCCommand.CONNECT_FAIL);
        MessageRouter.getInstance(context).reset();
    }

    /**
     * A null message is dropped without an ack; otherwise the ack goes out before dispatch.
     */
    public void handleCommon(CommonMessage msg) {
        if (msg == null) return;

        sendAck(msg.getPacketNum());
        messageDispatcher.dispatch(msg);
    }


    /**
     * One ack with the batch number covers every message in the list, and an empty list gets no
     * ack at all.
     */
    public void handleBatch(int num, List<CommonMessage> msgs) {
        if(msgs.isEmpty()) return;

        sendAck(num);
        for (CommonMessage msg : msgs) {
            messageDispatcher.dispatch(msg);
        }
    }

    public void handleAck(AckMessage msg) {
        messageDispatcher.dispatch(msg);
    }

    public void handleBind(BindMessage msg) {
        // Token from the latest bind message, stored before dispatch so that getToken already
        // returns it when the dispatcher is called.
        token = msg.getToken();
        messageDispatcher.dispatch(msg);
    }

    public void handleSubscribe(SubscribeMessage msg) {
        messageDispatcher.dispatch(msg);
    }

    public String getToken() {
        return token;
    }

    public int getLinkKeyType() {
        return linkKeyType;
    }

    /**
     * Null whenever no connection is stored, for example after beginConnect or after a close,
     * error or failure callback.
     */
    public ServerAddress getCurrentServer() {
        return linkConnection != null ? linkConnection.getConfig() : null;
    }
}
