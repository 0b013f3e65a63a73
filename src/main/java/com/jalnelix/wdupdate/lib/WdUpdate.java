package com.jalnelix.wdupdate.lib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.wdupdate.lib.download.DownloadCallback;
import com.jalnelix.wdupdate.lib.ui.UpdateActivity;
import com.jalnelix.wdupdate.lib.update.UpdateListener;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;
import com.jalnelix.wdupdate.lib.util.UpdateLog;
import com.jalnelix.wdupdate.lib.util.UpdateStatReporter;
import com.jalnelix.wdupdate.lib.util.UpdateUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The update library's entry: asks the gateway for the newest version (wdupdate/update.check/1.0),
 * reports the answer to the listener and, when auto popup is on or the check was manual, shows the
 * update window for a newer version.
 */
public class WdUpdate {
    /** Status codes handed to {@link UpdateListener}: no update, or a failed check. */
    public static final int STATUS_NO_UPDATE = 0;
    public static final int STATUS_ERROR = 500;

    private static final WdUpdate INSTANCE = new WdUpdate();

    private Context context;
    private boolean debug;
    private boolean autoPopup = true;
    private int updateLayout;
    private UpdateListener updateListener;
    private OpenNotification openNotification;
    private final AdapteeManager adapteeManager = new AdapteeManager();

    public static WdUpdate getInstance() {
        return INSTANCE;
    }

    private WdUpdate() {
    }

    public void initialize(Application application) {
        this.context = application.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setUpdateAutoPopup(boolean autoPopup) {
        this.autoPopup = autoPopup;
    }

    public void setUpdateLayout(int layoutId) {
        this.updateLayout = layoutId;
    }

    public void setUpdateListener(UpdateListener listener) {
        this.updateListener = listener;
    }

    /**
     * What to do when an update starts off Wi-Fi, so the user can follow its progress in the
     * notification bar.
     */
    public void setOpenNotification(DownloadCallback callback) {
        this.openNotification = callback == null ? null : new OpenNotification(callback);
    }

    public OpenNotification getOpenNotification() {
        return openNotification;
    }

    public AdapteeManager getAdapteeManager() {
        return adapteeManager;
    }

    public void update() {
        update(false);
    }

    /**
     * Checks for an update. A manual check always shows the window for a newer version; an
     * automatic one only when auto popup is on.
     */
    public void update(final boolean manual) {
        if (context == null) {
            UpdateLog.error("WdUpdate is not initialized");
            return;
        }
        Map<String, Object> request = new HashMap<>();
        request.put("appVersion", UpdateUtil.getAppVersionName(context));
        request.put("packageName", context.getPackageName());
        request.put("platform", "android");
        request.put("manual", manual ? 1 : 0);
        ThorBuilder builder = ThorBuilder.newThorBuilder().setScope("wdupdate").setName("update.check")
                .setVersion("1.0").setRequest(request).setType(UpdateResponse.class);
        ThorManager.getInstance().executeAPIAsync(builder, new ThorCallback<UpdateResponse>() {
            @Override
            public void onSuccess(ThorStatus status, UpdateResponse response) {
                onCheckResult(response, manual);
            }

            @Override
            public void onFailure(ThorException e) {
                UpdateLog.error("update check failed: " + e);
                UpdateResponse empty = new UpdateResponse();
                UpdateStatReporter.reportCheckError(empty, String.valueOf(e));
                notifyListener(STATUS_ERROR, empty);
            }
        });
    }

    private void onCheckResult(UpdateResponse response, boolean manual) {
        if (response == null) {
            notifyListener(STATUS_NO_UPDATE, null);
            return;
        }
        String current = UpdateUtil.getAppVersionName(context);
        boolean newer;
        try {
            newer = UpdateUtil.isVersionNewer(response.versionName, current);
        } catch (NumberFormatException e) {
            UpdateStatReporter.reportCheckError(response, "bad version " + response.versionName);
            notifyListener(STATUS_ERROR, response);
            return;
        }
        int status = newer && (response.updateType == 1 || response.updateType == 2)
                ? response.updateType : STATUS_NO_UPDATE;
        notifyListener(status, response);
        if (status != STATUS_NO_UPDATE && (manual || autoPopup)) {
            showUpdateWindow(response);
        }
    }

    private void notifyListener(final int status, final UpdateResponse response) {
        final UpdateListener listener = updateListener;
        if (listener == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onUpdate(status, response);
            }
        });
    }

    /**
     * Opens the update window for the response, in the layout set by setUpdateLayout.
     */
    public void showUpdateWindow(UpdateResponse response) {
        if (context == null || response == null) {
            return;
        }
        Intent intent = new Intent(context, UpdateActivity.class);
        intent.putExtra(UpdateActivity.UPDATE_INFO, response);
        intent.putExtra(UpdateActivity.UPDATE_LAYOUT, updateLayout);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Shows the hint to open notifications, on the main thread.
     */
    public static class OpenNotification {
        private final DownloadCallback callback;

        OpenNotification(DownloadCallback callback) {
            this.callback = callback;
        }

        public void show() {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished();
                }
            });
        }
    }

    /**
     * The outside services the library reports to.
     */
    public static class AdapteeManager {
        private final MonitorAdaptee monitorAdaptee = new MonitorAdaptee() {
            @Override
            public void report(Map<String, String> params) {
                UpdateLog.info("update monitor " + params);
            }
        };

        public MonitorAdaptee getMonitorAdaptee() {
            return monitorAdaptee;
        }
    }

    /**
     * Receives the update statistics (download results, dialog actions, check errors).
     */
    public interface MonitorAdaptee {
        void report(Map<String, String> params);
    }
}
