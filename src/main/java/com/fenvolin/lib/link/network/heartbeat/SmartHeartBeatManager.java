/*
 * Keeps a link alive by sending heartbeats at intervals chosen by HeartBeatPolicy, and restarts
 * the countdown whenever a packet arrives. start registers a receiver for the heartbeat alarm
 * action and screen-on. scheduleNext then asks the policy for a delay and either runs a heartbeat
 * at once (delay 0) or arms an alarm. When the alarm fires, executeTask hands a fresh
 * HeartBeatTask to the single executor. ManagerCallback gets the result: on success it records the
 * RTT, advances the policy and schedules again; on failure or no network it asks LinkManager to
 * close and reconnect. stop clears context, after which onPacketReceived, onReversePing,
 * ensureActive and a late onSuccess do nothing until start runs again.
 */
package com.fenvolin.lib.link.network.heartbeat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import framework.host.HostAddress;
import framework.link.LinkManager;
import framework.link2.LinkLogger;
import framework.link2.LinkUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * This is a singleton. Heartbeats run on one daemon thread, and the next one is armed as an
 * ELAPSED_REALTIME alarm broadcast to ScreenReceiver.
 */
public class SmartHeartBeatManager {
	/**
	 * Times are in ms: nextDelay is the armed delay, lastScheduleTime is the elapsedRealtime when
	 * it was armed, and waitTime is how long actually passed before executeTask ran.
	 */
	private long nextDelay, totalRtt, averageRtt, waitTime, lastScheduleTime;
	/**
	 * Counts only heartbeats that reported a non-negative rtt, so averageRtt is an integer mean
	 * over those; stop and onFailure reset it to 0.
	 */
	private int successCount = 0;

