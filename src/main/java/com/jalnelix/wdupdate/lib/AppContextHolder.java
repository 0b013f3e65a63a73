package com.jalnelix.wdupdate.lib;

import android.content.Context;

import com.jalnelix.wdupdate.lib.update.UpdateCallback;
import com.jalnelix.wdupdate.lib.update.UpdateListener;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;

/**
 * The update library's settings as its screens read them, over {@link WdUpdate}: the context,
 * debug mode, the update check and the optional download and dialog listeners.
 */
public class AppContextHolder {
    private static final AppContextHolder INSTANCE = new AppContextHolder();

    private boolean featureEnabled = true;
    private boolean dialogEnabled = true;
    private boolean closeableWithoutWifi = true;
    private DownloadStateCallback downloadCallback;
    private UpdateDialogListener updateDialogListener;

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    private AppContextHolder() {
    }

    public Context getContext() {
        return WdUpdate.getInstance().getContext();
    }

    public void setDebug(boolean debug) {
        WdUpdate.getInstance().setDebug(debug);
    }

    /**
     * Turns the silent download on Wi-Fi (after the window is closed) on or off.
     */
    public void setFeatureEnabled(boolean enabled) {
        this.featureEnabled = enabled;
    }

    public boolean isWifiAutoDownload() {
        return featureEnabled;
    }

    public boolean isDialogEnabled() {
        return dialogEnabled;
    }

    public boolean isCloseableWithoutWifi() {
        return closeableWithoutWifi;
    }

    /**
     * Null clears the callback.
     */
    public void setUpdateCallback(final UpdateCallback callback) {
        WdUpdate.getInstance().setUpdateListener(callback == null ? null : new UpdateListener() {
            @Override
            public void onUpdate(int status, UpdateResponse updateResponse) {
                callback.onUpdateReturn(status, updateResponse);
            }
        });
    }

    public void checkUpdate() {
        WdUpdate.getInstance().update();
    }

    public DownloadStateCallback getDownloadCallback() {
        return downloadCallback;
    }

    public void setDownloadCallback(DownloadStateCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    public UpdateDialogListener getUpdateDialogListener() {
        return updateDialogListener;
    }

    public void setUpdateDialogListener(UpdateDialogListener updateDialogListener) {
        this.updateDialogListener = updateDialogListener;
    }

    /**
     * Download progress of the update window: progress in percent; code 200 success, 500 failure.
     */
    public interface DownloadStateCallback {
        void onDownloadStart();

        void onDownloadProgress(int progress);

        void onDownloadFinish(int code, String filePath);
    }

    /**
     * The update window's buttons.
     */
    public interface UpdateDialogListener {
        void onUpdate();

        void onClose();
    }
}
