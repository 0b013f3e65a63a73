/*
 * Warms up the WebView core in a background service. It creates one WebView, records the outcome
 * in preferences and then kills its own process. start stores processPrepare in a static field,
 * and dispatchService picks a runner by Android version. Below O it starts IntentServiceRunner
 * directly. From O on it schedules JobServiceRunner and then runs a 5-second watchdog that falls
 * back to the IntentService. Each runner reads processPrepare back from its extras and calls
 * onHandleWork. onHandleWork initializes the library through initWebView, whose onViewInitFinished
 * callback runs prepareWebView. The two preference flags keep later runs from repeating finished
 * work or a creation attempt that died.
 */
package com.jalnelix.android.wdb.webview;

import android.app.IntentService;
import android.app.Notification;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.util.Log;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.webview.util.PreferencesUtils;
import com.jalnelix.android.wdb.webview.util.WebViewHookUtil;
import com.qualator.lib.webview.Configuration;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.WDWebX5;
import com.qualator.lib.webview.WDWebX5Initializer;
import com.qualator.lib.webview.external.TBSInitCallback;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * 预加载TBS的任务服务
 */
public class TbsDexOptService {
    /**
     * Preference key that prepareWebView sets to true just before it creates the WebView and
     * resets to false afterwards. If the process dies in between, the key stays true and every
     * later run skips creation.
     */
    private static final String LAST_WEB_VIEW_CRASH = "last_web_view_crash";
    private static final String TAG = "TbsDexOptService";
    /**
     * Preference key meaning the warm-up is done. Once it is true, prepareWebView kills the
     * process at once and the dispatch watchdog stops retrying.
     */
    private static final String TBS_FINISH_DEXOPT = "has_finish_dexopt";
    /**
     * Passed to the configuration builder as launchOption. Nothing here changes it.
     */
    private static int mLaunch = 1;
    /**
     * Bound to the main looper, so the watchdog posted by dispatchService runs on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private static int notificationId = -1119860827;

    /**
     * Runner used from Android O on. onStartJob returns true because the work continues in a
     * JobRunTask, which calls jobFinished when it ends. onStopJob cancels that task and returns
     * false, so a stopped job is not rescheduled.
     */
    public static class JobServiceRunner extends JobService {

        private JobRunTask mTask = null;

        public JobServiceRunner() {
        }

        @Override
        public boolean onStartJob(JobParameters params) {
            mTask = new JobRunTask(this);
            mTask.execute(params);
            return true;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            Log.w(TAG, "Stopping TinkerPatchJob service.");
            if (null != mTask) {
                mTask.cancel(true);
                mTask = null;
            }
            return false;
        }
    }

    public static class IntentServiceRunner extends IntentService {

        public IntentServiceRunner() {
            super("TinkerPatchService");
        }

        /**
         * The extra defaults to true when absent, matching the field's default. Priority is raised
         * before the work starts on the IntentService worker thread.
         */
        @Override
        protected void onHandleIntent(Intent intent) {
            if (intent != null) {
                processPrepare = intent.getBooleanExtra("processPrepare", true);
            }
            increasingPriority();
            onHandleWork();
        }

        /**
         * Skipped from Android O on and when Build.MANUFACTURER equals "ZUK". Otherwise the
         * service goes foreground with an empty Notification, and from JELLY_BEAN_MR2 on it also
         * starts InnerService. Any failure is only logged, and the work then runs at normal
         * priority.
         */
        private void increasingPriority() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.i(TAG, "for system version >= Android O, we just ignore increasingPriority job to avoid crash or toasts.");
                return;
            }

            if ("ZUK".equals(Build.MANUFACTURER)) {
                Log.i(TAG, "for ZUK device, we just ignore increasingPriority job to avoid crash.");
                return;
            }