	private Context context;
	private HeartBeatTask heartBeatTask;
	/**
	 * One thread, so heartbeat tasks run one at a time in submission order; daemon so it never
	 * keeps the process from exiting.
	 */
	private ExecutorService executor = ShadowExecutors.newSingleThreadExecutor(new ThreadFactory() {

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = ShadowThread.newThread(r, "heartbeat", "\u200bcom.fenvolin.lib.link.network.heartbeat.SmartHeartBeatManager$1");
			thread.setDaemon(true);
			return thread;
		}

	}, "\u200bcom.fenvolin.lib.link.network.heartbeat.SmartHeartBeatManager");

	/**
	 * Created lazily once and reused, so each new alarm set with it replaces the previous one
	 * instead of adding a second.
	 */
	private PendingIntent alarmIntent;
	private ScreenReceiver screenReceiver;

	private static SmartHeartBeatManager instance = new SmartHeartBeatManager();

	private SmartHeartBeatManager() {
	}

	public static SmartHeartBeatManager getInstance() {
		return SmartHeartBeatManager.instance;
	}
	
	/**
	 * Only updates the policy; an alarm already armed keeps its delay.
	 */
	public void setPolicy(int min, int max,int step) {
		LinkLogger.info("设置心跳策略 - min:" + min + "  max:" + max+"  step:"+step);
		HeartBeatPolicy.setMinHeart(min);
		HeartBeatPolicy.setMaxHeart(max);
		HeartBeatPolicy.setHeartStep(step);
	}

	/**
	 * The receiver is registered only once, so a repeated start just swaps the context and
	 * reschedules, treating the screen as on.
	 */
	public synchronized void start(Context context) {
		this.context = context;
		if (this.screenReceiver == null) {
			screenReceiver = new ScreenReceiver();

			IntentFilter filter = new IntentFilter();
			// The action includes the package name, so each app using this code listens for its
			// own heartbeat broadcast.
			filter.addAction(getHeartBeatAction(this.context));
			filter.addAction("android.intent.action.SCREEN_ON");

			try {
				// A registration failure is only logged; scheduling below still proceeds.
				this.context.registerReceiver(screenReceiver, filter);
			} catch (Exception e) {
				LinkLogger.warn(e.toString());
			}
		}

		LinkLogger.debug("链接成功，准备发送心跳");
		scheduleNext(true);
	}

	/**
	 * Resets stats and policy, cancels the alarm and the running task, unregisters the receiver,
	 * and clears context last because the earlier steps still need it.
	 */
	public synchronized void stop() {
		if (context == null) {
			return;
		}
		
		LinkLogger.debug("链接断开，取消心跳任务");
		
		successCount = 0;
		totalRtt = averageRtt = 0;
		HeartBeatPolicy.reset();
		
		// alarmIntent is kept, so a later start reuses the same PendingIntent.
		if (alarmIntent != null) {
			AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(alarmIntent);
		}
		if (heartBeatTask != null) {
			// cancel only sets a flag; a task already inside its send finishes but then reports
			// nothing.
			heartBeatTask.cancel();
			heartBeatTask = null;
		}
		if (screenReceiver != null) {
			try {
				this.context.unregisterReceiver(screenReceiver);
			} catch (Exception e) {
				LinkLogger.warn(e.toString());
			}
			screenReceiver = null;
		}
		context = null;
	}

	/**
	 * Any incoming packet shows the link is alive, so the next heartbeat is pushed back by a full
	 * delay; false means the real screen state decides.
	 */
	public synchronized void onPacketReceived() {
		if (context == null) {
			return;
		}
		LinkLogger.debug("收到一个包，重置下一个心跳");
		scheduleNext(false);
	}

	/**
	 * If the policy is not active, the ping only switches it to active by scheduling as if the
	 * screen were on; if it is already active, a heartbeat is sent back at once.
	 */
	public synchronized void onReversePing() {
		if (context == null) {
			return;
		}
		
		if (!HeartBeatPolicy.isActive()) {
			LinkLogger.debug("收到服务器发送的反向心跳，转为活跃状态");
			scheduleNext(true);
		} else {
			LinkLogger.debug("收到服务器发送的反向心跳，直接回一个心跳");
			runHeartBeatNow();
		}
	}

	/**
	 * Reschedules only when inactive, so an alarm already armed in the active state keeps its
	 * time.
	 */
	public synchronized void ensureActive() {
		if (context == null) {
			return;
		}
		if (!HeartBeatPolicy.isActive()) {
			scheduleNext(true);
		}
	}

	/**
	 * Called with the lock already held; stamping lastScheduleTime now makes the waitTime measured
	 * in executeTask close to zero.
	 */
	private void runHeartBeatNow() {
		nextDelay = 0;
		waitTime = 0;
		lastScheduleTime = SystemClock.elapsedRealtime();
		executeTask(context);
	}

	private synchronized void scheduleNext(boolean screenOn) {
		// The flag can only force screen-on, never hide it. Example: a delay of 180000 at
		// elapsedRealtime 1000000 arms the alarm for 1180000 and logs "180s".
		long delay = HeartBeatPolicy.getNextDelay(LinkUtils.isScreenOn(context) || screenOn);
		if (delay == 0) {
			runHeartBeatNow();
			return;
		}

		nextDelay = delay;
		waitTime = 0;
		lastScheduleTime = SystemClock.elapsedRealtime();
		try {
			if (alarmIntent == null) {
				Intent intent = new Intent(getHeartBeatAction(context));
				alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			long wakeAt = SystemClock.elapsedRealtime()+delay;
			LinkLogger.info("延迟一段时间发送下一个心跳 - time: " + (delay / 1000)+"s");
			// ELAPSED_REALTIME alarms do not wake the device and do not move with the wall clock.
			// setExact is used from API 19 because plain set() is inexact there.
			if (Build.VERSION.SDK_INT >= 19) {
				am.setExact(AlarmManager.ELAPSED_REALTIME, wakeAt, alarmIntent);
			} else {
				am.set(AlarmManager.ELAPSED_REALTIME, wakeAt, alarmIntent);
			}
		} catch (Exception e) {
			LinkLogger.error("准备下一个心跳异常: ",e);
		}
	}

	private synchronized void executeTask(Context context) {
		LinkLogger.debug("开始执行心跳任务...");
		// Measures the real gap since scheduling. Example: armed at 1000000 and fired at 1185000
		// gives 185000 ms, more than a 180000 delay if the alarm ran late.
		waitTime = SystemClock.elapsedRealtime() - lastScheduleTime;

		// Cancelling the pending alarm keeps an immediate run from being followed by a stale alarm
		// firing the same beat again.
		if (this.alarmIntent != null) {
			AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(alarmIntent);
		}

		// Only the newest task may report, so a previous one still running is silenced.
		if (this.heartBeatTask != null) {
			this.heartBeatTask.cancel();
		}
		// The task gets the manager's context, while the callback gets the caller's, which is the
		// receiver's context when an alarm fired.
		this.heartBeatTask = new HeartBeatTask(this.context, new ManagerCallback(context));
		executor.execute(heartBeatTask);
	}

	private static String getHeartBeatAction(Context context) {
		return "com.fenvolin.lib.heart.beat."+ getPackageTag(context);
	}

	private static String getPackageTag(Context context) {
		return "package." + context.getPackageName();
	}

	/**
	 * Broadcasts arrive on the main thread; screen-on reschedules, and the only other registered
	 * action, the heartbeat alarm, runs a beat now.
	 */
	class ScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
			    // With no connection there is nothing to keep alive, so the screen turning on
			    // schedules nothing.
			    boolean isConnection = LinkManager.getInstance(context).isConnected();
			    if (!isConnection) {
			        return;
                }
				LinkLogger.info("设备被唤醒，准备下一个心跳");
				scheduleNext(true);
			} else {
				executeTask(context);
			}
		}
	}

	/**
	 * Its methods run on the heartbeat executor thread, not the main thread.
	 */
	class ManagerCallback implements HeartBeatCallback {
		Context context = null;
		
		ManagerCallback(Context context){
			this.context = context;
		}

		@Override
		public void onSuccess(long rtt) {
			LinkLogger.info("心跳包发送成功，准备下一个心跳");
			// The lock keeps counters and scheduling from racing with stop; a null context means
			// stop ran during the beat, so nothing is rescheduled.
			synchronized (SmartHeartBeatManager.this) {
				if (SmartHeartBeatManager.this.context == null) {
					return;
				}
				// Example: rtts 100 and 250 give totalRtt 350, successCount 2 and averageRtt 175.
				if (rtt >= 0) {
					successCount++;
					totalRtt += rtt;
					averageRtt = totalRtt / successCount;
				}

				HeartBeatPolicy.onHeartBeatSuccess();
				scheduleNext(false);
			}
		}

		@Override
		public void onFailure() {
			LinkLogger.warn("心跳包发送失败，断开连接，重新连接");
			HostAddress nextConn = LinkManager.getInstance(context).getHost();
			long total = HeartBeatPolicy.getMinHeart() + HeartBeatPolicy.getMaxHeart() + HeartBeatPolicy.getHeartStep();
			if (nextConn != null) total += waitTime;

			// Clears the RTT stats and lowers the policy before LinkManager closes the session and
			// reconnects.
			successCount = 0;
			totalRtt = averageRtt = 0;

			HeartBeatPolicy.onHeartBeatFailure();
			LinkManager.getInstance(context).closeSession();
			LinkManager.getInstance(context).scheduleHeartbeat(false);  //重新建立连接
		}

		@Override
		public void onNetworkUnavailable() {
			// Leaves the stats and policy as they are and only asks LinkManager to close and
			// reconnect.
			LinkLogger.warn("网络不可用，断开并重新连接");
			LinkManager.getInstance(context).closeSession();
			LinkManager.getInstance(context).scheduleHeartbeat(false);  //重新建立连接
		}

	}

}
