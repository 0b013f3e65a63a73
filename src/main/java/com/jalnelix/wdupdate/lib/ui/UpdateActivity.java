/*
 * Shows the upgrade dialog for an UpdateResponse passed in the intent, and handles what happens
 * when the user updates or closes it. onCreate loads an optional custom layout, binds the views
 * and runs viewSetup. viewSetup sizes the description area and chooses between a "new version"
 * view and an "install now" view, depending on whether the APK URL is already saved. For
 * updateType 2 the download runs inside the dialog with this activity as listener, so the
 * inherited hooks update the progress bar and install on success. Other types hand off to
 * UpdateUtil.startUpdate and close the dialog.
 */
package com.jalnelix.wdupdate.lib.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnelix.wdupdate.lib.AppContextHolder;
import com.jalnelix.wdupdate.lib.R;
import com.jalnelix.wdupdate.lib.download.task.DownloadTaskBuilder;
import com.jalnelix.wdupdate.lib.download.task.FileSaveTask;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;
import com.jalnelix.wdupdate.lib.util.ImageLoader;
import com.jalnelix.wdupdate.lib.util.TaskExecutor;
import com.jalnelix.wdupdate.lib.util.UpdateLogger;
import com.jalnelix.wdupdate.lib.util.UpdateStats;
import com.jalnelix.wdupdate.lib.util.UpdateUtil;

/**
 * 升级弹框页面
 *
 */
public class UpdateActivity extends BaseActivity {

    public static final String UPDATE_INFO = "data";

    public static final String UPDATE_LAYOUT = "layout";

    private TextView updateTitleTV;

    private TextView updateInfoTV;

    private TextView titleInstall;

    private RelativeLayout updateTitleLayout;

    private ScrollView updateInfoSV;

    private ImageView updateImg;

    private TextView okBtn;

    private ImageView closeBtn;

    private LinearLayout dialogLayout;

    private ProgressBar mProgressBar;

    private TextView mProgressTxt;

    /**
     * This is required; the activity finishes at once if the intent carries none.
     */
    private UpdateResponse mUpdateResponse;

