/*
 * Runs the fast-start path of application startup and tells listeners when it is done. The bridge
 * calls init, beforeAttachBaseContext, setApplicationLike and start in that order. The attach step
 * sets up the task environment, base SDKs and a background preload, and start builds and runs a
 * FastAppTaskGraph with this controller among its listeners. Completion comes either from
 * onTaskGraphEnd or from a ten-second timeout armed when the task named Privacy begins. Both
 * become messages on a main-looper handler, and only the first one sets startSuccess and drains
 * the subscriber queue.
 */
package com.fenvolin.qualator.buyer.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.geili.fenvolin.util.SafeConfig;
import com.geili.fenvolin.util.SafeUtil;
import com.fenvolin.lib.log.LoggerConfig;
import com.fenvolin.qualator.buyer.AppBootstrap;
import com.fenvolin.qualator.buyer.application.fastapp.hook.FastAppHook;
import com.fenvolin.qualator.buyer.crash.WDBCrash;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.lib.imagecompress.ut.CompressUTUploadHelper;
import com.jalnelix.android.lib.lifecycle.app.AppLifecycleHelper;
import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskCancelException;
import com.jalnelix.android.lib.taskgraph.TaskExecutors;
import com.jalnelix.android.lib.taskgraph.TaskGraph;
import com.jalnelix.android.lib.taskgraph.TaskGraphEnv;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.channel.VDAppChannel;
import com.qualator.framework.bundle.BundleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import melrelor.startup.FastAppTaskGraph;
import melrelor.startup.SyncTask;

public class FastAppController implements Task.TaskListener, TaskGraph.GraphListener {
    /**
     * Ten seconds in milliseconds, counted from the moment the Privacy task begins.
     */
    private static final int APP_START_TIME_OUT = 10 * 1000;

    /**
     * Message codes for mH; the flag passed to onStartAppSuccess is false for success and true for
     * timeout.
     */
    private static final int MESSAGE_START_SUCCESS = 1;
    private static final int MESSAGE_START_TIMEOUT = 2;

    private static final List<String> BUNDLE_ORDER_LIST = new ArrayList<>();

