/*
 * Drives heartbeats for the long connection on Android, asking HeartBeatPolicy for each gap and
 * running HeartBeatTask on one daemon thread. onConnect registers a receiver for the heartbeat
 * alarm action and screen-on, then schedules. scheduleNextHeartBeat either sends now or sets a
 * wakeup alarm whose broadcast leads to sendHeartBeat, which cancels the alarm and the previous
 * task before running a new one. Callback feeds results back: a success schedules the next beat, a
 * failure reports stats and reconnects. mContext serves as the connected flag, and the lifecycle
 * methods synchronize on the singleton.
 */
package com.qualator.lib.connect.connection.heartbeat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.fenvolin.lib.log.Logger;
import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.qualator.lib.connect.ReportManager;
import com.qualator.lib.connect.connection.ConnConfiguration;
import com.qualator.lib.connect.connection.ConnectionManager;
import com.qualator.lib.connect.utils.ConnectUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * 心跳管理类
 * <p/>
 * <p>
 */
public class SmartHeartBeatManager {

    private Logger logger = ConnectUtils.getDefaultLogger();

    private static SmartHeartBeatManager mSmartHeartBeatManager = new SmartHeartBeatManager();

    private PendingIntent mHeartbeatIntent;
    /**
     * One thread runs heartbeat tasks one at a time in submission order; daemon so it does not
     * keep the process alive.
     */
    private ExecutorService mHeartbeatExecutor = ShadowExecutors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = ShadowThread.newThread(r, "IM-Connect-Heartbeat",
                    "\u200bcom.qualator.lib.connect.connection.heartbeat.SmartHeartBeatManager$1");
            thread.setDaemon(true);
            return thread;
        }
    }, "\u200bcom.qualator.lib.connect.connection.heartbeat.SmartHeartBeatManager");
    private Context mContext;
    private HeartBeatTask mLastHeartBeatTask;
    private HeartBeatReceiver mHeartBeatReceiver;

    /**
     * scheduleInterval is the gap given to the alarm (0 for an immediate send) and scheduleTime
     * when it was set; actualInterval is the time until sendHeartBeat really ran. All three go
     * into the failure report.
     */
    private long scheduleInterval; //心跳调度周期
    private long actualInterval; //实际发送心跳周期
    private long scheduleTime; //发送心跳的预约发送时间
    private int successHeartCount; //心跳成功次数
    /**
     * The total and average are reset together with successHeartCount on disconnect and on
     * failure; the average is an integer division of total by count.
     */
    private long heartBeatMoniterTotle; //心跳往返时间总和
    private long heartBeatMoniterVerage; //心跳往返时间平均值


    /**
     * A screen-on broadcast reschedules with the screen flag, and only while ConnectionManager
     * reports a connection. That sends at once unless the policy was already ACTIVE. Any other
     * action it receives, the heartbeat alarm, sends directly.
     */
    class HeartBeatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 唤醒时，直接发送心跳，或者调度非立即心跳

                if (!ConnectionManager.getInstance(context).isConnect()) {
                    return;
                }
                logger.i("device wakes up,schedule next heartbeat");

                //唤醒时，需要立即进行心跳探测，这里要重新获取可执行时间
                scheduleNextHeartBeat(true);
            } else {
                sendHeartBeat(context);
            }
        }
    }

    private SmartHeartBeatManager() {
    }

    public static SmartHeartBeatManager getInstance() {
        return mSmartHeartBeatManager;
    }

    /**
     * Applied in min, max, step order, and each setter ignores non-positive values.
     */
    public void setHeratBeatPolicy(int min, int max, int step) {
        logger.i("set heartbeat policy, min:" + min + "  max:" + max + "  step:" + step);
        HeartBeatPolicy.setMinHeartInterval(min);
        HeartBeatPolicy.setMaxHeartInterval(max);
        HeartBeatPolicy.setHeartStep(step);
    }

    /**
     * 连接成功时进行心跳
     */
    public synchronized void onConnect(Context context) {

        mContext = context;

        // The receiver is assigned before registering, so later onConnect calls neither register
        // again nor retry after a registration exception.
        if (mHeartBeatReceiver == null) {
            mHeartBeatReceiver = new HeartBeatReceiver();
            IntentFilter intentFilters = new IntentFilter();
            intentFilters.addAction(ConnectUtils.getHeartBeatBroadcastAction(mContext));
            intentFilters.addAction(Intent.ACTION_SCREEN_ON);
            try {
                mContext.registerReceiver(mHeartBeatReceiver, intentFilters);
            } catch (Exception e) {
                logger.w(e.toString());
            }
        }

        // 立即发送心跳
        logger.i("connect success,schedule heartbeat now!");
        // Passing true makes the policy treat the device as interactive, so coming from ADIL it
        // returns 0 and the first beat goes out at once.
        scheduleNextHeartBeat(true);
    }

    /**
     * 断开连接时取消心跳
     */
    public synchronized void onDisConnect() {

        // mContext is set only by onConnect and cleared here, so a disconnect before any connect,
        // or a second one, is ignored.
        if (mContext == null) {
            return;
        }

        logger.i("disconnected,cancel heartbeat task");

        // 清除本地记录资源
        successHeartCount = 0;
        heartBeatMoniterTotle = 0;
        heartBeatMoniterVerage = 0;

        HeartBeatPolicy.onDisConnect();

        //取消心跳保活重连接定时器
        if (mHeartbeatIntent != null) {
            // Only the alarm is cancelled; mHeartbeatIntent is kept for reuse by the next
            // scheduleNextHeartBeat.
            AlarmManager pm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            pm.cancel(mHeartbeatIntent);
        }

        if (mLastHeartBeatTask != null) {
            mLastHeartBeatTask.cancel();
            mLastHeartBeatTask = null;
        }

        if (mHeartBeatReceiver != null) {
            try {
                mContext.unregisterReceiver(mHeartBeatReceiver);
            } catch (Exception e) {
                logger.w(e.toString());
            }

            mHeartBeatReceiver = null;
        }
        // Cleared last, so every guarded entry point and a late Callback.onSuccess return early
        // until the next onConnect.
        mContext = null;
    }

    /**
     * 长连接收到数据后，重新调度下一次心跳
     */
    public synchronized void onReceiveData() {
        if (mContext == null) {
            return;
        }

        // An alarm set with the same PendingIntent replaces the pending one, so incoming data
        // restarts the countdown from now. The call also runs the policy's refresh, so with the
        // device not interactive, data can move ACTIVE to ADJUSTED.
        logger.d("receive data,schedule next heartbeat again");
        scheduleNextHeartBeat(false);
    }

    /**
     * 收到保活重连定时器
     */
    public synchronized void onReceiveReHeartBeat() {

        if (mContext == null) {
            return;
        }

        // Outside ACTIVE, scheduling with the screen flag enters ACTIVE and returns 0. Already in
        // ACTIVE, the policy would return the minimum gap instead, hence the direct send.
        if (!HeartBeatPolicy.isActive()) {
            logger.d("receive reHeartbeat,schedule next heartbeat again");
            scheduleNextHeartBeat(true);
        } else {
            logger.d("receive reHeartbeat,current status is active,send heartbeat now");
            sendHeartBeatImmediately();
        }
    }

    /**
     * 应用切换到前台后，激活心跳
     */
    public synchronized void onAPPActive() {
        if (mContext == null) {
            return;
        }

        // Only a move into ACTIVE gives an immediate beat; when already ACTIVE, the current alarm
        // stays.
        if (!HeartBeatPolicy.isActive()) {
            scheduleNextHeartBeat(true);
        }
    }


    /**
     * With scheduleInterval 0 and scheduleTime now, the actualInterval later computed in
     * sendHeartBeat measures only the hand-off delay.
     */
    private void sendHeartBeatImmediately() {

        //记录调度周期与时间
        scheduleInterval = 0;
        actualInterval = 0;
        scheduleTime = SystemClock.elapsedRealtime();

        sendHeartBeat(mContext);
    }

    /**
     * 根据心跳策略取得下一次心跳间隔，间隔为0时立即发送，
     * 否则设置定时器在间隔后发送心跳
     */
    private synchronized void scheduleNextHeartBeat(boolean isScreenOn) {
        // The screen flag is the real interactive state or the caller's override. For a non-zero
        // gap, scheduleTime starts the measured wait: a 90000 ms gap whose alarm arrives after
        // 95000 ms gives actualInterval 95000.
        long triggerTime = HeartBeatPolicy.getNextHeartBeatInterval(ConnectUtils.isDeviceInteractive(mContext) || isScreenOn);

        if (triggerTime == 0) {
            // 立即发送心跳包
            sendHeartBeatImmediately();
            return;
        } else {

            //记录调度周期与时间
            scheduleInterval = triggerTime;
            actualInterval = 0;
            scheduleTime = SystemClock.elapsedRealtime();
        }

        try {
            //调度保活定时器
            if (mHeartbeatIntent == null) {
                // Created once with request code 0 and FLAG_UPDATE_CURRENT, so every schedule
                // targets the same PendingIntent and replaces the earlier alarm.
                Intent intent = new Intent(ConnectUtils.getHeartBeatBroadcastAction(mContext));
                mHeartbeatIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            AlarmManager pm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME_WAKEUP takes elapsedRealtime, so a clock change does not move the
            // alarm, and wakes the device when it fires. actualInterval shows any delay.
            long fireTime = SystemClock.elapsedRealtime() + triggerTime;

            logger.i("schedule next heartbeat after " + triggerTime / 1000 + "s");

            // From KITKAT on, plain set may be batched and delivered late, so setExact is used
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                pm.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, fireTime, mHeartbeatIntent);
            } else {
                pm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, fireTime, mHeartbeatIntent);
            }

        } catch (Exception e) {
            ConnectUtils.getDefaultLogger().e("schedule next heart beat error", e);
        }
    }


    /**
     * 发送心跳包
     * 1.记录实际发送心跳周期<br/>
     * 2.取消已调度的定时器和上一个心跳任务<br/>
     * 3.提交新的心跳任务执行<br/>
     */
    private synchronized void sendHeartBeat(Context context) {

        //记录调度周期与时间
        actualInterval = SystemClock.elapsedRealtime() - scheduleTime;

        // 进行代码执行应该每次clear掉上一次保存的任务，使现在保存的是最新任务
        if (mHeartbeatIntent != null) {
            // Cancelling the alarm keeps it from starting a second beat when this send came from
            // an immediate path rather than the alarm itself.
            AlarmManager pm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            pm.cancel(mHeartbeatIntent);
        }

        // The previous task is cancelled and replaced, so mLastHeartBeatTask always holds the
        // newest one for onDisConnect to cancel.
        if (mLastHeartBeatTask != null) {
            mLastHeartBeatTask.cancel();
        }
        mLastHeartBeatTask = new HeartBeatTask(mContext, new Callback(context));

        // 执行线程
        logger.d("execute heartbeat task");
        mHeartbeatExecutor.execute(mLastHeartBeatTask);
    }

    class Callback implements HeartBeatCallback {
        Context context = null;

        Callback(Context con) {
            this.context = con;
        }

        @Override
        public void onSuccess(long measureTime) {

            logger.i("send heartbeat success,schedule next heartbeat");

            // Returns if onDisConnect ran meanwhile, so a late result cannot restart heartbeats.
            synchronized (SmartHeartBeatManager.this) {
                if (mContext == null) {
                    return;
                }
                // Negative times are left out; times of 120, 80 and 95 ms give a total of 295 and
                // an average of 98.
                if (measureTime >= 0) {
                    successHeartCount++;
                    heartBeatMoniterTotle += measureTime;
                    heartBeatMoniterVerage = heartBeatMoniterTotle / successHeartCount;
                }
                // The policy learns from the success before the next gap is requested, so in
                // ADJUSTED the next beat already uses the grown curHeart.
                HeartBeatPolicy.onHeartBeatSuccess();
                scheduleNextHeartBeat(false);
            }
        }

        @Override
        public void onFail() {

            logger.w("heartbeat fail,disconnect and reconnect");

            // Unlike onSuccess, this neither takes the lock nor checks mContext. The report
            // carries the policy settings, the last scheduled and actual gaps, and the round-trip
            // stats, and is skipped when no connect address is known.
            ConnConfiguration connAddress = ConnectionManager.getInstance(context).getConnectAddress();
            int min = HeartBeatPolicy.getMinHeartInterval();
            int max = HeartBeatPolicy.getMaxHeartInterval();
            int step = HeartBeatPolicy.getHeartStep();
            if (connAddress != null && actualInterval >= 0) {
                ReportManager.smartHeartBeatFail(context, connAddress, min, max, step, scheduleInterval, actualInterval, successHeartCount, heartBeatMoniterVerage);
            }

            successHeartCount = 0;
            heartBeatMoniterTotle = 0;
            heartBeatMoniterVerage = 0;
            // The policy failure sets ADIL before disconnecting, so any
            // HeartBeatPolicy.onDisConnect that follows returns early, and the next interval
            // request yields 0.
            HeartBeatPolicy.onHeartBeatFail();
            ConnectionManager.getInstance(context).disconnect();
            ConnectionManager.getInstance(context).reconnect(false);
        }

        @Override
        public void imNotLogin() {
            logger.d("IM is not login,do not send heartbeat packet");
        }

        @Override
        public void networkUnavailable() {
            logger.w("newwork unavailable,disconnect and reconnect");
            ConnectionManager.getInstance(context).disconnect();
            ConnectionManager.getInstance(context).reconnect(false);
        }
    }

}