    /**
     * Set once a download starts, so that viewReset, when run again from onStart, keeps the OK
     * button hidden.
     */
    private boolean mDownloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUpdateResponse = (UpdateResponse) getIntent().getSerializableExtra(UPDATE_INFO);
        if (mUpdateResponse == null) {
            finish();
            return;
        }
        //返回本地自定义的布局id， 若本地没有则使用默认布局
        int layoutId = getIntent().getIntExtra(UPDATE_LAYOUT, 0);
        // A custom layout must use the same view ids, because every findViewById below assumes
        // them.
        setContentView(layoutId == 0 ? R.layout.lib_update_layout_activity : layoutId);
        dialogLayout = findViewById(R.id.lib_update_dialog);
        updateInfoTV = findViewById(R.id.lib_update_content);
        updateInfoSV = findViewById(R.id.lib_update_scroll);
        updateTitleTV = findViewById(R.id.lib_update_id_title);
        updateTitleLayout = findViewById(R.id.lib_update_title);
        okBtn = findViewById(R.id.lib_update_id_ok);
        titleInstall = findViewById(R.id.lib_update_id_title2);
        updateImg = findViewById(R.id.lib_update_img);
        closeBtn = findViewById(R.id.lib_update_id_close);
        mProgressBar = findViewById(R.id.lib_update_progress);
        mProgressTxt = findViewById(R.id.lib_update_progress_text);
        viewSetup();
    }

    private void viewSetup() {
        // If the dialog is disabled, the activity closes before any view is filled.
        if (!AppContextHolder.getInstance().isDialogEnabled()) {
            finish();
            return;
        }
        dialogUiSet();
        viewReset();
        if (!TextUtils.isEmpty(mUpdateResponse.imgUrl)) {
            ImageLoader.load(updateImg, mUpdateResponse.imgUrl);
        }
        // For updateType 2 the close button is hidden on Wi-Fi. Off Wi-Fi it is shown only when
        // closing without Wi-Fi is allowed. Other types keep the layout's own visibility.
        if (mUpdateResponse.updateType == 2) {
            if (UpdateUtil.isWifiConnected()) {
                closeBtn.setVisibility(View.GONE);
            } else {
                if (AppContextHolder.getInstance().isCloseableWithoutWifi()) {
                    closeBtn.setVisibility(View.VISIBLE);
                } else {
                    closeBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    private void dialogUiSet() {
        updateInfoTV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                // Caps the dialog at 70% of screen height by shrinking the scroll view to whole
                // text lines minus half a line. Example: a 2000 screen gives a cap of 1400. A 1600
                // dialog with an 800 scroll view leaves 600; with 48-pixel lines, 12 lines fit, so
                // height = 576 - 24 = 552.
                int maxStrHeight = UpdateUtil.getScreenHeight(UpdateActivity.this) * 7 / 10;
                int layoutMeasuredHeight = dialogLayout.getMeasuredHeight();
                if (layoutMeasuredHeight > maxStrHeight) {
                    int sVHeight = updateInfoSV.getHeight() - (layoutMeasuredHeight - maxStrHeight);
                    int mTvHeight = updateInfoTV.getLineHeight();
                    int setCount = sVHeight / mTvHeight;
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                            updateInfoSV.getLayoutParams();
                    layoutParams.height = setCount * mTvHeight - (mTvHeight / 2);
                    updateInfoSV.setLayoutParams(layoutParams);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // The listener is removed only once the dialog has been shrunk; until then
                        // it stays and checks again on each layout pass.
                        updateInfoTV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    private void viewReset() {
        // A saved URL shows only the install title and an install button. Otherwise the title is
        // the response title or the default text, plus " V" and the version name, e.g. "Update
        // V2.3.0".
        if (UpdateUtil.isSavedApkUrl(mUpdateResponse.apkUrl)) {
            updateTitleLayout.setVisibility(View.GONE);
            titleInstall.setVisibility(View.VISIBLE);
            updateInfoSV.setVisibility(View.GONE);
            updateInfoTV.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mProgressTxt.setVisibility(View.GONE);
            okBtn.setVisibility(View.VISIBLE);
            okBtn.setText(getString(R.string.LibInstallNow));
        } else {
            updateTitleLayout.setVisibility(View.VISIBLE);
            updateTitleTV.setText((TextUtils.isEmpty(mUpdateResponse.title)
                    ? getResources().getString(R.string.lib_update_find_new_version)
                    : mUpdateResponse.title) + " V" + mUpdateResponse.versionName);
            titleInstall.setVisibility(View.GONE);
            updateInfoSV.setVisibility(View.VISIBLE);
            updateInfoTV.setVisibility(View.VISIBLE);
            updateInfoTV.setText(createDescription());
            okBtn.setVisibility(mDownloading ? View.GONE : View.VISIBLE);
            okBtn.setText(getString(R.string.LibUpdateNow));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The view is re-evaluated on each start, so returning to the dialog reflects whether the
        // APK is now saved.
        viewReset();
    }

    public void onUpdate(View v) {
        // The action code is "2" when installing a saved APK and "1" when updating; onClose uses
        // "0".
        UpdateStats.trackDialogAction(mUpdateResponse, UpdateUtil.isSavedApkUrl(mUpdateResponse.apkUrl) ?
                "2" : "1");
        if (AppContextHolder.getInstance().getUpdateDialogListener() != null) {
            AppContextHolder.getInstance().getUpdateDialogListener().onUpdate();
        }
        if (mUpdateResponse.updateType == 2) {
            if (UpdateUtil.isSavedApkUrl(mUpdateResponse.apkUrl)) {
                UpdateUtil.installApp(UpdateUtil.getUpdateFile(false).getAbsolutePath());
            } else {
                // Passing this activity as listener routes download status back to the hooks
                // below.
                DownloadTaskBuilder.from(mUpdateResponse).listener(UpdateActivity.this).task(new
                        FileSaveTask()).build().start();
            }
        } else {
            // Other update types start the update outside the dialog and close it right away.
            UpdateUtil.startUpdate(mUpdateResponse, false);
            finish();
        }
    }

    private String createDescription() {
        StringBuffer strBuffer = new StringBuffer();
        // A null description is appended as the text "null".
        String append = strBuffer.append(mUpdateResponse.description).toString();
        return append;
    }

    public void onClose(View view) {
        UpdateStats.trackDialogAction(mUpdateResponse, "0");
        if (AppContextHolder.getInstance().getUpdateDialogListener() != null) {
            AppContextHolder.getInstance().getUpdateDialogListener().onClose();
        }
        wifiDownload();
        finish();
    }

    public void wifiDownload() {
        // All three conditions must hold: the APK is not already saved, Wi-Fi is connected and
        // auto-download is enabled. It then calls startUpdate with true, where onUpdate passes
        // false.
        if (!UpdateUtil.isSavedApkUrl(mUpdateResponse.apkUrl) && UpdateUtil.isWifiConnected()
                && AppContextHolder.getInstance().isWifiAutoDownload()) {
            UpdateUtil.startUpdate(mUpdateResponse, true);
        }
    }

    /**
     * Returning true consumes the back key as well, so back does not dismiss the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 弹框状态下拦截所有按键事件
        return true;
    }

    @Override
    public void onStartUp() {
        super.onStartUp();
        // View changes are posted through TaskExecutor.runOnUiThread because Android views may
        // only be touched on the UI thread.
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpdateLogger.info("download start");
                mDownloading = true;
                okBtn.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressTxt.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onProgress() {
        super.onProgress();
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same percent formula as the base class, e.g. 512 of 2048 gives 25;
                // unlike the base, it also runs at zero progress.
                int progress = (int) (downloadInfo.progress * 100f / downloadInfo.total);
                mProgressBar.setProgress(progress);
                mProgressTxt.setText(progress + "%");
            }
        });
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpdateLogger.info("download success");
                mProgressTxt.setText("100%");
                mProgressBar.setProgress(100);
                // Success goes straight to installing the update file, with no further tap.
                UpdateUtil.installApp(UpdateUtil.getUpdateFile(false).getAbsolutePath());
            }
        });
    }

    @Override
    public void onError() {
        super.onError();
        UpdateLogger.error(String.format("下载失败:%1s", !TextUtils.isEmpty(downloadInfo.msg) ?
                downloadInfo.msg : "下载失败"));
        UpdateUtil.showToast("下载失败，请稍后重试");
        // An error shows a toast and closes the dialog instead of offering a retry.
        finish();
    }
}
