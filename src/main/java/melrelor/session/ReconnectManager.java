/*
 * Process-wide singleton that schedules reconnect attempts on its own daemon HandlerThread. Each
 * public call posts one RECONNECT_MESSAGE and replaces any pending one. The delay is a random
 * jitter under 3 s for an explicit reconnect, or the next ReconnectPolicy backoff step for
 * scheduleBackoff. Posts less than ten seconds apart get ten extra seconds. When the message runs,
 * doReconnect gives up once attempts are used up, resumes if LinkManager is already connected, or
 * asks SessionManager to connect and records a failure.
 */
package melrelor.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.util.Random;

import melrelor.link.LinkManager;
import melrelor.linkutil.LinkLog;
import melrelor.linkutil.NetworkUtil;

/**
 * Description: 重连处理<p/>
 */
public class ReconnectManager {
    /**
     * 重连消息
     */
    private static final int RECONNECT_MESSAGE = 100;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ReconnectManager instance;
    private Context context;
    private ReconnectHandler handler;
    private HandlerThread handlerThread;
    private NetworkReceiver networkReceiver;
    /**
     * Wall-clock time of the last postReconnect, used to push back requests that come in quick
     * bursts.
     */
    private long lastReconnectTime;

    private ReconnectManager(Context context) {
        this.context = context;
        startHandlerThread();
    }

