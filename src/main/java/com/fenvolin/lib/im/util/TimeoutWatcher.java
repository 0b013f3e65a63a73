/*
 * Tracks deadlines for keys and reports each key once its deadline passes. The checks run on a
 * background HandlerThread, and results are posted to the UI thread. schedule stores the key under
 * a weak reference, starts the thread if needed and calls scheduleNext. scheduleNext drops
 * collected keys, reports expired ones and posts a delayed message for the nearest deadline or the
 * refresh interval, whichever comes sooner. Each handled message reruns scheduleNext until no key
 * is left and the thread stops. All instances share one clock, now(): a server time base advanced
 * by elapsed realtime.
 */
package com.fenvolin.lib.im.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.fenvolin.lib.im.util.others.SystemUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 超时监控器，用于定期检查待回执的key是否超时
 */
public class TimeoutWatcher<T> {

    private static final int MSG_REFRESH = 101;
    private static final int MSG_CHECK = 102;

    /**
     * These are static, so one time base serves every watcher: baseTime is the server timestamp,
     * and elapsedBase is the elapsed realtime when it was set.
     */
    private static long baseTime = 0;
    private static long elapsedBase = 0;
    private HandlerThread watcherThread;
    private WatcherHandler handler;
    private long defaultDelay;
    private WatcherCallback callback;
    private boolean paused = false;

    /**
     * Deadlines are in now() time; weak keys let a key's object be collected without cancel.
     */
    private Map<WeakKey, Long> keyDeadlines = new ConcurrentHashMap<>();

    /**
     * @param defaultDelay 默认的刷新间隔
     * @param serverTime   服务器时间（毫秒时间戳）
     */
    public TimeoutWatcher(long defaultDelay, long serverTime, WatcherCallback callback) {
        this.defaultDelay = defaultDelay;
        this.callback = callback;
        setServerTime(serverTime);
    }

    public TimeoutWatcher(long defaultDelay, WatcherCallback callback) {
        this.defaultDelay = defaultDelay;
        this.callback = callback;
        // Takes the device clock as the base only when no server time was ever set, so an earlier
        // server time is kept.
        if (baseTime <= 0) {
            setServerTime(System.currentTimeMillis());
        }
    }

    /**
     * 设置服务器统一时间（毫秒时间戳）
     */
    public static boolean setServerTime(long time) {
        // Non-positive times are rejected and the old base stays.
        if (time <= 0) {
            return false;
        }

        elapsedBase = elapsedRealtime();
        baseTime = time;
        return true;
    }

    private void startWatcher() {
        if (watcherThread != null) {
            stopWatcher();
        }

        watcherThread = new HandlerThread("IMStopWatcher");
        watcherThread.setDaemon(true);
        watcherThread.start();
        handler = new WatcherHandler(watcherThread.getLooper());
    }

    private synchronized void stopWatcher() {
        if (handler != null) {
            handler.removeMessages(MSG_REFRESH);
            handler.removeMessages(MSG_CHECK);
        }
        if (watcherThread != null) {
            watcherThread.quit();
            watcherThread = null;
        }

        // The callback is kept, so callbacks already posted to the UI thread are still delivered.
    }

    public static long now() {
        if (baseTime <= 0) {
            return System.currentTimeMillis();
        }
        // Example: if set to 1,000,000 at elapsed 5,000, then at elapsed 8,000 now() is 1,003,000,
        // whatever the device clock does in between.
        return baseTime + (elapsedRealtime() - elapsedBase);
    }

    private static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * @param key      待回执标识
     * @param deadline 超时绝对时间
     */
    public synchronized void schedule(T key, long deadline) {
        // Deadlines not after now() are ignored, and rescheduling a key with its current deadline
        // changes nothing.
        if (deadline > now()) {
            WeakKey weakKey = new WeakKey(key);
            Long existing = keyDeadlines.get(weakKey);
            if (existing == null || existing.longValue() != deadline) {
                keyDeadlines.put(weakKey, deadline);
                if (watcherThread == null || handler == null) {
                    startWatcher();
                }
                scheduleNext();
            }
        }
    }