            Log.i(TAG, "try to increase patch process priority");
            try {
                final Notification notification = new Notification();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    startForeground(notificationId, notification);
                } else {
                    startForeground(notificationId, notification);
                    startService(new Intent(this, InnerService.class));
                }
            } catch (Throwable e) {
                Log.i(TAG, "try to increase patch process priority error:" + e);
            }
        }

        /**
         * Posts the same notification id in the foreground and stops itself immediately. Its
         * onDestroy then calls stopForeground(true), which removes that notification.
         */
        public static class InnerService extends Service {
            public InnerService() {
                super();
            }

            @Override
            public void onCreate() {
                super.onCreate();
                try {
                    startForeground(notificationId, new Notification());
                } catch (Throwable e) {
                    Log.e(TAG, "InnerService set service for push exception:%s.", e);
                }
                stopSelf();
            }

            @Override
            public void onDestroy() {
                stopForeground(true);
                super.onDestroy();
            }

            @Override
            public IBinder onBind(Intent intent) {
                return null;
            }
        }
    }


    private static void onHandleWork() {
        initWebView(AppUtil.getAppContext());
    }

    /**
     * Every path ends in killProcess on the current pid, so nothing after this call in the same
     * process can be relied on. With processPrepare true it builds a WDWebView and marks the work
     * finished only if getX5WebViewExtension is non-null, so a null extension leaves the next
     * dispatch free to try again. With processPrepare false it marks the work finished without
     * creating a view.
     */
    private static void prepareWebView(Context context) {
        if (PreferencesUtils.getBooleanPreference(context, TBS_FINISH_DEXOPT)) {
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
        Long start_time = System.currentTimeMillis();
        // Creation is attempted only when the previous attempt ended normally, so a crash during
        // construction cannot repeat on every start.
        if (!PreferencesUtils.getBooleanPreference(context, LAST_WEB_VIEW_CRASH)) {
            PreferencesUtils.setBooleanPreference(context, LAST_WEB_VIEW_CRASH, true);
            try {
                WebViewHookUtil.reportWebViewIssue("TbsProcessPrepare", "processPrepare is ", String.valueOf(processPrepare));
                if (processPrepare) {
                    WDWebView wdWebView = new WDWebView(context);
                    if (wdWebView.getX5WebViewExtension() != null) {
                        PreferencesUtils.setBooleanPreference(context, TBS_FINISH_DEXOPT, true);
                    }
                    Log.e(TAG, "pid:" + android.os.Process.myPid());
                    Log.e(TAG, "WebView_create_time:" + (System.currentTimeMillis() - start_time));
                } else {
                    PreferencesUtils.setBooleanPreference(context, TBS_FINISH_DEXOPT, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is reached both after success and after a caught exception. Only a process
            // death mid-creation leaves the crash flag set.
            PreferencesUtils.setBooleanPreference(context, LAST_WEB_VIEW_CRASH, false);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Builds the configuration from the application context with debug off, a whitelist enabled
     * with an empty pattern, an empty file URI pattern and useSysCore false. The prepare step is
     * started only from onViewInitFinished, whatever boolean it reports; onCoreInitFinished does
     * nothing.
     */
    private static void initWebView(final Context context) {
        Configuration multiProcessWDWbConfiguration = Configuration.newBuilder(context.getApplicationContext())
                .appIdentifier(context.getPackageName(), "WDBuyer")
                .debug(false)
                .launchOption(mLaunch)
                .additionalHttpHeaders(true)
                .configCallback(new WDWebX5.ConfigCallback() {
                    @Override
                    public String getFileUriPattern() {
                        return "";
                    }

                    @Override
                    public boolean getWhiteListEnable() {
                        return true;
                    }

                    @Override
                    public String getWhiteListPattern() {
                        return "";
                    }

                    @Override
                    public boolean useSysCore() {
                        return false;
                    }
                })
                .build();
        WDWebX5Initializer.init(context.getApplicationContext(), multiProcessWDWbConfiguration, new TBSInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                prepareWebView(context);
            }

            @Override
            public void onCoreInitFinished() {

            }
        });
    }

    /**
     * Shared by start, both runners and prepareWebView. The runners overwrite it from their extras
     * before doing any work.
     */
    private static boolean processPrepare = true;

    public static void start(Context context) {
        start(context, true);
    }

    /**
     * The flag is stored in the static field first, because both dispatch paths copy it from there
     * into their extras.
     */
    public static void start(Context context, boolean processPrepare) {
        TbsDexOptService.processPrepare = processPrepare;
        dispatchService(context);
    }

    /**
     * Exceptions from scheduling the job are swallowed, and the watchdog covers that case. After
     * 5000 ms the watchdog does nothing if the finish flag is set. If TbsDex2OatWatcher reports
     * the service not running, it starts the IntentService instead. The outer catch logs any
     * failure, for example startService being refused.
     */
    private static void dispatchService(final Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                runDex2oatServiceByIntentService(context);
            } else {
                try {
                    runDex2oatServiceByJobScheduler(context);
                } catch (Throwable t) {
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (PreferencesUtils.getBooleanPreference(context, TBS_FINISH_DEXOPT)) {
                            return;
                        }
                        Log.i(TAG, "check if dex2oat service is running.");
                        if (!TbsDex2OatWatcher.isDex2oatServiceRunning(context)) {
                            Log.w(TAG, "dex2oat service is not running, retry with IntentService.");
                            try {
                                runDex2oatServiceByIntentService(context);
                                Log.i(TAG, "successfully start patch service with IntentService.");
                            } catch (Throwable t) {
                                Log.e(TAG, "failure to start patch service with IntentService");
                            }
                        }
                    }
                }, TimeUnit.SECONDS.toMillis(5L));
            }
        } catch (Throwable err) {
            Log.e(TAG, "start dex2oat service fail, exception:" + err);
        }
    }

    private static boolean runDex2oatServiceByJobScheduler(Context context) {
        Log.i(TAG, "run dex2oat service by job scheduler.");
        // The job id is fixed at 1001, so a new schedule replaces a pending job with that id. A 5
        // ms override deadline makes the job run almost at once.
        final JobInfo.Builder builder = new JobInfo.Builder(1001,
                new ComponentName(context, JobServiceRunner.class));
        long deadlineTimeMs = 5L;
        builder.setOverrideDeadline(deadlineTimeMs);

        final PersistableBundle bundle = new PersistableBundle();
        // PersistableBundle.putBoolean exists only from API 22. Below that the bundle stays empty,
        // and JobRunTask skips the read under the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            bundle.putBoolean("processPrepare", processPrepare);
        }
        builder.setExtras(bundle);

        final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (null == jobScheduler) {
            Log.e(TAG, "jobScheduler is null.");
            return false;
        }
        return jobScheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS;
    }

    private static void runDex2oatServiceByIntentService(Context context) {
        Log.i(TAG, "run tbs opt service by intent service.");
        final Intent intent = new Intent(context, IntentServiceRunner.class);
        intent.putExtra("processPrepare", processPrepare);
        context.startService(intent);
    }

    /**
     * Mirrors the version split in dispatchService, so callers can tell which service class should
     * be running the warm-up.
     */
    public static Class<? extends Service> getExpectedRealRunnerClass() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return IntentServiceRunner.class;
        } else {
            return JobServiceRunner.class;
        }
    }

    /**
     * Runs the warm-up off the main thread for JobServiceRunner. It holds the service weakly so
     * that a pending task does not keep a destroyed service alive.
     */
    private static class JobRunTask extends AsyncTask<JobParameters, Void, Void> {
        private final WeakReference<JobService> serviceRef;

        JobRunTask(JobService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        protected Void doInBackground(JobParameters... params) {
            final JobParameters jobParam = params[0];
            final PersistableBundle extras = jobParam.getExtras();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // getBoolean returns false when the key is missing.
                processPrepare = extras.getBoolean("processPrepare");
            }
            final JobService service = serviceRef.get();
            if (null == service) {
                Log.e(TAG, "unexpected case: holder job service is null.");
                return null;
            }
            onHandleWork();

            // Reached only when the service is still referenced. jobFinished passes false, so the
            // job is not rescheduled.
            finishJob(jobParam);
            return null;
        }

        private void finishJob(JobParameters jobParam) {
            final JobService service = serviceRef.get();
            if (null != service) {
                service.jobFinished(jobParam, false);
            }
        }
    }
}