    /**
     * The context from the first call is kept for good; contexts passed on later calls are
     * ignored.
     */
    public static ReconnectManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ReconnectManager.class) {
                if (instance == null) {
                    instance = new ReconnectManager(context);
                }
            }
        }
        return instance;
    }

    private void startHandlerThread() {
        // Quits any existing thread first, so only the newest handler thread stays live.
        if (handler != null || handlerThread != null) {
            releaseHandlerThread();
        }

        handlerThread = ShadowHandlerThread.newHandlerThread("ReconnectManager",
                "\u200bcom.fenvolin.lib.link.network.session.ReconnectManager");
        handlerThread.setDaemon(true);
        ShadowThread.setThreadName(handlerThread, "\u200bcom.fenvolin.lib.link.network.session.ReconnectManager").start();
        // getLooper() blocks until the started thread has prepared its looper, so the handler is
        // bound to that thread.
        handler = new ReconnectHandler(handlerThread.getLooper());
    }

    /**
     * 外部触发立即重连,一般由有明确意图或线程环境判断
     */
    public synchronized void reconnect() {
        // Resets the counter and posts after 0 to 2999 ms.
        reconnectAfter(ReconnectPolicy.randomJitter());
    }

    /**
     * Resets the attempt counter before posting, so backoff after this call starts again from 10
     * s.
     */
    public synchronized void reconnectAfter(long delay) {
        ReconnectPolicy.resetAttempts();
        postReconnect(delay);
    }

    /**
     * 按照重试策略进行重连 适合于内部调用或者异常情况使用
     */
    public synchronized void scheduleBackoff() {
        // Does not reset the counter. For example, after two recorded failures nextDelay gives
        // 60000 ms plus jitter.
        postReconnect(ReconnectPolicy.nextDelay());
    }

    private void postReconnect(long delay) {
        long now = System.currentTimeMillis();

        long duration = 10 * 1000;

        // Example: a request 4 s after the previous one, asking for 30000 ms, is posted at 40000
        // ms. lastReconnectTime is updated in either case.
        if(now - lastReconnectTime < duration) {// 和上次发送延迟时间小于10s 间隔
            LinkLog.debug("距离上次触发重连时间不足 10s，这里延长下重连时间");
            delay = delay+duration;//向后延伸10s
        }
        lastReconnectTime = now;

        LinkLog.debug("重连延迟: " + delay + ", 当前重试次数: " + ReconnectPolicy.getAttemptCount());
        boolean posted = false;
        if (handler != null) {
            // Removing the pending message first keeps at most one reconnect queued; the newest
            // delay wins.
            handler.removeMessages(RECONNECT_MESSAGE);

            if (delay > 0) {
                posted = handler.sendEmptyMessageDelayed(RECONNECT_MESSAGE, delay);
            } else {
                posted = handler.sendEmptyMessage(RECONNECT_MESSAGE);
            }
        }
        // posted stays false when handler is null or its looper has quit. A fresh thread is then
        // started and the post retried; because lastReconnectTime was just set, the retry adds
        // another 10 s.
        if (!posted) {
            LinkLog.warn("发送重连命令失败，再次发送");
            startHandlerThread();
            postReconnect(delay);
        }
    }

    /**
     * Drops the pending reconnect, resets the counter and unregisters the receiver; the handler
     * thread keeps running.
     */
    public void cancel() {
        if (handler != null) {
            handler.removeMessages(RECONNECT_MESSAGE);
        }

        ReconnectPolicy.resetAttempts();
        unregisterNetworkReceiver();
    }

    private void doReconnect() {
        // Once the attempt limit is reached, the handler thread is released and LinkManager is
        // told the connection failed. A later post restarts the thread through the retry in
        // postReconnect.
        if (!ReconnectPolicy.hasAttemptsLeft()) {
            synchronized (this) {
                releaseHandlerThread();
            }
            LinkManager.getInstance(context).onConnectFailed();
            LinkLog.debug("超过最大重试次数，退出重连");
            return;
        }
        // Already connected: queued reconnects are cleared and the link resumed without counting
        // an attempt.
        if (LinkManager.getInstance(context).isConnected()) {
            handler.removeMessages(RECONNECT_MESSAGE);
            LinkLog.debug("开始重连，但是连接已经建立，直接回调成功");
            LinkManager.getInstance(context).resume();
            return;
        }
        // Only a false return records an attempt. No further reconnect is posted here; the next
        // one comes from another caller.
        if (!SessionManager.getInstance(context).doConnect()) {
            LinkLog.error("重连失败，按照已有策略执行后续操作");
            //记录一次重试
            ReconnectPolicy.recordAttempt();
        }
    }

    /**
     * Safe to call when nothing is running, since both fields are null-checked. quit() ends the
     * looper and drops any messages it still holds.
     */
    private void releaseHandlerThread() {
        if (handler != null) {
            handler.removeMessages(RECONNECT_MESSAGE);
            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }

    private synchronized void registerNetworkReceiver() {
        if (networkReceiver == null) {
            try {
                networkReceiver = new NetworkReceiver();
                IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                context.registerReceiver(networkReceiver, filter);
                LinkLog.debug("注册网络状态链接监听广播");
            } catch (Exception e) {
                LinkLog.error("注册网络状态链接监听广播异常: ", e);
            }
        }
    }

    /**
     * Returns early when nothing is registered. If unregistering throws, the error is logged and
     * the field stays set.
     */
    private void unregisterNetworkReceiver() {
        LinkLog.debug("取消注册网络链接监听广播");
        try {
            if (networkReceiver == null) {
                return;
            }
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        } catch (Exception e) {
            LinkLog.error("取消注册网络链接监听广播异常: ", e);
        }
    }

    /**
     * Backoff schedule: a try after n recorded failures waits BACKOFF_DELAYS_MS[n] plus up to 3 s
     * of jitter. The table rises from 10 s to one hour.
     */
    static class ReconnectPolicy {
        private static final long[] BACKOFF_DELAYS_MS = {
                10 * 1000,//10s
                30 * 1000,//30s
                60 * 1000,//1min
                5 * 60 * 1000,//5min
                10 * 60 * 1000,//10min
                20 * 60 * 1000,//20min
                30 * 60 * 1000,//30min
                30 * 60 * 1000,//30min
                60 * 60 * 1000,//60min
                60 * 60 * 1000,//60min
                60 * 60 * 1000,//60min
                60 * 60 * 1000,//60min
                60 * 60 * 1000,//60min
        };
        /**
         * The table has 13 entries, so the limit is 13.
         */
        private static final int MAX_ATTEMPTS = BACKOFF_DELAYS_MS.length;

        private static final int randomJitterBound = 3000;
        /**
         * Failures recorded since the last reset; static, so shared by the whole process.
         */
        private static int attemptCount;//当前策略

        private ReconnectPolicy() {
        }

        public static void recordAttempt() {
            attemptCount++;
        }

        public static void resetAttempts() {
            attemptCount = 0;
        }

        public static boolean hasAttemptsLeft() {
            return getAttemptCount() < MAX_ATTEMPTS;
        }

        /**
         * One-based: with no recorded failures it reports 1. hasAttemptsLeft compares this with
         * 13, so it turns false after 12 recorded failures.
         */
        public static int getAttemptCount() {
            return attemptCount + 1;
        }

        public static long randomJitter() {
            Random rand = new Random();
            // The result is 0 to 2999 inclusive.
            return rand.nextInt(randomJitterBound);
        }

        public static long nextDelay() {
            long jitter = randomJitter();
            // Past the end of the table the delay stays at one hour plus jitter.
            if (attemptCount < BACKOFF_DELAYS_MS.length) {
                return BACKOFF_DELAYS_MS[attemptCount] + jitter;
            } else {
                return 60 * 60 * 1000 + jitter;
            }
        }

    }

    ///////////////////////////////////////////////////////////////////////////
    // inner class
    ///////////////////////////////////////////////////////////////////////////
    private class ReconnectHandler extends Handler {

        public ReconnectHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            doReconnect();
        }
    }

    /**
     * On a connectivity change, loss is only logged. On recovery the receiver unregisters itself,
     * then reconnects at once if LinkManager is not connected.
     */
    private final class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LinkLog.debug("检测到网络变化，执行相应的链接策略");
            // Standard extra of the connectivity-change broadcast; true means the device has no
            // network.
            boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
            if (noConnectivity || !NetworkUtil.isNetworkAvailable(context)) {//网络不可用
                LinkLog.debug("网络不可用，检测当前链接状态");
            } else {//网络恢复
                LinkLog.debug("网络恢复，尝试链接");
                unregisterNetworkReceiver();
                if(!LinkManager.getInstance(ReconnectManager.this.context).isConnected()) {
                    reconnectAfter(0);
                }
            }
        }
    }
}