    /**
     * 取消监控
     */
    public synchronized void cancel(T key) {
        WeakKey weakKey = new WeakKey(key);
        // Cancelling the last key stops the thread; schedule starts a new one when needed.
        if (keyDeadlines.containsKey(weakKey)) {
            keyDeadlines.remove(weakKey);
            if (keyDeadlines.isEmpty()) {
                stopWatcher();
            }
        }
    }

    public synchronized void clear() {
        if (!keyDeadlines.isEmpty()) {
            keyDeadlines.clear();
        }
        stopWatcher();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        // While paused, the handler drops its messages, so the check chain stops; resume restarts
        // it.
        if (paused) {
            paused = false;
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        if (handler == null) {
            return;
        }

        // Only one message is pending at a time, and the nearest deadline is recomputed on every
        // pass.
        handler.removeMessages(MSG_REFRESH);
        handler.removeMessages(MSG_CHECK);

        //超时检测
        if (!keyDeadlines.isEmpty()) {
            long nextRefreshTime = Long.MAX_VALUE;
            for (Map.Entry<WeakKey, Long> entry : keyDeadlines.entrySet()) {
                WeakKey key = entry.getKey();
                Object referent = key.getReferent();
                // After any removal the scan restarts by recursion, so each pass removes at most
                // one key before starting over.
                if (referent == null) {
                    //弱key，需要自动回收的key先清除
                    keyDeadlines.remove(key);
                    scheduleNext();
                    return;
                }
                long deadlineAt = entry.getValue() == null ? 0 : entry.getValue();
                long delta = deadlineAt - now();
                if (delta <= 0) {
                    //超时
                    notifyFinished(referent);
                    keyDeadlines.remove(entry.getKey());
                    scheduleNext();
                    return;
                } else {
                    if (nextRefreshTime > delta) {
                        nextRefreshTime = delta;
                    }
                }
            }
            //刷新
            if (nextRefreshTime > defaultDelay) {
                handler.sendEmptyMessageDelayed(MSG_REFRESH, defaultDelay);
            } else {
                handler.sendEmptyMessageDelayed(MSG_CHECK, nextRefreshTime);
            }
        } else {
            stopWatcher();
        }
    }

    private void notifyRefresh() {
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.refreshInUIThread();
                }
            }
        });
    }

    private void notifyFinished(final Object key) {
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.finishInUIThread(key);
                }
            }
        });
    }

    public interface WatcherCallback {
        //执行在UI线程
        void refreshInUIThread();

        //执行在UI线程
        void finishInUIThread(Object key);
    }

    private class WatcherHandler extends Handler {
        public WatcherHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (paused) {
                return;
            }
            switch (msg.what) {
                case MSG_REFRESH:
                    notifyRefresh();
                    scheduleNext();
                    break;

                case MSG_CHECK:
                    scheduleNext();
                    break;
            }
        }
    }

    //Map保存弱KEY
    private class WeakKey<T> {

        public WeakReference<T> ref;
        /**
         * The hash is taken at construction, so it stays fixed after the referent is collected;
         * the key must be non-null.
         */
        private int hash;

        public WeakKey(T referent) {
            ref = new WeakReference<T>(referent);
            hash = referent.hashCode();
        }

        public T getReferent() {
            return ref.get();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof WeakKey)) {
                return false;
            }

            Object t = ((WeakKey) o).ref.get();
            Object t2 = ref.get();
            // A collected referent equals nothing, so a new WeakKey cannot find that entry;
            // scheduleNext removes it using the map's own key object.
            if (t == null || t2 == null) {
                return false;
            }
            return t2.equals(t);
        }

        @Override
        public int hashCode() {
            return hash;
        }
    }
}
