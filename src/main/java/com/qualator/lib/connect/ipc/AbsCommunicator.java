package com.qualator.lib.connect.ipc;

/**
 * The main process's line to the connection service: what the app asks of the connection.
 * Commands: 800 start heartbeat, 801 stop heartbeat, 802 connect, 803 disconnect.
 */
public abstract class AbsCommunicator {
    static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_SEND_DATA = 2;
    static final int MSG_IM_LOGIN = 3;
    static final int MSG_IM_LOGIN_STATUS = 4;
    static final int MSG_COMMAND = 5;
    static final int MSG_DATA_NOTIFY = 11;
    static final int MSG_IM_LOGIN_RESULT = 12;
    static final int MSG_CONNECT_STATUS = 13;
    static final String KEY_DATA = "data";

    public abstract void bindService();

    public abstract void sendData(byte[] data);

    public abstract void imLogin(byte[] data);

    public abstract void imLoginStatus(boolean isLogin);

    public abstract boolean isConnect();

    public abstract boolean isIMLogin();

    public abstract void sendCommand(int command);
}
