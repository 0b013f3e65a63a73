/*
 * Schedules heartbeats for the link connection. A singleton asks HeartBeatPolicy for the next
 * delay and sets an exact ELAPSED_REALTIME_WAKEUP alarm. The alarm's broadcast comes back to its
 * own receiver, which starts a HeartBeatTask on a single daemon thread. The task's callback passes
 * the result to the policy and either schedules the next beat or closes the connection and turns
 * its heartbeat off through LinkManager. onPacketReceived, onReversePing and onWakeUp do nothing
 * until start sets the context, and stop clears it again.
 */
package com.fenvolin.lib.link.network.heartbeat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

import melrelor.link.LinkManager;
import melrelor.link2.ServerAddress;
import melrelor.linkutil.LinkLog;
import melrelor.linkutil.LinkUtils;

/**
 * 心跳管理：根据 HeartBeatPolicy 使用 AlarmManager 定时发送心跳
 */
public class SmartHeartBeatManager2 {

    /**
     * Callbacks run on the heartbeat executor thread; onSendSuccess takes the manager's lock.
     */
    class HeartBeatCallback implements HeartBeatListener {

        Context context = null;

        HeartBeatCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onSendSuccess(long elapsed) {
            LinkLog.info("心跳包发送成功，准备下一个心跳");
            synchronized (SmartHeartBeatManager2.this) {
                // A reply that arrives after stop must not schedule another beat.
                if (SmartHeartBeatManager2.this.context == null) {
                    return;
                }
                // A running average of reply times: replies of 200 ms and 400 ms give totalDelay
                // 600 and averageDelay 300.
                if (elapsed >= 0) {
                    successCount++;
                    totalDelay = totalDelay + elapsed;
                    averageDelay = totalDelay / successCount;
                }
                HeartBeatPolicy.onHeartBeatSuccess();

                // Not optimized, so the policy moves on by its own rules unless the screen is on.
                scheduleNextHeartBeat(false);
            }
        }

        @Override
        public void onSendFail() {
            LinkLog.warn("心跳包发送失败，断开连接，重新连接");

            ServerAddress currAddress = LinkManager.getInstance(context).getCurrentServer();
            int originalMinInterval = HeartBeatPolicy.getMinInterval();
            int originalMaxInterval = HeartBeatPolicy.getMaxInterval();
            int originalIntervalStep = HeartBeatPolicy.getIntervalStep();
            if (currAddress != null) {
                long interval = lastElapsed;
            }

            // Runs without the manager lock. No next beat is scheduled here; the statistics start
            // again from zero.
            successCount = 0;
            totalDelay = 0;
            averageDelay = 0;
            HeartBeatPolicy.onHeartBeatFail();

            LinkManager.getInstance(context).closeConnection();
            LinkManager.getInstance(context).setHeartbeat(false);
        }

        @Override
        public void onNetworkUnavailable() {
            LinkLog.warn("网络不可用，断开并重新连接");
            LinkManager.getInstance(context).closeConnection();
            LinkManager.getInstance(context).setHeartbeat(false);
        }

    }

    /**
     * Created only on API 30 and later; runHeartBeatTask clears its queue.
     */
    private Handler handler = null;

    private Context context = null;

    private ScreenReceiver screenReceiver;

    private HeartBeatTask heartBeatTask; //当前心跳任务

    private long nextDelay; // 下一个 ping delay
    private long lastScheduleTime; // 上一次设置：下一个 ping 的时间
    /**
     * Set by runHeartBeatTask to the time between lastScheduleTime and the start of the run, so it
     * includes the planned delay; it is near 0 for beatNow.
     */
    private long lastElapsed; // 上一次 ping 开始时间 - 上一次设置：下一个 ping 的时间

    private int successCount = 0;
    private long totalDelay = 0;
    private long averageDelay = 0;

    /**
     * Created once and reused, so each new alarm replaces the pending one instead of adding a
     * second.
     */
    private PendingIntent alarmIntent = null; //心跳闹钟的 PendingIntent

