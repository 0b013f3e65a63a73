/*
 * A process-wide singleton that ties the connection process's session to the IPC side. It starts
 * sessions and keeps the current AbsConnection. It forwards outgoing packets and incoming data and
 * login results through ConnectProcessCommunicator, and turns connection events into numeric
 * commands: startConnect sends 100, connectSuccess 200, connectClosed 201,
 * connectErrorWithReconnect 202 and connectFail 203. Reconnects are delegated to ReconnectManager,
 * with a separate delay during the first 30 seconds after midnight. The communicator is set only
 * in initConnection, so methods that use it need that call first.
 */
package com.qualator.lib.connect.connection;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.connect.ConnectException;
import com.qualator.lib.connect.ReportManager;
import com.qualator.lib.connect.connection.heartbeat.SmartHeartBeatManager;
import com.qualator.lib.connect.ipc.ConnectProcessCommunicator;
import com.qualator.lib.connect.utils.AppUtils;
import com.qualator.lib.connect.utils.ConnectUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ConnectionManager {

    private SessionManager mConnectSessionManager;
    private Logger logger = ConnectUtils.getDefaultLogger();
    private Context mContext;

    private ConnectProcessCommunicator mConnectProcessCommunicator;
    private AbsConnection mConnection;
    /**
     * Records whether the mobile network was up when the connection succeeded; every close, fail
     * or restart resets it to false.
     */
    private boolean isMobelConnect = false;

    /**
     * Volatile because imLogin sets it and imLoginNotify clears it, possibly on different threads.
     */
    private volatile boolean waitIMLoginRespones = false;

    private static volatile ConnectionManager mConnectionManager;
    private static Object mLock = new Object();

    private ConnectionManager(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking on the volatile field. Only the first caller's context is used,
     * reduced to its application context.
     */
    public static ConnectionManager getInstance(Context context) {
        if (mConnectionManager == null) {
            synchronized (mLock) {
                if (mConnectionManager == null) {
                    mConnectionManager = new ConnectionManager(context);
                }
            }
        }
        return mConnectionManager;
    }

    public void initConnection() {
        // Does nothing outside the process named as the connection process.
        if (!ConnectUtils.getConnectProcessName(mContext).equals(ConnectUtils.getCurProcessName(mContext))) {
            return;// 当前进程不是连接进程
        }
        // An existing connected session is left alone instead of being reconnected.
        if (mConnectSessionManager != null && mConnectSessionManager.isConnect()) {//已经连接，不重复连接
            return;
        }
        mConnectProcessCommunicator = ConnectProcessCommunicator.getInstance(mContext);
        mConnectSessionManager = SessionManager.getInstance(mContext);
        mConnectSessionManager.connect();
    }

    public void onBindSuccess() {
        if (isConnect()) {
            connectSuccess();
        } else {
            initConnection();
        }
    }

    /**
     * 重连
     *
     * @param connectNow 是否立刻重连
     */
    public void reconnect(boolean connectNow) {
        /*重置重连相关计数器*/
        resetReconnect();
        // connectNow always schedules with a 0 delay and only reports the midnight case.
        // Otherwise, inside the midnight window the 0-clock interval is used, and outside it
        // ReconnectManager's default schedule applies.
        if (connectNow) {
            if (isBelong0Clock()) {
                ReportManager.reconnectIn0ClockWithConnectNow(mContext);
            }
            ReconnectManager.getInstance(mContext).scheduleReconnect(0L);
        } else {
            if (isBelong0Clock()) {
                /*手机处于0:00:00~0:00:30时，按0点专用的重连间隔延时重连*/
                ReportManager.reconnectIn0Clock(mContext);
                long randomTime = ReconnectManager.ReconnectPolicy.getCurrentIntervalIn0Clock();
                ReconnectManager.getInstance(mContext).scheduleReconnect(randomTime);
            } else {
                ReconnectManager.getInstance(mContext).scheduleReconnect();
            }
        }
    }

    public static boolean isBelong0Clock() {
        Date nowTime = null, beginTime = null, endTime = null;
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        try {
            // Formatting and re-parsing the current time as HH:mm:ss puts it on the same base date
            // as the two bounds, so only the time of day is compared.
            nowTime = timeFormat.parse(timeFormat.format(new Date()));
            beginTime = timeFormat.parse("00:00:00");
            endTime = timeFormat.parse("00:00:30");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return belongCalendar(nowTime, beginTime, endTime);

    }

    private static boolean belongCalendar(Date nowTime, Date beginTime,
                                          Date endTime) {
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);
        Calendar begin = Calendar.getInstance();
        begin.setTime(beginTime);
        Calendar end = Calendar.getInstance();
        end.setTime(endTime);
        // Both bounds are exclusive. For example, 00:00:15 gives true, while exactly 00:00:00 or
        // 00:00:30 gives false.
        return date.after(begin) && date.before(end);
    }

    /**
     * 计划连接重连
     */
    public void scheduleReconnect() {
        ReconnectManager.getInstance(mContext).autoScheduleReconnect();
    }

    /**
     * 客户端主动请求连接
     */
    public void clientRequestConnect() {
        // If already connected, the success command is sent again; otherwise a reconnect is
        // scheduled that is not immediate.
        if (isConnect()) {
            connectSuccess();
            return;
        }
        resetReconnect();
        reconnect(false);
    }

    public void resetReconnect() {
        ReconnectManager.getInstance(mContext).reset();
    }

    public boolean isConnect() {
        return mConnectSessionManager == null ? false : mConnectSessionManager.isConnect();
    }

    public boolean isIMLogin() {
        // Needs the login status from the communicator and a live session.
        return mConnectProcessCommunicator.getImLoginStatus() && isConnect();
    }

    public void sendData(final Packet packet) {
        sendData(packet.getBytes());
    }

    public void sendData(final byte[] data) {
        // The connected check and the send both run on a background thread. Any failure, including
        // not being connected, clears the connection state and schedules a reconnect.
        AppUtils.asynExecute(new Runnable() {
            @Override
            public void run() {
                if (!isConnect()) {
                    logger.e("send data error (no connect) ,reconnect now ");
                    connectErrorWithReconnect(new ConnectException.NotConnectedException());
                    return;
                }
                // A new Packet is built from the raw bytes, so the Packet overload above sends
                // only its byte content.
                Packet packet = new Packet();
                try {
                    packet.setBytes(data);
                    logger.i("connection manager will send a packet : " + packet.toString());
                    mConnection.sendPacket(packet);
                } catch (ConnectException.NotConnectedException e) {
                    logger.e("send data error with not connected ", e);
                    connectErrorWithReconnect(e);
                } catch (Exception e) {
                    logger.e("send data error ", e);
                    connectErrorWithReconnect(e);
                }
            }
        });
    }

    public void clearServerConfigManagerCache() {
        ConnectionServerManager.getInstance().clearLocalCache(mContext);
    }

    private void imLoginStatus(boolean isLogin) {
        mConnectProcessCommunicator.imLoginStatus(isLogin);
    }

    public void disconnect() {
        imLoginStatus(false);
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }

    public void imLogin(byte[] data) {
        // Set before sending and cleared only when imLoginNotify delivers the login response.
        waitIMLoginRespones = true;//开始等待登陆响应
        sendData(data);
    }

    public boolean isWaitIMLoginRespones() {
        return waitIMLoginRespones;
    }

    public void onReceiveData(byte[] data) {
        mConnectProcessCommunicator.sendData(data);
    }

    public void imLoginNotify(byte[] data) {
        mConnectProcessCommunicator.imLogin(data);
        waitIMLoginRespones = false;//收到登陆响应
    }

    public void sendCommand(int command) {
        mConnectProcessCommunicator.sendCommand(command);
    }

    public void startHeartBeat() {
        SmartHeartBeatManager.getInstance().onConnect(mContext);
    }

    public void stopHeartBeat() {
        SmartHeartBeatManager.getInstance().onDisConnect();
    }

    public void parseConfigPacket(Packet packet) {
        // The payload holds three ints read in order as timeout, min and max. Content shorter than
        // 12 bytes is rejected before any read.
        if (packet == null || packet.mOrgLength <= 0 || packet.mContent == null) {
            logger.w("config packet has no content");
            return;
        }
        if (packet.mOrgLength < 12) {
            logger.w("parse config packet length error");
            return;
        }
        DataBuffer dataBuffer = new DataBuffer(packet.mOrgLength);
        dataBuffer.writeBytes(packet.mContent);
        dataBuffer.flip();
        // These three values replace the heartbeat policy.
        int timeout = dataBuffer.readInt();
        int min = dataBuffer.readInt();
        int max = dataBuffer.readInt();
        SmartHeartBeatManager.getInstance().setHeratBeatPolicy(timeout, min, max);
    }

    public boolean isMobelConnect() {
        return isMobelConnect;
    }

    public void startConnect() {
        mConnection = null;
        // A new attempt clears the stored connection and login status before command 100 is sent.
        isMobelConnect = false;
        sendCommand(100);
        imLoginStatus(false);
    }

    public void connectSuccess(AbsConnection connection) {
        logger.i("connect success callback to ipc");
        mConnection = connection;
        // The network type is sampled once when the connection succeeds.
        isMobelConnect = ConnectUtils.isMobileConnected(mContext);
        sendCommand(200);
        // Reconnect counters are reset so the next drop starts from the first retry interval.
        resetReconnect();
    }

    public void connectSuccess() {
        // Replays the success command when the session is still connected; otherwise asks for an
        // immediate reconnect.
        if (isConnect()) {
            connectSuccess(mConnection);
        } else {
            reconnect(true);
        }
    }

    public void connectClosed() {
        logger.i("connect error closed callback");
        // Unlike connectErrorWithReconnect, this path schedules no reconnect.
        mConnection = null;
        isMobelConnect = false;
        sendCommand(201);
        imLoginStatus(false);
        this.stopHeartBeat();
    }

    public void connectErrorWithReconnect(Exception e) {
        logger.i("connect error with reconnect callback");
        mConnection = null;
        isMobelConnect = false;
        // State is cleared and command 202 sent before the delayed reconnect is scheduled.
        sendCommand(202);
        reconnect(false);
        imLoginStatus(false);
        this.stopHeartBeat();

    }

    public void connectFail() {
        logger.i("connect fail callback");
        // Clears state and reports command 203 but neither schedules a reconnect nor stops the
        // heartbeat.
        mConnection = null;
        isMobelConnect = false;
        sendCommand(203);
        imLoginStatus(false);
    }

    /**
     * Sends a heartbeat on the open connection and waits for the server's answer (at most 10 s).
     */
    public boolean sendHeartBeat() {
        // A local copy, so a concurrent reset of the field to null cannot change the connection
        // used below.
        AbsConnection connection = mConnection;
        if (connection == null || !isConnect()) {
            return false;
        }
        try {
            connection.sendPacket(PacketFactory.createHeartBeatPacket());
            // Returns true only when setBlocker returns a non-null result. Any exception,
            // including one from sending, yields false.
            return com.qualator.lib.connect.utils.ThreadBlocker.setBlocker("heartbeat", 10000L) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public ConnConfiguration getConnectAddress() {
        // Returns null when there is no current connection.
        return mConnection != null ? mConnection.getConfig() : null;
    }
}
