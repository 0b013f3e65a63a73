/*
 * A plain TCP connection. connectInternal opens a socket with keep-alive, no read timeout and no
 * Nagle delay, and wraps its streams into the inherited mReader and mWriter. It then creates the
 * packet writer and reader that drive the I/O. Send errors go to notifyConnectionError, which
 * tears everything down through shutdown and then notifies the close listener. isConnected needs
 * both the connected flag and an open socket, and shutdown clears both.
 */
package com.qualator.lib.connect.connection;

import android.content.Context;
import android.os.SystemClock;

import com.qualator.lib.connect.ConnectException;
import com.qualator.lib.connect.ReportManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 连接类
 * <p>
 * 底层实际socket连接
 * </p>
 */
class Connection extends AbsConnection {

    /*包写入类*/
    private PacketWriter mPacketWriter;
    /*包读取类*/
    private PacketReader mPacketReader;
    /*真实底层socket连接*/
    private Socket mSocket;
    /*是否已连接*/
    private boolean mConnected = false;
    /*底层的连接流是否关闭*/
    private volatile boolean mSocketClosed = false;

    protected Connection(Context context, ConnConfiguration config) {
        super(context, config);
    }

    @Override
    protected void connectInternal() throws ConnectException, IOException {
        /*建立底层连接*/
        initReaderAndWriter();
        /*创建读写线程*/
        if (mPacketReader == null || mPacketWriter == null) {
            // Both are built after the streams exist, because they are constructed around this
            // connection. An existing pair is kept and replaced only when either one is missing.
            mPacketWriter = new PacketWriter(this);
            mPacketReader = new PacketReader(this);
        }
        // Set only after the socket and both workers are ready. Any exception above leaves it
        // false.
        mConnected = true;
    }

    @Override
    protected boolean isConnected() {
        return mConnected && !isSocketClosed();
    }

    protected boolean isSocketClosed() {
        return mSocketClosed;
    }

    @Override
    protected void sendPacketInternal(Packet packet) {
        try {
            mPacketWriter.sendPacket(packet);
        } catch (Exception e) {
            notifyConnectionError(e);
        }
    }


    private void initReaderAndWriter() throws IOException, ConnectException {
        try {
            // elapsedRealtime measures how long the connect took without being affected by
            // wall-clock changes; the result is logged and reported.
            long time = SystemClock.elapsedRealtime();
            mSocket = new Socket();
            // 开启TCP keep-alive
            mSocket.setKeepAlive(true);
            // 读取不超时
            mSocket.setSoTimeout(0);
            // 禁用Nagle算法，数据包立即发送
            mSocket.setTcpNoDelay(true);
            // getTimeout limits only the connect step. Reads later block with no limit because of
            // the zero socket timeout.
            mSocket.connect(new InetSocketAddress(getHost(), getPort()),
                    getTimeout());
            long timeUse = (SystemClock.elapsedRealtime() - time);
            logger.v("[time monitor]-create socket(" + getHost() + ":" + getPort() + ") spent time:" + timeUse);

            InputStream inputStream = mSocket.getInputStream();
            OutputStream outputStream = mSocket.getOutputStream();

            mWriter = new BufferedOutputStream(outputStream);
            mReader = new BufferedInputStream(inputStream);
            // Cleared for each new socket, since an earlier shutdown leaves it true.
            mSocketClosed = false;

            ReportManager.connectCreateTime(timeUse);
        } catch (IOException e) {
            // An IOException passes through unchanged, and any other exception is wrapped in
            // ConnectException.
            throw e;
        } catch (Exception e) {
            throw new ConnectException(e);
        }
    }

    /**
     * 连接错误回调
     */
    protected synchronized void notifyConnectionError(Exception exception) {
        // When the reader and writer are both missing or done, there is nothing left to stop, so
        // repeat errors after a shutdown do not notify the listener again.
        if ((mPacketReader == null || mPacketReader.isDone())
                && (mPacketWriter == null || mPacketWriter.isDone())) {
            return;
        }
        shutdown();
        callConnectionClosedOnErrorListener(exception);
    }

    /**
     * 停止读写线程
     */
    @Override
    protected synchronized void shutdown() {
        if (mPacketReader != null) {
            mPacketReader.shutdown();
            mPacketReader = null;
        }
        if (mPacketWriter != null) {
            mPacketWriter.shutdown();
            mPacketWriter = null;
        }
        try {
            // A failed close, including when no socket exists, is only logged, and the state below
            // is still reset.
            mSocket.close();
            mSocket = null;
        } catch (Exception e) {
            logger.d("shutdown error", e);
        }
        mSocketClosed = true;
        // After this, isConnected returns false until connectInternal succeeds again.
        mConnected = false;
        mReader = null;
        mWriter = null;
    }
}
