/*
 * Keeps the raise widget's data current. scheduleUpdate marks an auto update, redraws the widget
 * from WidgetCache on an IO thread and queues an immediate job; the job's onStartJob, like
 * updateManually, runs updateWidget. When WidgetSettings allow it, updateWidget asks
 * DollWidgetService for widget info, stores the jump URL, loads the award image if there is one,
 * and saves the result in WidgetCache; otherwise it redraws from the cache. The result reaches the
 * job through FinishCallback, whose failure flag becomes the reschedule argument of jobFinished.
 * cancelJob removes the pending job by the same JOB_ID.
 */
package com.jalnelix.android.lib.raisewidget;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.raisewidget.thor.DollWidgetRequest;
import com.jalnelix.android.lib.raisewidget.thor.DollWidgetResponse;
import com.jalnelix.android.lib.raisewidget.thor.DollWidgetService;
import com.jalnelix.android.lib.raisewidget.util.ImageLoader;
import com.jalnelix.android.lib.raisewidget.util.LogUtil;

/**
 * 定时更新小组件数据的 JobService
 */

public class DollAppWidgetJobService extends JobService {

    private static final String TAG = "DollAppWidgetJobService";

    /**
     * Shared by scheduleUpdate and cancelJob. Scheduling again with this id replaces a job that is
     * still pending instead of adding a second one.
     */
    private static final int JOB_ID = 89214;

    @Override
    public void onCreate() {
        LogUtil.i(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "onStartCommand");
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
    }

    static void scheduleUpdate(final Context context) {
        // Runs before the widget check, so the auto update start is recorded even when no widget
        // is placed and nothing else happens.
        WidgetCache.onAutoUpdateStart();
        LogUtil.i(TAG, "auto update start...");
        if (!DollAppWidgetProvider.hasWidget(context)) {
            LogUtil.i(TAG, "widget is not added");
            return;
        }

        // Shows cached data right away, off the calling thread, while the job below fetches fresh
        // data.
        VExecutorManager.INSTANCE.io().execute(new Runnable() {
            @Override
            public void run() {
                WidgetCache.refresh(context);
            }
        });
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context, DollAppWidgetJobService.class));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // A 1 ms minimum latency and override deadline make the job run almost at once. The
        // override deadline lets it run even if the network requirement is not yet met.
        builder.setMinimumLatency(1);
        builder.setOverrideDeadline(1);
        // The result is JobScheduler.RESULT_SUCCESS or RESULT_FAILURE and is only logged.
        int result = jobScheduler.schedule(builder.build());
        LogUtil.i(TAG, "JobScheduler result", "" + result);
    }

    static void updateManually(final Context context) {
        LogUtil.i(TAG, "update manual start...");
        // There is no callback here because a manual run has no job to finish.
        updateWidget(context, null);
    }

    static void cancelJob(final Context context) {
        if (context == null) {
            return;
        }
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(JOB_ID);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        LogUtil.i(TAG, "onStartJob");
        // jobFinished takes isFail as its reschedule flag, so a failed update asks the system to
        // run the job again under its backoff policy.
        updateWidget(getApplicationContext(), new FinishCallback() {
            @Override
            public void onFinished(boolean isFail) {
                jobFinished(params, isFail);
            }
        });
        // Returning true tells JobScheduler the work goes on asynchronously, and the job stays
        // active until the callback calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        LogUtil.i(TAG, "onStopJob");
        // Returning true asks for the job to be rescheduled if it is stopped before jobFinished.
        // The request already in flight is not cancelled here.
        return true;
    }

    /**
     * The callback may be null for manual updates, and every call site checks it. When settings
     * are missing or not updatable, only cached data is shown, and the run is reported as failed
     * only when there is no cache.
     */
    private static void updateWidget(final Context context, final FinishCallback callback) {
        WidgetSettings widgetSettings = WidgetSettingsProvider.get();
        // Null settings take the else branch, the same as settings that are not updatable.
        if (widgetSettings != null && widgetSettings.isUpdatable()) {
            WidgetCache.prepareRequest();
            DollWidgetRequest request = new DollWidgetRequest();
            request.flowAction = "getWidgetInfo";
            request.auth = DollWidgetRequest.getAuthCode();
            ThorManager.getInstance().getService(DollWidgetService.class).getWidgetInfo(request, new ThorCallback() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Object response) {
                    handleResponse(thorStatus, (DollWidgetResponse) response);
                }

                public void handleResponse(ThorStatus thorStatus, final DollWidgetResponse response) {
                    // A successful call with no body counts as a failure and leaves the cache
                    // untouched.
                    if (response == null) {
                        if (callback != null) {
                            callback.onFinished(true);
                        }
                        return;
                    }
                    LogUtil.w(TAG, "get doll widget info " + response);
                    // The jump URL is stored before any image work, so it is updated even if the
                    // image load fails later.
                    DollWidgetResponse.putJumpUrl(context, response.url);
                    // awardImg 为空时不加载图片
                    if (TextUtils.isEmpty(response.awardImg)) {
                        WidgetCache.save(context, response);
                        if (callback != null) {
                            callback.onFinished(false);
                        }
                        return;
                    }
                    ImageLoader.load(context, response.awardImg, new ImageLoader.Callback() {
                        @Override
                        public void onSuccess(Bitmap result) {
                            LogUtil.i(TAG, "load bitmap success");
                            response.setAwardBitmap(result);
                            WidgetCache.save(context, response);
                            if (callback != null) {
                                callback.onFinished(false);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtil.w(TAG, "load bitmap fail", Log.getStackTraceString(e));
                            // When the image fails, the response is still saved without a bitmap,
                            // but the run reports failure, so a job run gets rescheduled.
                            WidgetCache.save(context, response);
                            if (callback != null) {
                                callback.onFinished(true);
                            }
                        }
                    });

                }

                @Override
                public void onFailure(ThorException exception) {
                    LogUtil.w(TAG, "update fail", Log.getStackTraceString(exception));
                    // The request failed, so the widget is redrawn from the last cached data.
                    WidgetCache.refresh(context);
                    if (callback != null) {
                        callback.onFinished(true);
                    }
                }
            });

        } else {
            LogUtil.w(TAG, "widget  can not update, use cache");
            // This runs on the IO executor, so the callback, and with it jobFinished, is called
            // from that thread.
            VExecutorManager.INSTANCE.io().execute(new Runnable() {
                @Override
                public void run() {
                    WidgetCache.refresh(context);
                    if (callback != null) {
                        // Example: with no usable settings and no cache this gives
                        // onFinished(true); with a cache it gives onFinished(false).
                        callback.onFinished(!WidgetCache.hasCache());
                    }
                }
            });
        }
    }
    /**
     * Reports the result of one updateWidget run. Each path through updateWidget calls it at most
     * once.
     */
    interface FinishCallback {
        /**
         * 更新结束
         * @param isFail 是否失败，作为 jobFinished 的参数
         */
        void onFinished(boolean isFail);
    }
}
