/*
 * Base screen that turns download-status notifications into lifecycle hooks and gives subclasses
 * swipe-to-go-back handling. update receives a DownloadInfo from an Observable and calls
 * onStartUp, onProgress, onSuccess or onError according to its status. Each hook forwards to the
 * app's download callback when one is set, and the finishing hooks report timing stats. onStartUp
 * records the start time that onSuccess and onError subtract from, so it must run first for the
 * elapsed time to be meaningful. Subclasses override the hooks and must call super.
 */
package com.jalnelix.wdupdate.lib.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.MotionEvent;

import com.jalnelix.swipeback.ISwipeBack;
import com.jalnelix.swipeback.util.SwipeWindowHelper;
import com.jalnelix.wdupdate.lib.AppContextHolder;
import com.jalnelix.wdupdate.lib.download.DownloadInfo;
import com.jalnelix.wdupdate.lib.download.listener.DownloadStateListener;
import com.jalnelix.wdupdate.lib.util.UpdateLogger;
import com.jalnelix.wdupdate.lib.util.UpdateStats;
import com.jalnelix.wdupdate.lib.util.UpdateUtil;

import java.util.Observable;
import java.util.Observer;

public class BaseActivity extends Activity implements ISwipeBack, DownloadStateListener, Observer {
    private long start_time;

    /**
     * Holds the last DownloadInfo seen by update; subclasses read it inside the hooks.
     */
    protected DownloadInfo downloadInfo;

    private SwipeWindowHelper mSwipeWindowHelper;

    @Override
    @CallSuper
    public void update(Observable o, Object arg) {
        // Arguments that are not a DownloadInfo are ignored, and so are statuses other than the
        // four handled here.
        if (arg instanceof DownloadInfo) {
            downloadInfo = (DownloadInfo) arg;
            if (downloadInfo.statusType == DownloadInfo.STATUS_START) {
                onStartUp();
            } else if (downloadInfo.statusType == DownloadInfo.STATUS_SUCCESS) {
                onSuccess();
            } else if (downloadInfo.statusType == DownloadInfo.STATUS_ERROR) {
                onError();
            } else if (downloadInfo.statusType == DownloadInfo.STATUS_DOWNLOADING) {
                onProgress();
            }
        }
    }

    @Override
    @CallSuper
    public void onStartUp() {
        start_time = System.currentTimeMillis();
        if (AppContextHolder.getInstance().getDownloadCallback() != null) {
            AppContextHolder.getInstance().getDownloadCallback().onDownloadStart();
        }
    }

    @Override
    @CallSuper
    public void onProgress() {
        // Zero progress is skipped; e.g. 512 of 2048 bytes gives (int)(512*100f/2048) = 25
        // percent.
        if (downloadInfo.progress > 0) {
            int progress = (int) (downloadInfo.progress * 100f / downloadInfo.total);
            if (AppContextHolder.getInstance().getDownloadCallback() != null) {
                AppContextHolder.getInstance().getDownloadCallback().onDownloadProgress(progress);
            }
        }
    }

    @Override
    @CallSuper
    public void onSuccess() {
        UpdateLogger.debug("download and merge complete");
        if (AppContextHolder.getInstance().getDownloadCallback() != null) {
            // The callback gets 200 for success and 500 for failure, both with the update file's
            // path.
            AppContextHolder.getInstance().getDownloadCallback().onDownloadFinish(200, UpdateUtil.getUpdateFile(false).getAbsolutePath
                    ());
        }
        long time_consumed = System.currentTimeMillis() - start_time;
        UpdateStats.trackDownload(downloadInfo, true, String.valueOf(time_consumed));
        UpdateLogger.debug("base onComplete end");
    }

    @Override
    @CallSuper
    public void onError() {
        if (AppContextHolder.getInstance().getDownloadCallback() != null) {
            AppContextHolder.getInstance().getDownloadCallback().onDownloadFinish(500, UpdateUtil.getUpdateFile(false).getAbsolutePath
                    ());
        }
        long time_consumed = System.currentTimeMillis() - start_time;
        UpdateStats.trackDownload(downloadInfo, false, String.valueOf(time_consumed));
    }

    @Override
    public boolean supportSlideBack() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The swipe helper gets the event first; normal dispatch runs only when the helper does
        // not consume it.
        return mSwipeWindowHelper.processTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created here and released in onDestroy before super, so touch dispatch
        // relies on onCreate having run.
        mSwipeWindowHelper = new SwipeWindowHelper(this, this);
    }

    @Override
    protected void onDestroy() {
        mSwipeWindowHelper.destroy();
        super.onDestroy();
    }

    @Override
    public void superEventDispatch(MotionEvent ev) {
        // Lets the swipe helper pass an event to normal dispatch without going back through its
        // own handling.
        super.dispatchTouchEvent(ev);
    }
}
