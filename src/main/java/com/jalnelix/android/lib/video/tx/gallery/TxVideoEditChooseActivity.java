/*
 * Hosts the video choose list: onCreate logs a session-start event with the current config, builds
 * the back button and the optional extra-action button, attaches a TxVideoChooseFragment, starts a
 * background looper thread, and then either posts the fragment's list load to that thread or asks
 * for storage permission. A later permission grant posts the same load. The handler and its thread
 * are shared by both load paths and by onDestroy, which clears them. Request code 1000 links the
 * extra-action button to onActivityResult, and finish and the start overrides report to
 * ActivityStore.
 */
package com.jalnelix.android.lib.video.tx.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.video.base.VideoCoreBuilder;
import com.jalnelix.android.lib.video.base.util.EventTracker;
import com.jalnelix.android.lib.video.tx.R;
import com.jalnelix.android.lib.video.tx.app.TxVideoConfig;
import com.jalnelix.android.lib.video.tx.app.VideoLifeCycleActivity;
import com.vidan.android.navtomain.ActivityStore;

import framework.upload.VideoSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * 腾讯视频编辑选择页面
 */
public class TxVideoEditChooseActivity extends VideoLifeCycleActivity implements View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Created and attached in initViews; the posted load tasks call it from the worker thread.
     */
    private TxVideoChooseFragment chooseFragment;
    /**
     * Bound to handlerThread's looper, so every posted runnable runs off the main thread; null
     * before startLoadList and after onDestroy.
     */
    private Handler handler;
    private View backView;
    private TextView otherVideoText;

    private HandlerThread handlerThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        reportAppear();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_choose);
        // Order matters: reportDisappear below uses chooseFragment from initViews and handler from
        // startLoadList, and it would hit a null handler if it ran before them.
        initViews();
        startLoadList();
        reportDisappear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending load tasks are removed before the looper quits, and the finally block clears
        // both fields even if cleanup throws.
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (handlerThread != null) {
                handlerThread.quit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            handler = null;
            handlerThread = null;
        }
    }

    /**
     * 上报埋点
     */
    private void reportAppear() {
        //打点日志
        com.jalnelix.android.lib.video.base.util.EventTracker.resetValue("videoSessionId");
        // The videoSessionId value is reset and a session started first, so the videoWorkStart
        // event below is logged inside the new session.
        com.jalnelix.android.lib.video.base.util.EventTracker.startSession();
        //打点日志
        Map<String, Object> params = new HashMap<>();
        params.put("minRecordTime", TxVideoConfig.getInstance().getCoreBuilder().getMinVideoLength());
        params.put("maxRecordTime", TxVideoConfig.getInstance().getCoreBuilder().getMaxVideoLength());
        params.put("minClipTime", TxVideoConfig.getInstance().getCoreBuilder().getMinVideoLength());
        params.put("maxClipTime", TxVideoConfig.getInstance().getCoreBuilder().getMaxUploadVideoLength());
        // Divides the millisecond constant by 1000 to get seconds, e.g. 3000 gives 3.
        params.put("minSelectLimit", VideoCoreBuilder.shortTimeoutMs / 1000);
        params.put("maxSelectLimit", TxVideoConfig.getInstance().getCoreBuilder().getAdjustedUploadLength());
        params.put("gifFps", TxVideoConfig.getInstance().getCoreBuilder().getGifBuilder().getGifFps());
        params.put("gifDuration", TxVideoConfig.getInstance().getCoreBuilder().getGifBuilder().getGifDuration());
        params.put("gifWidth", TxVideoConfig.getInstance().getCoreBuilder().getGifBuilder().getGifWidth());
        params.put("videoRatio", convertCode(0));
        params.put("recordSpeed", 2);
        params.put("videoResolution", -1);

        VideoSettings videoSettings = VideoSettings.getInstance();
        params.put("savePhoto", videoSettings.shouldSavePhoto());
        params.put("shouldUpload", videoSettings.shouldUpload());
        params.put("deleteAfterUpload", videoSettings.shouldDeleteAfterUpload());
        com.jalnelix.android.lib.video.base.util.EventTracker.trackEvent(getStatsName(), "videoWorkStart", params);
    }

    private void reportDisappear() {
        // If permission is already granted, the load is posted to the worker thread at once with
        // actionType 0. If not, on API 23 and above both storage permissions are requested with
        // code 1 and the answer arrives in onRequestPermissionsResult. Below API 23 nothing is
        // requested or loaded.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("result", "0");
                    params.put("actionType", "0");
                    com.jalnelix.android.lib.video.base.util.EventTracker.trackEvent(getStatsName(), "listRequestVideoListPermission", params);
                    chooseFragment.loadVideoList();
                }
            });
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Decides on the first grant result alone, which is READ_EXTERNAL_STORAGE in the order of
        // the request; a denial or an empty result posts nothing, so the list stays unloaded. A
        // grant logs actionType 1, which tells it apart from the already-granted path.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("result", "0");
                    params.put("actionType", "1");
                    com.jalnelix.android.lib.video.base.util.EventTracker.trackEvent(getStatsName(), "listRequestVideoListPermission", params);
                    chooseFragment.loadVideoList();
                }
            });
        }
    }

    private void startLoadList() {
        handlerThread = ShadowHandlerThread.newHandlerThread("LoadList", "\u200bcom.jalnelix.android.lib.video.tx.gallery.TxVideoEditChooseActivity");
        // The thread is started before getLooper is called, because getLooper waits for the looper
        // of a started thread; the handler built next queues work onto that looper.
        ShadowThread.setThreadName(handlerThread, "\u200bcom.jalnelix.android.lib.video.tx.gallery.TxVideoEditChooseActivity").start();
        handler = new Handler(handlerThread.getLooper());
        HashMap<String, String> hashMap = new HashMap<>(1);
        // Logs the config's toString once per page creation, under video_choose and video_list.
        hashMap.put("coreBuilder", TxVideoConfig.getInstance().getCoreBuilder().toString());
        com.jalnelix.android.lib.video.base.util.EventTracker.trackEvent("video_choose", "video_list", hashMap);
    }

    private void initViews() {
        backView = findViewById(R.id.back);
        backView.setOnClickListener(this);
        otherVideoText = findViewById(R.id.other_video);
        otherVideoText.setOnClickListener(this);
        // The extra button is shown with the configured text only when an extra config exists and
        // is gone otherwise, so its click path in onClick is reachable only while that config is
        // present.
        if (TxVideoConfig.getInstance().getCoreBuilder().getExtraConfig() != null) {
            otherVideoText.setText(TxVideoConfig.getInstance().getCoreBuilder().getExtraConfig().getText());
            otherVideoText.setVisibility(View.VISIBLE);
        } else {
            otherVideoText.setVisibility(View.GONE);
        }
        chooseFragment = new TxVideoChooseFragment();
        // Added at once: the list loader posted below hands its result to the attached fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_layout, chooseFragment).commitNow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the extra action, which onClick starts with code 1000,
        // passes its data on to this page's caller and closes the page; any other result leaves
        // the list open.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the page type to back after the default back handling, as the back button does in
        // onClick.
        setPageType("back");
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back) {
            setPageType("back");
            finish();
        } else if (viewId == R.id.other_video) {
            // 1000 is the request code that onActivityResult waits for.
            TxVideoConfig.getInstance().getCoreBuilder().getExtraConfig().getActionCallBack().onAction(this, 1000);
        }

    }

    @Override
    public String getPageName() {
        return "list";
    }

    @Override
    public void finish() {
        super.finish();
        // Reports to ActivityStore after every finish request, whether it comes from the back
        // button or from the result path.
        ActivityStore.detectAppTask(this);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Records before calling super here, because super's return value is handed straight back;
        // the other start overrides record after super.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