    /**
     * A single thread, so tasks run one after another; a new task can wait behind one that is
     * still blocked for up to 10 seconds.
     */
    private ExecutorService executor = ShadowExecutors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = ShadowThread.newThread(r, "heartbeat", "\u200bcom.fenvolin.lib.link.network.heartbeat.SmartHeartBeatManager$1");
            thread.setDaemon(true);
            return thread;
        }
    }, "\u200bcom.fenvolin.lib.link.network.heartbeat.SmartHeartBeatManager");

    private static SmartHeartBeatManager2 INSTANCE = new SmartHeartBeatManager2();

    public static SmartHeartBeatManager2 getInstance() {
        return INSTANCE;
    }

    private SmartHeartBeatManager2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Each value is applied only if it is positive. The policy is static, so the change affects
     * every later schedule.
     */
    public void setHeartBeatPolicy(int min, int max, int step) {
        LinkLog.info("设置心跳策略 - min:"+min+ "  max:"+max+ "  step:"+step);
        HeartBeatPolicy.setMinInterval(min);
        HeartBeatPolicy.setMaxInterval(max);
        HeartBeatPolicy.setIntervalStep(step);
    }

    /**
     * 启动
     *
     * @param context
     */
    public synchronized void start(Context context) {
        this.context = context;
        // The receiver is registered only once; a second start just replaces the context and
        // schedules again.
        if (screenReceiver == null) {
            screenReceiver = new ScreenReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getHeartBeatAction(this.context));
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            try {
                this.context.registerReceiver(screenReceiver, intentFilter);
            } catch (Exception e) {
                LinkLog.warn(e.toString());
            }
        }
        LinkLog.debug("链接成功，准备发送心跳");
        // Optimized, so from ADIL the delay is 0 and the first heartbeat goes out at once.
        scheduleNextHeartBeat(true);
    }

    /**
     * 停止
     */
    public synchronized void stop() {
        // Never started, or already stopped, so there is nothing to cancel.
        if (context == null) {
            return;
        }

        LinkLog.debug("链接断开，取消心跳任务");

        successCount = 0;
        totalDelay = 0;
        averageDelay = 0;
        HeartBeatPolicy.reset();

        // alarmIntent is kept, so the next start reuses the same PendingIntent.
        if (alarmIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent);
        }

        if (heartBeatTask != null) {
            // The running task sees the flag and reports nothing, so no late callback reschedules.
            heartBeatTask.cancel();
            heartBeatTask = null;
        }

        if (screenReceiver != null) {
            try {
                context.unregisterReceiver(screenReceiver);
            } catch (Exception e) {
                LinkLog.warn(e.toString());
            }
            screenReceiver = null;
        }
        // Marks the manager as stopped for the guards in the entry points and in onSendSuccess.
        context = null;
    }

    /**
     * 收到一个包
     */
    public synchronized void onPacketReceived() {
        if (context == null) {
            return;
        }

        LinkLog.debug("收到一个包，重置下一个心跳");
        // Replaces the pending alarm with one a fresh delay away; like every scheduling call, this
        // also moves the policy status.
        scheduleNextHeartBeat(false);
    }

    /**
     * 收到服务器发送的反向心跳包
     */
    public synchronized void onReversePing() {
        if (context == null) {
            return;
        }

        // Outside ACTIVE the ping switches to ACTIVE, which beats at once; already in ACTIVE, a
        // beat is sent right away without asking the policy.
        if (!HeartBeatPolicy.isActive()) {
            LinkLog.debug("收到服务器发送的反向心跳，转为活跃状态");
            scheduleNextHeartBeat(true);
        } else {
            LinkLog.debug("收到服务器发送的反向心跳，直接回一个心跳");
            beatNow();
        }
    }

    /**
     * 唤醒时，若不处于活跃状态则转为活跃状态
     */
    public synchronized void onWakeUp() {
        if (context == null) {
            return;
        }
        if(!HeartBeatPolicy.isActive()) {
            scheduleNextHeartBeat(true);
        }
    }


    /**
     * 立刻发心跳包（不使用AlarmManager）
     */
    private void beatNow() {
        // Marks the beat as due now, so runHeartBeatTask records a lateness near 0. It is called
        // only while the lock is held.
        nextDelay = 0;
        lastElapsed = 0;
        lastScheduleTime = SystemClock.elapsedRealtime();
        runHeartBeatTask(context);
    }

    /**
     * 使用AlarmManager发送一个心跳广播
     */
    private synchronized void scheduleNextHeartBeat(boolean isOptimized) {
        // A screen that is on counts as optimized, so while it stays on the policy stays ACTIVE
        // and beats every minInterval.
        long delay = HeartBeatPolicy.getNextInterval(LinkUtils.isScreenOn(context) || isOptimized);
        if (delay == 0) { //0表示立即发送心跳
            beatNow();
            return;
        }
        nextDelay = delay;
        lastElapsed = 0;
        lastScheduleTime = SystemClock.elapsedRealtime();

        try {
            if (alarmIntent == null) {
                Intent intent = new Intent(getHeartBeatAction(this.context));
                // From API 31 a PendingIntent needs an explicit mutability flag; older versions
                // use FLAG_UPDATE_CURRENT.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    alarmIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    alarmIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            }

            // ELAPSED_REALTIME_WAKEUP uses elapsedRealtime, like lastScheduleTime, so a clock
            // change does not move the trigger.
            long triggerAtTime = SystemClock.elapsedRealtime() + delay;
            LinkLog.info("延迟一段时间发送下一个心跳（alarm） - time: " + delay/1000 + "s");
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                //Android 6.0以上使用setExactAndAllowWhileIdle来保证Doze模式下会执行。
                am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, alarmIntent);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // From KitKat, set() may be deferred, so setExact keeps the planned time.
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, alarmIntent);
            } else {
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, alarmIntent);
            }
        } catch (Exception e) {
            LinkLog.error("准备下一个心跳异常: ", e);
        }
    }

    /**
     * 立刻发送一个心跳
     *
     * @param context
     */
    private synchronized void runHeartBeatTask(Context context) {
        LinkLog.debug("开始执行心跳任务...");

        // For example, a beat scheduled at 1000 ms that runs at 31200 ms gives 30200.
        lastElapsed = SystemClock.elapsedRealtime() - lastScheduleTime;

        // 取消定时任务
        if(alarmIntent != null) {
            AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(alarmIntent);
            if(handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }

        // cancel即将执行的心跳
        if(heartBeatTask != null) {
            // The replaced task stops at its next check and sends no callback.
            heartBeatTask.cancel();
        }

        // 执行最新一次的心跳
        heartBeatTask = new HeartBeatTask(this.context, new HeartBeatCallback(context));
        executor.execute(heartBeatTask);
    }

    /**
     * Heart beat action
     */
    private static String getHeartBeatAction(Context context) {
        // Includes the package name, so each app gets a different action.
        return "com.fenvolin.lib.heart.beat." + getPackageTag(context);
    }

    /**
     * Get package tag
     */
    private static String getPackageTag(Context context) {
        return "package." + context.getPackageName();
    }

    class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A screen-on broadcast reschedules as optimized, but only while LinkManager reports a
            // connection.
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                if(!LinkManager.getInstance(context).isConnected()) {
                    return;
                }
                LinkLog.info("设备被唤醒，准备下一个心跳");
                scheduleNextHeartBeat(true);
            } else {
                // The only other registered action is the heartbeat alarm, which runs the beat
                // now.
                runHeartBeatTask(context);
            }
        }
    }
}
