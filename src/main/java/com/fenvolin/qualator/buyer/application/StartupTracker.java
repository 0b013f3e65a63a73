/*
 * Feeds LaunchTimer from two sources. As an activity lifecycle callback it records when the
 * loading activity appears and the create and resume times of the first activities, ends the
 * launch when the second activity first gains window focus, and unregisters itself after the third
 * activity is created. As a task-graph listener it keeps each task's cost by name and, when the
 * graph ends in the main process, reports each cost and the total with event 3129 under one
 * session string and passes the total to LaunchTimer.recordProjectTime. register must be called
 * for the lifecycle part to run.
 */
package com.fenvolin.qualator.buyer.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.taskgraph.TaskCancelException;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupTracker implements Application.ActivityLifecycleCallbacks, com.jalnelix.android.lib.taskgraph.Task.TaskListener,
        com.jalnelix.android.lib.taskgraph.TaskGraph.GraphListener {

    /**
     * Names of created activities recorded so far; its size decides which launch step each new
     * activity triggers.
     */
    private final List<String> startedActivities = new ArrayList<>();
    /**
     * Each flag makes its step run once for this instance, even if the list size would match
     * again.
     */
    private boolean loadingRecorded = false;
    private boolean firstFocusRecorded = false;

    private Map<String, Long> taskTimes = new HashMap<>();

    StartupTracker() {}

    private static volatile StartupTracker instance;

    public static StartupTracker getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (StartupTracker.class) {
            if (instance == null) {
                instance = new StartupTracker();
            }
        }
        return instance;
    }

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(StartupTracker.getInstance());
    }

    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
        String activityName = activity.getClass().getName();

        // 第一个 Activity 启动时记录 LoadingActivity Time
        if (startedActivities.size() == 0 && !loadingRecorded) {
            // Runs for the first created activity only.
            LaunchTimer.getInstance().recordLoadingActivity();
            loadingRecorded = true;
        }

        // 第二个 Activity 的 onWindowFocusChanged 时记录启动结束时间
        if (startedActivities.size() >= 1 && !firstFocusRecorded) {
            // Set before the listener is added, so only the activity created second gets one.
            firstFocusRecorded = true;
            final View decorView = activity.getWindow().getDecorView();
            decorView.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    if (hasFocus) {
                        // Offset since markLaunchStart, or 0 if that never ran or the info was
                        // flushed.
                        long currentTime = LaunchTimer.getInstance().getElapsedTime();
                        if (BPluginDebugUtil.isDebug()) {
                            DecimalFormat df = new DecimalFormat("#.0");
                            // Example: 1840 ms shows as 1.8.
                            String fastLaunchTime = df.format(currentTime / (double) 1000);
                            ToastManager.appDefaultToast(activity.getApplicationContext(), "快速启动" + fastLaunchTime + "秒");
                        }
                        // recordLaunchEnd measures from its own beginTime, not from currentTime
                        // above, which only feeds the toast.
                        LaunchTimer.getInstance().recordLaunchEnd();

                        // 只记录第一个页面的时间
                        decorView.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                    }
                }
            });
        }

        // 记录最前三个 Activity 创建时的时间
        if(startedActivities.size() <= 3) {
            // Since the callbacks are removed once three names are stored, at most three
            // activities are recorded here.
            String key = activityName + "_onCreate";
            long elapsedTime = LaunchTimer.getInstance().getElapsedTime();
            HashMap<String, Object> timings = new HashMap<>();
            timings.put(key, elapsedTime);
            // addTimings stores the value read above; recordStep then overwrites the same key in
            // timings with its own reading and adds it to startUpInfo. If the launch was never
            // started, recordStep returns early and timings keeps 0.
            LaunchTimer.getInstance().addTimings(timings);
            LaunchTimer.getInstance().recordStep(key);

            startedActivities.add(activityName);
        }

        // 最前三个页面启动完后，取消启动时间监听
        if (startedActivities.size() >= 3) {
            // From here on neither create nor resume events are seen, so onActivityResumed also
            // stops recording.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // 记录最前三个 Activity 对用户可见时的时间
        String key = activity.getClass().getName() + "_onResume";
        // Runs for every resumed activity until the callbacks are removed and does nothing when
        // LaunchTimer is flushed or not started; a later resume of the same activity overwrites
        // its key.
        LaunchTimer.getInstance().recordStep(key);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void doFirst(com.jalnelix.android.lib.taskgraph.Task task) {
    }

    @Override
    public void doLast(com.jalnelix.android.lib.taskgraph.Task task, long costTime, TimeUnit timeUnit) {
        // Converted so all stored costs share milliseconds as their unit.
        long convert = timeUnit.toMillis(costTime);
        // Costs are keyed by task name. A task reported twice keeps only its last cost. Costs are
        // held until onTaskGraphEnd sends them.
        taskTimes.put(task.getName(), convert);
    }

    @Override
    public void onTaskGraphStart(com.jalnelix.android.lib.taskgraph.TaskGraph graphExecutor) {
    }

    @Override
    public void onTaskGraphEnd(com.jalnelix.android.lib.taskgraph.TaskGraph graphExecutor, long costTime, TimeUnit timeUnit) {
        // Nothing is reported outside the main process. taskTimes is filled either way.
        if (com.jalnelix.android.lib.taskgraph.TaskGraphEnv.isMainProcess()) {
            // record task time
            JSONObject startUpModelObj = new JSONObject();
            try {
                startUpModelObj.put("startUpModel", "fastapp");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // One session string ties together all events sent for this graph end.
            String session = WDUT.getCUIDSync() + "_" + System.currentTimeMillis();
            // taskTimes is not cleared here, so a later graph end sends the stored entries again.
            for (Map.Entry<String, Long> entry : taskTimes.entrySet()) {
                WDUT.trackEvent(UTEventInfo.newBuilder()
                        .setEventId(3129)
                        .setArg1(entry.getKey())
                        .setArg2(entry.getValue() + "")
                        .setArg3(session)
                        .setArgs(startUpModelObj)
                        .build());
            }

            // record project timer
            long cost = timeUnit.toMillis(costTime);
            // LaunchTimer stores this cost and also records when the graph ended, which its
            // abnormal-launch checks use.
            LaunchTimer.getInstance().recordProjectTime(cost);
            WDUT.trackEvent(UTEventInfo.newBuilder()
                    .setEventId(3129)
                    .setArg1("project")
                    .setArg2(cost + "")
                    .setArg3(session)
                    .setArgs(startUpModelObj)
                    .build());
        }
    }

    @Override
    public void onTaskGraphCancel(com.jalnelix.android.lib.taskgraph.TaskGraph graphExecutor, TaskCancelException exception) {
    }
}
