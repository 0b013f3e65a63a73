/*
 * Tracks the app's activities through Android lifecycle callbacks to tell when the whole app
 * enters or leaves the foreground. Each start raises a count of started activities and each stop
 * lowers it. A start while the app is marked as background counts as entering the foreground, and
 * the stop that brings the count to zero counts as leaving it. On either switch, listeners are
 * called on the main thread, but only in the main process and only after a worker thread has
 * waited for all bundles to install. Entering the foreground also runs the active-time init tasks.
 * Weak references to created activities and to the last resumed one let crash handling finish open
 * activities, and let callers ask for the top activity, without keeping them alive.
 */
package com.qualator.framework.init;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.qualator.framework.bundle.BundleManager;
import com.qualator.framework.hack.WebViewPathHelper;
import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.util.TaskExecutor;
import com.qualator.framework.util.ZUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppStatusMonitor implements Application.ActivityLifecycleCallbacks, Serializable {
    /**
     * Static, so getTopActivity works without an instance, and weak, so a resumed activity can
     * still be garbage collected after it is destroyed.
     */
    private static WeakReference<Activity> mCurrentActivity;
    private int mActiveActivityCount = 0;  //当前处在激活状态的Activity数
    private boolean mIsForeground = false; //当前程序是否处于前台
    /**
     * True only until the first onActivityStarted, so only the first foreground switch of this
     * instance reports a cold start.
     */
    private boolean mIsColdStart = true; //是否是冷启动
    /**
     * Copy-on-write lists let the listener loops and finishActivitiesOnCrash iterate while entries
     * are added or removed from other threads.
     */
    private List<AppStatusListener> mListeners = new CopyOnWriteArrayList<>();
    private List<WeakReference<Activity>> mActivitys = new CopyOnWriteArrayList<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Every created activity is recorded here and removed again in onActivityDestroyed.
        mActivitys.add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mActiveActivityCount++;
        // Only leaving the background state fires the switch; a second activity starting while one
        // is already visible only raises the count.
        if (!mIsForeground) {
            mIsForeground = true;
            onBackgroundToForeground(activity, mIsColdStart);
        }
        mIsColdStart = false;

        //随时更新webview资源路径
        WebViewPathHelper.updateWebViewResourcePath(activity);
    }

    private void onBackgroundToForeground(final Activity activity, final boolean isColdStart) {
        // Runs in every process, while the listener call below is limited to the main process.
        executeTaskOfActive();
        if (ZUtil.isInMainProcess(HostRuntimeArgs.mApplication)) {
            executeAfterInstallCompletedInUIThread(new Runnable() {
                @Override
                public void run() {
                    for (AppStatusListener appStatusListener : mListeners) {
                        appStatusListener.onBackgroundToForeground(activity, isColdStart);
                    }
                }
            });
        }
    }

    private void executeTaskOfActive() {
        ZUtil.executeOnThread(new TaskExecutor.MarkedRunnable(new Runnable() {
            @Override
            public void run() {
                BundleManager.getInstance(HostRuntimeArgs.mApplication).waitAllBundleInstalled();
                InitTaskManager.executeTask(InitTask.TaskRuntime.active);
            }
        }, "executeTaskOfActive"));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Replaced on each resume and cleared nowhere else, so it points at the most recently
        // resumed activity until that one is collected.
        mCurrentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero so an unmatched stop cannot make the count negative and hold off the
        // next background switch.
        mActiveActivityCount = Math.max(mActiveActivityCount - 1, 0);
        if (mActiveActivityCount == 0) {
            mIsForeground = false;
            // The activity passed on is the one whose stop emptied the count.
            onForegroundToBackground(activity);
        }
    }

    private void onForegroundToBackground(final Activity activity) {
        if (ZUtil.isInMainProcess(HostRuntimeArgs.mApplication)) {
            executeAfterInstallCompletedInUIThread(new Runnable() {
                @Override
                public void run() {
                    for (AppStatusListener appStatusListener : mListeners) {
                        appStatusListener.onForegroundToBackground(activity);
                    }
                }
            });
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        remove(activity);
    }

    /**
     * Null is ignored; the same listener registered twice is stored twice and then called twice
     * per switch.
     */
    public void registerAppStatusListener(AppStatusListener appStatusListener) {
        if (appStatusListener == null) {
            return;
        }
        synchronized (mListeners) {
            mListeners.add(appStatusListener);
        }
    }

    /**
     * Removes one occurrence only, so a listener registered twice must be unregistered twice.
     */
    public void unregisterAppStatusListener(AppStatusListener appStatusListener) {
        if (appStatusListener == null) {
            return;
        }
        if (mListeners.contains(appStatusListener)) {
            mListeners.remove(appStatusListener);
        }
    }

    public interface AppStatusListener {

        /**
         * 前后台切换回调
         *
         * @param activity    当前前台的Activity实例
         * @param isColdStart 回前台时，是否为冷启动
         */
        void onBackgroundToForeground(Activity activity, boolean isColdStart);

        /**
         * app切换至后台（如:切换到了其它app，或回到桌面）
         *
         * @param activity 最后停止的Activity实例
         */
        void onForegroundToBackground(Activity activity);
    }

    /**
     * The wait for bundle installation happens on a worker thread, and only then is the runnable
     * posted to the main looper, so the UI thread does not block while listeners still run on it.
     */
    private void executeAfterInstallCompletedInUIThread(final Runnable runnable) {
        ZUtil.executeOnThread(new TaskExecutor.MarkedRunnable(new Runnable() {
            @Override
            public void run() {
                BundleManager.getInstance(HostRuntimeArgs.mBaseContext).waitAllBundleInstalled();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(runnable);
            }
        }, "executeAfterInstallCompletedInUIThread"));
    }

    /**
     * Plain read of a flag written by the lifecycle callbacks on the main thread.
     */
    public boolean isAppForeground() {
        return mIsForeground;
    }

    /**
     * 返回当前栈顶的Activity
     */
    public static Activity getTopActivity() {
        // Copying the static field into a local makes the null check and get() act on the same
        // reference.
        WeakReference<Activity> currentActivity = mCurrentActivity;
        return currentActivity != null ? currentActivity.get() : null;
    }

    /**
     * Finishes every recorded activity that is still alive; entries whose activity was collected
     * are skipped but stay in the list.
     */
    public void finishActivitiesOnCrash() {
        for (WeakReference<Activity> weakReference : mActivitys) {
            if (weakReference != null) {
                Activity activity = weakReference.get();
                if (activity != null)
                    activity.finish();
            }
        }
    }

    /**
     * Removes the first entry that refers to the given activity by identity; a null activity, or
     * one not in the list, leaves the list unchanged, and collected entries are never removed
     * here.
     */
    private void remove(Activity activity) {
        for (WeakReference<Activity> weakReference : mActivitys) {
            if (weakReference == null) {
                continue;
            }
            Activity temp = weakReference.get();
            if (temp == null) {
                continue;
            }
            if (activity != null) {
                if (temp == activity) {
                    mActivitys.remove(weakReference);
                    break;
                }
            }
        }
    }
}
