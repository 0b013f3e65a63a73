/*
 * Schedules reconnect attempts as messages on a dedicated handler thread and runs each attempt
 * there through SessionManager.connectSync. Callers choose either a short random delay
 * (scheduleReconnect) or the backoff from ReconnectPolicy (autoScheduleReconnect). Each send first
 * cancels any pending attempt, so queued attempts replace one another rather than stacking. When
 * the network is unavailable, no attempt is queued: ConnectionManager is told the connect failed,
 * and a connectivity receiver is registered that schedules an attempt once the network returns.
 * ReconnectPolicy keeps a static failure count shared by all of these paths.
 */
package com.qualator.lib.connect.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.fenvolin.lib.log.Logger;
import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.qualator.lib.connect.ReportManager;
import com.qualator.lib.connect.utils.ConnectUtils;
import com.qualator.lib.connect.utils.NetworkUtils;

import java.util.Random;

/**
 * 重连管理器
 */

public class ReconnectManager {

    /**
     * Created lazily with the first Context passed in; contexts passed on later calls are ignored.
     */
    private static volatile ReconnectManager mInstance;
    private Logger logger = ConnectUtils.getDefaultLogger();
    private final static int MESSAGE_RECONNECT = 100;
    private Context mContext;
    private HandlerThread mHandlerThread;
    private ReconnHandler mHandler;
    private ConnectivityBroadcastReceiver mConnectivityBroadcastReceiver;

    private ReconnectManager(Context context) {
        this.mContext = context;
        initHandler();
    }

    public static ReconnectManager getInstance(Context context) {

        if (mInstance == null) {
            synchronized (ReconnectManager.class) {
                if (mInstance == null) {
                    mInstance = new ReconnectManager(context);
                }
            }

        }

        return mInstance;
    }

    /**
     * Replaces any existing handler thread. The Handler is bound to the new thread's looper, so
     * reconnect runs on that thread rather than on the caller's.
     */
    private void initHandler() {
        if (mHandlerThread != null) {
            exit();
        }
        mHandlerThread = ShadowHandlerThread.newHandlerThread("reconnect", "\u200bcom.qualator.lib.connect.connection.ReconnectManager");
        mHandlerThread.setDaemon(true);
        ShadowThread.setThreadName(mHandlerThread, "\u200bcom.qualator.lib.connect.connection.ReconnectManager").start();
        mHandler = new ReconnHandler(mHandlerThread.getLooper());
    }

    public synchronized void scheduleReconnect() {
        // The delay is a random value in the range [0, 3000) ms.
        scheduleReconnect(ReconnectPolicy.getCurrentInterval());
    }

    public synchronized void scheduleReconnect(long delay) {
        if (!checkNetwork()) {
            registerConnectivityReceiver();
            ConnectionManager.getInstance(mContext).connectFail();
            return;
        }
        // A manual schedule restarts the backoff. With the failure count back at zero, a later
        // autoScheduleReconnect starts again from the 5-minute step.
        ReconnectPolicy.reset();
        sendReconnectCommand(delay);
        logger.d("reconnection after " + delay);
    }

    public synchronized void autoScheduleReconnect() {
        if (!checkNetwork()) {
            registerConnectivityReceiver();
            ConnectionManager.getInstance(mContext).connectFail();
            return;
        }
        // The backoff grows with the failure count. For example, after two failures the delay is
        // 20 minutes plus up to 3 s of jitter.
        long delay = ReconnectPolicy.getAutoInterval();
        sendReconnectCommand(delay);
        logger.d("auto reconnection after " + delay + ",current retry times:" + ReconnectPolicy.getCurRetryCount());
    }

    private void sendReconnectCommand(long delay) {

        // Cancels any queued attempt, so repeated scheduling replaces the pending attempt instead
        // of adding another.
        mHandler.removeMessages(MESSAGE_RECONNECT);
        boolean result;
        if (delay > 0) {
            result = mHandler.sendEmptyMessageDelayed(MESSAGE_RECONNECT, delay);
        } else {
            result = mHandler.sendEmptyMessage(MESSAGE_RECONNECT);
        }
        // Sending fails when the looper has quit, as it has after exit(). A new handler thread is
        // then created and the send is retried on it.
        if (!result) {
            logger.w("send reconnect command fail");
            initHandler();
            sendReconnectCommand(delay);
        }
    }