    static {
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.debug");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.im");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.main");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.compat");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.webview");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.shop");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.brirozo");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.payment");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.qrcode");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.weex");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.order");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.share");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.splash");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.homepage");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.follow");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.push");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.goods");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.talk");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.search");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.rxkotlin");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.transaction");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.melrelor");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.my");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.update");
        BUNDLE_ORDER_LIST.add("com.jalnelix.android.wdb.sybeza");
    }

    private Application application;
    private Object applicationLike;


    /**
     * Set when startup finished with nobody subscribed; the next subscribe then restarts the
     * launch timer, so the measurement begins at that subscription.
     */
    private boolean needCleanLaunchBeginTime;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile FastAppController INSTANCE;

    /**
     * Runs on the main looper, so changes to startSuccess and all subscriber callbacks made here
     * happen on the main thread. Whichever of the success or timeout messages is handled first
     * wins, and the later one returns at the startSuccess check.
     */
    private Handler mH = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (startSuccess) {
                return;
            }

            startSuccess = true;
            mH.removeMessages(MESSAGE_START_TIMEOUT);

            // Checked before draining, so it reflects whether anyone subscribed while startup was
            // running.
            if (subscriberQueue.isEmpty()) {
                needCleanLaunchBeginTime = true;
            }

            if (msg.what == MESSAGE_START_SUCCESS) {
                LaunchTimer.getInstance().recordStep("main thread onStartAppSuccess");
                // Polls until the queue is empty rather than iterating over it, so listeners added
                // concurrently are delivered too and each one is removed exactly once.
                for (;;) {
                    FastAppStartListener subscriber = subscriberQueue.poll();
                    if (subscriber == null) {
                        break;
                    }

                    subscriber.onStartAppSuccess(false);
                }
            } else if (msg.what == MESSAGE_START_TIMEOUT) {
                for (;;) {
                    FastAppStartListener subscriber = subscriberQueue.poll();
                    if (subscriber == null) {
                        break;
                    }

                    subscriber.onStartAppSuccess(true);
                }
            }
        }
    };

    /**
     * Volatile because subscribe and isStartSuccess may read it from threads other than the main
     * one.
     */
    private volatile boolean startSuccess = false;

    /**
     * Lock-free queue, so subscribe and unSubscribe can add and remove on any thread while mH
     * drains it.
     */
    private final Queue<FastAppStartListener> subscriberQueue = new ConcurrentLinkedQueue<FastAppStartListener>();

    private FastAppController() {
    }

    /**
     * Must run before beforeAttachBaseContext, which passes application to TaskGraphEnv.init and
     * uses it in the background preload.
     */
    void init(Application application) {
        this.application = application;
        FastAppConfigManager.init(application);
    }

    void setApplicationLike(Object like) {
        applicationLike = like;
    }

    public static FastAppController getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        synchronized (FastAppController.class) {
            if (INSTANCE == null) {
                INSTANCE = new FastAppController();
            }
        }
        return INSTANCE;
    }

    /**
     * The public entry points always return true; the work is done in the private on* methods.
     */
    public final boolean beforeAttachBaseContext() {
        onBeforeAttachBaseContext();
        return true;
    }

    public final boolean afterAttachBaseContext() {
        onAfterAttachBaseContext();
        return true;
    }

    public final boolean start() {
        onStart();
        return true;
    }


    private void onBeforeAttachBaseContext() {
        TaskGraphEnv.init(application);
        executeBeforeInitContextTask();
    }

    /**
     * Runs after TaskGraphEnv.init, so getApplication returns the context that the following setup
     * calls use.
     */
    private void executeBeforeInitContextTask() {
        Application context = TaskGraphEnv.getApplication();
        LaunchTimer.getInstance().setStartUpModel("fastapp");
        SafeUtil.init(context);
        // The application is no HostApplication: the bundle framework takes its runtime args here.
        BundleManager.getInstance(context);
        SafeConfig.setSignatureCode(1752055618);
        PrivacyDialogState.getInstance().attachContext(context);
        AppLifecycleHelper.getInstance(context);
        StartupTracker.register(context);
        //context设置
        ACCoreConfig.getInstance().setAppContext(context);
        // Tracks activity creation so that deferred background work can start once enough
        // activities exist.
        context.registerActivityLifecycleCallbacks(new ActivityTracker());
        ModuleBundleCollector.collectBundles();
        preLoadData();
    }

    /**
     * Main process only; the work runs on the background executor, and any exception is passed to
     * TaskGraphEnv.handleException.
     */
    private void preLoadData() {
        if (!TaskGraphEnv.isMainProcess()) {
            return;
        }
        TaskExecutors.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PrivacyDialogState.getInstance().loadPrivacyStates();
                    VDAppChannel.getChannel(application);
                    ACHelper.loadLoginInfo(application);
                    // The returned preferences are discarded; these calls only open the two files
                    // off the main thread before they are used later.
                    application.getSharedPreferences("move_to_de_records", Context.MODE_PRIVATE);
                    application.getSharedPreferences("cc_c_t_m_l_", Context.MODE_PRIVATE);
                } catch (Exception e) {
                    TaskGraphEnv.handleException(e);
                }
            }
        });
    }

    private void onAfterAttachBaseContext() {
    }

    private void onStart() {
        // 记录application.onCreate的真实开始时间
        if (TaskGraphEnv.isMainProcess()) {
            LaunchTimer.getInstance().recordStep("application_create_start");
        }
        // Debug state is synced before LoggerConfig reads it on the next line.
        BPluginDebugUtil.synIsDebug(application);
        //log设置
        LoggerConfig.setEnable(BPluginDebugUtil.isDebug());
        //appInitializer
        AppBootstrap.initEnv(application, "OnLine");
        // applicationLike and the listeners are handed to the graph before execute. The casts
        // select the dispatch overload, so the controller and StartupTracker are each registered
        // once as each listener type.
        FastAppTaskGraph fastAppTaskGraph = new FastAppTaskGraph();
        fastAppTaskGraph.dispatch(applicationLike);
        fastAppTaskGraph.dispatch((TaskGraph.GraphListener) this);
        fastAppTaskGraph.dispatch((Task.TaskListener) this);
        fastAppTaskGraph.dispatch((Task.TaskListener) StartupTracker.getInstance());
        fastAppTaskGraph.dispatch((TaskGraph.GraphListener) StartupTracker.getInstance());
        fastAppTaskGraph.execute();
        QiYuInitializer.init(application);
        if (TaskGraphEnv.isMainProcess()) {
            Log.e("FastApp_Debug", "onStart before hook, isMainProcess=" + true);
            // The hook and the closing timing step run only in the main process, after the graph
            // has been started.
            FastAppHook.hookBackgroundActivityRecreate();
            Log.e("FastApp_Debug", "onStart after hook");
            LaunchTimer.getInstance().recordStep("application_create_end");
        }

    }

    /**
     * A listener that is already queued is not added a second time.
     */
    public void subscribe(final FastAppStartListener listener) {
        //需要清除启动时间，在后续订阅时重新计算
        if (needCleanLaunchBeginTime) {
            needCleanLaunchBeginTime = false;
            LaunchTimer.getInstance().markLaunchStart();
        }
        if (this.startSuccess) {
            TaskGraphEnv.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStartAppSuccess(false);
                }
            });
            return;
        }

        if (!this.subscriberQueue.contains(listener)) {
            this.subscriberQueue.add(listener);
        }
        // Startup may have finished and drained the queue while the listener was being added.
        if (this.startSuccess && this.subscriberQueue.remove(listener)) {
            TaskGraphEnv.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStartAppSuccess(false);
                }
            });
        }
    }

    public boolean isStartSuccess() {
        return this.startSuccess;
    }

    /**
     * Null is ignored, and removing a listener that is not queued, or was already drained, does
     * nothing.
     */
    public void unSubscribe(FastAppStartListener listener) {
        if (listener == null) {
            return;
        }
        if (subscriberQueue.contains(listener)) {
            subscriberQueue.remove(listener);
        }
    }


    @Override
    public void doFirst(Task task) {
        // The timeout starts only when the Privacy task begins, so earlier work does not count
        // toward the ten seconds; if no task has that name, no timeout is armed.
        if (task.getName().equals("Privacy")) {
            mH.sendEmptyMessageDelayed(MESSAGE_START_TIMEOUT,
                APP_START_TIME_OUT);
        }
    }

    @Override
    public void doLast(Task task, long time, TimeUnit timeUnit) {

    }

    @Override
    public void onTaskGraphStart(TaskGraph taskGraph) {

    }

    @Override
    public void onTaskGraphEnd(TaskGraph taskGraph, long executionStartTime, TimeUnit timeUnit) {
        // 启动任务图时长
        LaunchTimer.getInstance().recordStep("all task Success");

        // 处理回调
        Message msg = Message.obtain();
        msg.what = MESSAGE_START_SUCCESS;
        // Sent at the front of the queue, so success is handled ahead of other pending main-thread
        // messages, including a timeout that is already due.
        mH.sendMessageAtFrontOfQueue(msg);
    }

    @Override
    public void onTaskGraphCancel(TaskGraph taskGraph, TaskCancelException e) {

    }

    /**
     * activityNames is used only for its size. On a resume with three or more activities created
     * so far, it starts SyncTask, crash upload and compression setup on a background thread and
     * then unregisters itself, so this runs once. For example, with activities A, B and C created
     * in turn, C's resume triggers it.
     */
    class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        private final List<String> activityNames = new ArrayList<>();

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            activityNames.add(activity.getClass().getName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activityNames.size() >= 3) {
                TaskExecutors.getInstance().getBackgroundExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        new SyncTask().run();
                        WDBCrash.upload(application);
                        CompressUTUploadHelper.setup(application);
                    }
                });
                // 取消生命周期管理
                application.unregisterActivityLifecycleCallbacks(this);
            }

        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

}
