package com.jalnelix.android.lib.guard.block;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

/**
 * A thread that posts a tick to the main thread every interval and reports an ANRError when the
 * tick has not run by the next check. It stops when interrupted.
 */
public class ANRWatchdog extends Thread {

    public interface ANRListener {
        void onAppNotResponding(ANRError error);
    }

    public interface InterruptionListener {
        void onInterrupted(InterruptedException exception);
    }

    private static final int DEFAULT_TIMEOUT = 5000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int timeoutInterval;
    private final Config config = new Config();
    private volatile long tick;
    private volatile boolean reported;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick = 0;
            reported = false;
        }
    };

    public ANRWatchdog(int timeoutInterval) {
        super("|ANR-WatchDog|");
        this.timeoutInterval = timeoutInterval > 0 ? timeoutInterval : DEFAULT_TIMEOUT;
    }

    public Config configure() {
        return config;
    }

    @Override
    public void run() {
        long interval = timeoutInterval;
        while (!isInterrupted()) {
            boolean needPost = tick == 0;
            tick += interval;
            if (needPost) {
                mainHandler.post(ticker);
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                if (config.interruptionListener != null) {
                    config.interruptionListener.onInterrupted(e);
                }
                return;
            }
            if (tick != 0 && !reported) {
                // A debugger holding the main thread is not an ANR.
                if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
                    reported = true;
                    continue;
                }
                if (config.anrListener != null) {
                    config.anrListener.onAppNotResponding(ANRError.fromMainThread(tick));
                }
                interval = timeoutInterval;
                reported = true;
            }
        }
    }

    /**
     * The watchdog's listeners, set before the thread starts.
     */
    public final class Config {
        private ANRListener anrListener;
        private InterruptionListener interruptionListener;

        public Config setANRListener(ANRListener listener) {
            this.anrListener = listener;
            return this;
        }

        public Config setInterruptionListener(InterruptionListener listener) {
            this.interruptionListener = listener;
            return this;
        }
    }
}