    public boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvalid(mContext)) {
            return false;
        }
        return true;
    }

    public void reset() {

        ReconnectPolicy.reset();
        unregisterConnectivityReceiver();
    }

    private void reconnect() {

        try {
            // With 9 recorded failures the retry count is 10, which is not below MAX_RETRY_COUNT,
            // so the attempt is abandoned. The handler thread is quit and ConnectionManager is
            // told the connect failed.
            if (!ReconnectPolicy.checkReconnectPolicy()) {
                exit();
                ConnectionManager.getInstance(mContext).connectFail();
                logger.d("The maximum number of retries, exit reconnect thread");
                return;
            }

            // Another path may already have connected. That case is reported as success without
            // opening a second connection.
            if (ConnectionManager.getInstance(mContext).isConnect()) {
                logger.d("start to reconnect but connection has already created");
                ConnectionManager.getInstance(mContext).connectSuccess();
                return;
            }

            boolean result = SessionManager.getInstance(mContext).connectSync();

            // A false result goes through the same catch as an exception, so both count as one
            // failure.
            if (!result) {
                throw new RuntimeException("reconnect failed");
            }
        } catch (Exception e) {
            logger.d("reconnect error:" + e.getMessage());
            // This method schedules no new attempt itself. When the network is gone, the
            // connectivity receiver schedules one once the network returns.
            ReconnectPolicy.onReconnectFail();
            if (!checkNetwork()) {
                registerConnectivityReceiver();
                ConnectionManager.getInstance(mContext).connectFail();
            }
        }

    }

    /**
     * Leaves mHandlerThread null while mHandler still points at the quit looper. A later send
     * therefore fails, and sendReconnectCommand rebuilds the thread.
     */
    private synchronized void exit() {
        mHandler.removeMessages(MESSAGE_RECONNECT);
        mHandlerThread.quit();
        mHandlerThread = null;
    }


    static class ReconnectPolicy {

        /**
         * Static and unsynchronized; shared by every path that reads or changes the backoff.
         */
        private static int mFailCount;
        private static final long MINUTE = 1 * 60 * 1000;
        /**
         * The delay after N failures is FIXED_INTERVAL[N]: 5, 10, 20, 30 and 30 minutes, then 60
         * minutes for the remaining entries.
         */
        private static final long[] FIXED_INTERVAL = {5 * MINUTE, 10 * MINUTE, 20 * MINUTE, 30 * MINUTE, 30 * MINUTE,
                60 * MINUTE, 60 * MINUTE, 60 * MINUTE, 60 * MINUTE, 60 * MINUTE};
        /**
         * There are 10 entries, so checkReconnectPolicy allows attempts only while at most 8
         * failures are recorded.
         */
        private static final int MAX_RETRY_COUNT = FIXED_INTERVAL.length;

        private static final int RANDOM_INTERVAL = 3000;

        private ReconnectPolicy() {
        }

        public static void onReconnectFail() {
            mFailCount++;
        }

        public static void reset() {
            mFailCount = 0;
        }

        public static boolean checkReconnectPolicy() {
            return getCurRetryCount() < MAX_RETRY_COUNT;
        }

        /**
         * One-based: with no failures recorded, the current attempt is number 1.
         */
        public static int getCurRetryCount() {
            return mFailCount + 1;
        }


        public static long getCurrentInterval() {
            return new Random().nextInt(ReconnectPolicy.RANDOM_INTERVAL);
        }

        /**
         * Up to 90 s (30 × 3000 ms) of delay instead of up to 3 s.
         */
        public static long getCurrentIntervalIn0Clock() {
            return new Random().nextInt(RANDOM_INTERVAL * 30);
        }

        public static long getAutoInterval() {
            long randomInterval = getCurrentInterval();

            if (mFailCount < FIXED_INTERVAL.length) {
                return randomInterval + FIXED_INTERVAL[mFailCount];
            }
            // Past the end of the table, the delay stays at 60 minutes plus jitter.
            return randomInterval + 60 * MINUTE;
        }

    }

    private synchronized void registerConnectivityReceiver() {

        // The null check prevents registering the receiver twice. On failure the field is reset,
        // so a later call tries again.
        if (mConnectivityBroadcastReceiver == null) {

            try {
                mConnectivityBroadcastReceiver = new ConnectivityBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                mContext.registerReceiver(mConnectivityBroadcastReceiver, intentFilter);
                logger.d("register connectivity receiver.");
            } catch (Exception e) {
                mConnectivityBroadcastReceiver = null;
                logger.e("register connectivity receiver error", e);
            }
        }
    }

    private void unregisterConnectivityReceiver() {

        logger.d("unregist the connectivity receiver");
        try {
            if (mConnectivityBroadcastReceiver == null) {
                return;
            }
            mContext.unregisterReceiver(mConnectivityBroadcastReceiver);
            mConnectivityBroadcastReceiver = null;
        } catch (Exception e) {
            logger.e("unregister connectivity receiver error", e);
        }
    }

    private final class ConnectivityBroadcastReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            // Defaults to false when the extra is absent, so only an explicit no-connectivity flag
            // or a failed NetworkUtils check skips the reconnect.
            Boolean notConnected = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            if (!notConnected && NetworkUtils.isNetworkAvalid(context)) {
                // Unregisters before scheduling, so one usable network change triggers one
                // reconnect. scheduleReconnect registers the receiver again if its own network
                // check fails.
                unregisterConnectivityReceiver();
                // In the isBelong0Clock case, a delay of up to 90 s is used instead of
                // reconnecting at once.
                if (ConnectionManager.isBelong0Clock()) {
                    ReportManager.reconnectIn0ClockWithConnectivityChange(mContext);
                    final long delay = ReconnectPolicy.getCurrentIntervalIn0Clock();
                    scheduleReconnect(delay);
                } else {
                    scheduleReconnect(0);
                }
            } else {
                logger.d("skip reconnec ,net work is not avalid");
            }
        }
    }

    private class ReconnHandler extends Handler {

        public ReconnHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message runs one attempt whatever its what value; only MESSAGE_RECONNECT is
            // ever sent to this handler.
            reconnect();
        }
    }


}
