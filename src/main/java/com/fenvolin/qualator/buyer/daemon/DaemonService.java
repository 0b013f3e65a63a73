/*
 * Runs periodic tasks, delivered as start intents, on a background HandlerThread. onCreate starts
 * the thread and binds a PeriodicTaskHandler to its looper. onStart reads the task type extra and
 * queues it as a message, and the handler runs the scheduler's periodic task for TASK_GUEST off
 * the main thread. onDestroy quits the looper, which ends the thread. Binding is not offered,
 * since onBind returns null.
 */
package com.fenvolin.qualator.buyer.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.LogFactory;

/**
 * 接收周期任务，并在后台线程中处理
 */
public class DaemonService extends Service {

    private static final Logger log = LogFactory.getLogger();

    private Looper looper;
    private PeriodicTaskHandler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Background priority keeps the task thread from competing with the UI thread.
        HandlerThread thread = new HandlerThread("pushservice", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        handler = new PeriodicTaskHandler(looper);
    }

    @Override
    public void onDestroy() {
        if (looper != null) {
            // Quitting the looper ends the thread, and messages still queued are discarded.
            looper.quit();
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if(null != intent){
            // A missing extra yields -1, which matches no case, so nothing is queued.
            int type = intent.getIntExtra(AlarmScheduler.EXTRA_TYPE, -1);
            // ~0 has every bit set, so category always equals type.
            int category = type & ~0;
            switch (category){
                case AlarmScheduler.TASK_GUEST:
                    // The type becomes msg.what. PeriodicTaskHandler matches the same
                    // TASK_GUEST, so both switches must change together.
                    handler.sendEmptyMessage(type);
                    break;
                default:
                    break;
            }
            // Each non-null intent is logged with its type, including types that matched no case.
            log.debug("receive period task\uff1a" + type);
        }

    }

    private static class PeriodicTaskHandler extends Handler {

        public PeriodicTaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case AlarmScheduler.TASK_GUEST:
                    // This runs on the HandlerThread, not the main thread.
                    AlarmScheduler.runPeriodicTask();
                    break;
                default:
                    break;
            }
        }

    }


}
