/*
 * Sets up QiYuManager once per process. The config step runs at once on the caller's thread, and
 * the SDK start waits for the first resumed activity that is not in startupActivities. That resume
 * hands the start to a background executor, which waits one second before calling initQiYuSdk, and
 * the callback then unregisters itself so later resumes are not watched. Failures of the SDK start
 * are reported through Bugly and do not reach the caller.
 */
package com.fenvolin.qualator.buyer.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fenvolin.lib.gtpush.OfflineActivity;
import com.fenvolin.qualator.buyer.activity.SplashActivity;
import com.fenvolin.qualator.buyer.activity.WDInitActivity;
import com.jalnelix.android.wdb.business.common.WdbNFCReaderActivity;
import com.fenvolin.qualator.buyer.activity.WDRecoveryActivity;
import com.fenvolin.qualator.buyer.qiyu.QiYuManager;
import com.tencent.bugly.library.Bugly;

import java.util.ArrayList;
import java.util.List;

class QiYuInitializer {
    /**
     * Matched by exact class in isStartupActivity, so a subclass of one of these does not count as
     * a startup activity.
     */
    private static List<Class> startupActivities = new ArrayList<>();

    static {
        // 快速启动界面，不需要初始化七鱼
        startupActivities.add(SplashActivity.class);
        startupActivities.add(OfflineActivity.class);
        startupActivities.add(WDInitActivity.class);
        startupActivities.add(WDRecoveryActivity.class);
        startupActivities.add(WdbNFCReaderActivity.class);
    }

    private static boolean initialized = false;

    private static boolean qiYuStarted = false;

    public static void init(final Application application) {
        // The flag is set under the class lock before any work, so a second or concurrent call
        // returns at once, even if the setup below later throws.
        synchronized (QiYuInitializer.class) {
            if (initialized) {
                return;
            }
            initialized = true;
        }

        // Runs on the caller's thread before the callback is registered.
        QiYuManager.initQiYuConfig(application);

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // qiYuStarted keeps a second matching resume from queueing another start before
                // the callback is removed.
                if (!isStartupActivity(activity) && !qiYuStarted) {
                    qiYuStarted = true;

                    com.jalnelix.android.lib.taskgraph.TaskExecutors.getInstance().getBackgroundExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // 启动七鱼SDK
                            // 优化开屏启动，延迟加载
                            try {
                                // An interrupt only cuts the wait short; the SDK start still runs.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            try{
                                QiYuManager.initQiYuSdk(application);
                            } catch (Exception e){
                                try{
                                    // Errors from the report itself are ignored so nothing escapes
                                    // the task.
                                    Bugly.handleCatchException(Thread.currentThread(), e, "QiYuSdk error", null,true);
                                } catch (Exception logException){

                                }
                            }
                        }
                    });
                    // Unregisters right after queueing, so this listener triggers the start at
                    // most once.
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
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
        });
    }

    private static boolean isStartupActivity(Activity activity) {
        for (Class cls : startupActivities) {
            // Compared with ==, not instanceof.
            if (cls == activity.getClass()) {
                return true;
            }
        }
        return false;
    }
}
