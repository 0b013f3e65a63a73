/*
 * Shows template materials as a full-screen, vertically paged preview list and turns the snapped
 * material into a rendered video. Materials from MaterialBoxManager fill a PreviewPlayerAdapter.
 * Tapping create checks storage permission, downloads and preloads the snapped material if needed,
 * then opens the picker with a MyResultReceiver. The receiver pads the picked paths up to the
 * template's maximum, wraps them as slots and passes them to CoverExporter, whose callbacks
 * broadcast progress and finally a template_picker_action result. selectedMaterial is set on each
 * tap and read by every later callback; each tracker timestamp is paired with a later duration
 * report.
 */
package com.jalnelix.android.lib.media.template.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.compat.permission.OnFloatTipPermissionCallback;
import com.fenvolin.compat.permission.WDPermissionCompat;
import com.jalnelix.android.lib.media.base.MediaRouter;
import com.jalnelix.android.lib.media.base.ui.CreateBaseActivity;
import com.jalnelix.android.lib.media.base.ui.widget.OnSingleClickListener;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.choose.ui.widget.ProgressDialog2;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.TemplateEffect;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterialList;
import com.jalnelix.android.lib.media.template.R;
import com.jalnelix.android.lib.media.template.bean.ImageSlotAsset;
import com.jalnelix.android.lib.media.template.bean.TemplateOutAsset;
import com.jalnelix.android.lib.media.template.bean.TemplateSlot;
import com.jalnelix.android.lib.media.template.bean.VideoSlotAsset;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.editor.VideoEditor2;
import melrelor.export2.CoverExporter;
import melrelor.adapter3.PreviewPlayerAdapter;
import melrelor.template.TemplateTracker;
import melrelor.mediapick.ToastUtil2;
import melrelor.preload.MaterialPreloader;

/**
 * 启动图片，视频选择界面，生成影集
 */
public class TemplateItemPreviewActivity extends CreateBaseActivity {
    private static final String logTag = "ItemPreviewActivity";
    /**
     * Intent extra with the adapter position to scroll to once materials arrive; defaults to 0
     * when absent.
     */
    public static final String PREVIEW_INDEX = "start_index";
    /**
     * Intent extra with the cover image URL, shown while the list is still empty and hidden only
     * after a successful load with data.
     */
    public static final String PREVIEW_COVER = "cover_url";

    private static final int unusedCount = 3;
    /**
     * Key in this activity's own preferences that records whether the swipe hint has already been
     * shown.
     */
    private static final String upDownTipsShownKey = "template_preview_up_down_tips_showed";
    /**
     * Time in milliseconds the first-time swipe hint stays visible before it is hidden
     * automatically.
     */
    private static final long tipsDelayMillis = 3000;


    //views
    private RecyclerView previewList;
    private ProgressBar loadingBar;
    private WdImageView coverView;
    private ImageView upDownTipsView;

    private ProgressDialog2 downloadDialog;

    //logic
    private PreviewPlayerAdapter materialAdapter;
    /**
     * Previous scroll state, compared with the new state so the top-of-list toast fires only when
     * a drag ends directly in idle.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    private PagerSnapHelper snapHelper;
    private LinearLayoutManager layoutManager;
    /**
     * Created lazily by startGeneration and reused for later exports; cancelled after every
     * successful or failed export and again in onDestroy.
     */
    private CoverExporter generator;

    private BroadcastReceiver finishReceiver;

    /**
     * Material that was snapped when create was tapped. Download, picker, export and tracking
     * callbacks all read it, so it must be set before any of them runs.
     */
    private TemplateMaterial selectedMaterial;

    /**
     * Millisecond timestamps: resumeTime feeds onStop's duration, selectTime the picker done and
     * cancel reports, makingStartTime the export success and failure reports.
     */
    private long resumeTime;
    private long selectTime;
    private long makingStartTime;

    @Override
    protected boolean isConfigBlackStatusBar() {
        return true;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogger.logWithTag("TAG++", "Preview onCreate");
        setContentView(R.layout.template_activity_preview_player);
        // initViews must run before loadMaterials, because the load callback uses coverView,
        // loadingBar, materialAdapter and layoutManager, which initViews assigns.
        initViews();
        loadMaterials();
        registerFinishReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLogger.logWithTag("TAG++", "Preview onResume");
        TemplateTracker.trackPageEvent("pageAppear", "template_video_list");
        resumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Map<String, Object> args = new HashMap<>();
        // Visible time of this page, measured from the latest onResume.
        args.put("duration", System.currentTimeMillis() - resumeTime);
        TemplateTracker.trackPageEventWithArgs("pageDisappear", "template_video_list", args);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops listening for the close broadcast, releases the adapter's players and cancels any
        // export that is still running.
        unregisterFinishReceiver();
        releaseAdapter();
        if (generator != null) {
            generator.cancel();
        }
    }

    private void registerFinishReceiver() {
        // Any local broadcast with this action closes the preview, whatever screen sends it.
        IntentFilter filter = new IntentFilter("com.jalnelix.com.android.finishTemplateCapturePages");
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                TemplateItemPreviewActivity.this.finish();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
    }

    private void unregisterFinishReceiver() {
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
    }

    private void releaseAdapter() {
        if (materialAdapter != null) {
            materialAdapter.releaseAll();
        }
    }

    private void initViews() {
        previewList = findViewById(R.id.template_preview_list);
        loadingBar = findViewById(R.id.template_video_loading);
        coverView = findViewById(R.id.template_preview_cover);
        findViewById(R.id.template_preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A vertical LinearLayoutManager with a PagerSnapHelper shows one material per page.
        // findSnapView later tells onCreateClick which material was chosen.
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        previewList.setLayoutManager(layoutManager);
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(previewList);
        materialAdapter = new PreviewPlayerAdapter();
        previewList.setAdapter(materialAdapter);

        previewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 1 is RecyclerView.SCROLL_STATE_DRAGGING, so the toast is considered only
                // when idle directly follows a drag, not when it follows settling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollState == 1) {
                    //刚好停在在最顶的Item,提示用户到头了
                    if (!previewList.canScrollVertically(-1)) {
                        ToastUtil2.showToast(getApplicationContext(), "已经是第一个影集啦", Toast.LENGTH_SHORT);
                    }
                }

                // Any scroll state change dismisses the swipe hint, so a user who scrolls before
                // the delay ends hides it early.
                hideUpDownTips();
                scrollState = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        findViewById(R.id.template_start_create_video_btn).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A false result only shows a toast, because checkStoragePermission may just have
                // started a request that the user must answer first.
                if (checkStoragePermission()) {
                    onCreateClick();
                } else {
                    Toast.makeText(getApplicationContext(), "需要外部储存权限下载资源", Toast.LENGTH_SHORT).show();
                }
            }
        });

        upDownTipsView = findViewById(R.id.template_preview_up_down_tips);
        // getPreferences is private to this activity, so the hint is shown at most once per
        // install for this screen.
        SharedPreferences sp = getPreferences(Activity.MODE_PRIVATE);
        boolean hasShown = sp.getBoolean(upDownTipsShownKey, false);
        if (!hasShown) {
            upDownTipsView.setVisibility(View.VISIBLE);
            // The flag is saved as soon as the hint appears, not when it hides, so leaving within
            // the three seconds still counts as shown.
            sp.edit().putBoolean(upDownTipsShownKey, true).apply();
            upDownTipsView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideUpDownTips();
                }
            }, tipsDelayMillis);
        } else {
            hideUpDownTips();
        }
    }

    private boolean checkStoragePermission() {

        String[] permissionList = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        List<String> unauthorizedList = new ArrayList<>();
        for (String permission : permissionList) {
            // Gathers every listed permission not yet granted; an empty list means storage access
            // is already available.
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                unauthorizedList.add(permission);
            }
        }
        if (unauthorizedList.size() == 0) {
            return true;
        }
        // Below API 23 no runtime request is made, and the method simply returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //没有权限的授权列表
            String[] permissions = new String[unauthorizedList.size()];
            for (int i = 0; i < unauthorizedList.size(); i++) {
                permissions[i] = unauthorizedList.get(i);
            }

            // Both callbacks are empty, so granting does not resume the flow; the user must tap
            // create again, and the next check then returns true.
            WDPermissionCompat.requestFloatTipPermissions(this,
                    getString(R.string.request_file_storage_tip),
                    new OnFloatTipPermissionCallback() {

                        @Override
                        public void onGranted(boolean all, List<String> permissions) {

                        }

                        @Override
                        public void onDenied(List<String> permissions) {

                        }
                    }, permissions);
        }

        return false;
    }

    private void loadMaterials() {
        // Final because the async success callback captures it.
        final int startIndex = getIntent().getIntExtra(PREVIEW_INDEX, 0);
        WdFetcherBuilder builder = WdFetcherBuilder.newBuilderWithString(getIntent().getStringExtra(PREVIEW_COVER));
        coverView.load(builder);
        MaterialBoxManager.getInstance().getMaterialByBusiness("0",
                "12",
                "1", new MaterialResourceCallback<TemplateMaterialList>() {
                    @Override
                    public void onSuccess(final TemplateMaterialList templateMaterialList) {
                        // The callback can arrive after the screen is gone, so views are not
                        // touched once the activity is destroyed.
                        if (isDestroyed()) return;
                        if (templateMaterialList != null && templateMaterialList.data != null) {
                            materialAdapter.setMaterials(templateMaterialList.data);
                            // Scrolling happens only after setMaterials, so startIndex refers to
                            // the freshly loaded list.
                            materialAdapter.scrollTo(layoutManager, startIndex);
                            coverView.setVisibility(View.GONE);
                        }
                        loadingBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if (isDestroyed()) return;
                        loadingBar.setVisibility(View.GONE);
                    }
                });
    }

    private void openTemplatePicker() {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        // The picker gets the template's slot bounds so it can enforce how many items the user may
        // pick.
        intent.putExtra("minCount", selectedMaterial.getMinCount());
        intent.putExtra("maxCount", selectedMaterial.getMaxCount());
        String mimetype = "image";

        // selectType 1 maps to video and 2 to mix; any other value keeps the image default.
        switch (selectedMaterial.getSelectType()) {
            case 1:
                mimetype = "video";
                break;
            case 2:
                mimetype = "mix";
                break;
        }

        intent.putExtra("mimeType", mimetype);
        // A null handler means onReceiveResult runs on whatever thread delivers the result, not
        // necessarily the main thread.
        intent.putExtra("template_picker_ResultReceiver", new MyResultReceiver(null));
        MediaRouter.launch(TemplateItemPreviewActivity.this,"/template_picker",null,intent);
        // Records selectTime, so the later done or cancel report measures the time spent in the
        // picker.
        reportPhotoSelect(selectedMaterial);
    }

    private void reportPhotoSelect(TemplateMaterial material) {
        Map<String, Object> args = new HashMap<>();
        args.put("model", TemplateTracker.materialToJson(material));
        TemplateTracker.trackPageEventWithArgs("photoSelect", "template_video_list", args);
        selectTime = System.currentTimeMillis();
    }

    private void onCreateClick() {
        // findSnapView returns the item view the PagerSnapHelper is aligned to, or null, for
        // example before any item is laid out.
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView == null) {
            Log.i(logTag, " snap view is null ");
            return;
        }
        // The snapped view's tag must hold its TemplateMaterial. Any other tag, or none, leaves
        // the tap without effect and keeps the previous selectedMaterial.
        Object object = snapView.getTag();
        if (object == null || !(object instanceof TemplateMaterial)) {
            return;
        }
        selectedMaterial = (TemplateMaterial) object;

        // A material with an asset URL but no download path is fetched first. The picker opens
        // from downloadCallback after preloading, not from this call.
        if (selectedMaterial != null && selectedMaterial.getAssetUrl() != null && selectedMaterial.getDownloadPath() == null) {
            // Progress -1 is passed because nothing reports progress before the download
            // completes.
            showDownloadDialog(-1);
            MaterialBoxManager.getInstance().downLoadMaterialResource(selectedMaterial, downloadCallback);
            return;
        }

        // The picker is opened only for a material with at least one clip or track. Otherwise the
        // tap does nothing.
        if (isMaterialReady()) {
            openTemplatePicker();
        }
    }

    private boolean isMaterialReady() {
        // Ready means clips or tracks exist and are non-empty; a null or empty list on both sides
        // counts as not ready.
        return selectedMaterial != null && ((selectedMaterial.getClips() != null && selectedMaterial.getClips().size() > 0)
                || (selectedMaterial.getTracks() != null && selectedMaterial.getTracks().size() > 0));
    }

    private void startGeneration(ArrayList<TemplateSlot> assetList) {
        ArrayList<String> paths = new ArrayList<>();
        for (TemplateSlot slot : assetList) {
            // Only paths reach the exporter; the image or video type stored in each slot is not
            // passed on here.
            paths.add(slot.path());
        }
        if (generator == null) {
            generator = new CoverExporter();
        }
        // prepare must precede startExport so the exporter has the paths and material before it
        // runs.
        generator.prepare(paths, selectedMaterial);
        generator.startExport(generatorCallback);
        // Counts the padded slot list, while reportSelectDone counted only the picked items.
        reportMakingStart(assetList.size());
    }

    private void reportMakingStart(int assetCount) {
        Map<String, Object> args = new HashMap<>();
        args.put("count", assetCount);
        args.put("model", TemplateTracker.materialToJson(selectedMaterial));
        TemplateTracker.trackPageEventWithArgs("templateMaking", "template_video_list", args);
        makingStartTime = System.currentTimeMillis();
    }

    private void reportMakingSuccess() {
        Map<String, Object> args = new HashMap<>();
        args.put("duration", System.currentTimeMillis() - makingStartTime);
        args.put("model", TemplateTracker.materialToJson(selectedMaterial));
        TemplateTracker.trackPageEventWithArgs("templateMaking_success", "template_video_list", args);
    }

    private void reportMakingFailure(int errCode, String errMsg) {
        Map<String, Object> args = new HashMap<>();
        args.put("duration", System.currentTimeMillis() - makingStartTime);
        args.put("errCode", errCode);
        args.put("errMsg", errMsg);
        args.put("model", TemplateTracker.materialToJson(selectedMaterial));
        TemplateTracker.trackPageEventWithArgs("templateMaking_failure", "template_video_list", args);
    }

    private void sendTemplateResult(VideoAssetImpl videoAsset) {
        Intent intent = new Intent();
        TemplateOutAsset templateOutAsset = new TemplateOutAsset();
        templateOutAsset.setThumbnailImage(videoAsset.getThumbnailImage());
        templateOutAsset.setOutputPath(videoAsset.getOutputPath());
        // The result bundles the output video, its thumbnail and the template id for the broadcast
        // receiver.
        templateOutAsset.setVideoTemplateId(selectedMaterial.getEffectId());

        //suggested cover times, kept below the template duration
        long coverTime = 0;
        long gifCoverTime = 0;
        try {
            // A non-positive coverTime falls back to the first effect's end time and is clamped
            // below the duration. Example: coverTime 0, first effect ends at 16000, duration
            // 15000, giving 14000.
            coverTime = selectedMaterial.getCoverTime() <= 0 ?
                    ((TemplateEffect) selectedMaterial.getEffects().get(0)).getEndTime() : selectedMaterial.getCoverTime();
            if (coverTime >= selectedMaterial.getDuration()) {
                coverTime = selectedMaterial.getDuration() - 1000;
            }

            // Same rule with the first effect's start time. Example: gifCoverTime 5000 with
            // duration 15000 stays 5000.
            gifCoverTime = selectedMaterial.getGifCoverTime() <= 0 ?
                    ((TemplateEffect) selectedMaterial.getEffects().get(0)).getStartTime() : selectedMaterial.getGifCoverTime();
            if (gifCoverTime >= selectedMaterial.getDuration()) {
                gifCoverTime = selectedMaterial.getDuration() - 1000;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        templateOutAsset.setSuggestCoverTime(coverTime);
        templateOutAsset.setSuggestGifCoverTime(gifCoverTime);


        // RESULT_OK plus template_data signals success; onMakingFailed sends -100 on the same
        // action instead.
        intent.putExtra("resultCode", Activity.RESULT_OK);
        intent.putExtra("template_data", templateOutAsset);
        sendResultBroadcast(intent);
    }


    private void reportSelectDone(int assetCount) {
        Map<String, Object> args = new HashMap<>();
        args.put("duration", System.currentTimeMillis() - selectTime);
        args.put("count", assetCount);
        args.put("model", TemplateTracker.materialToJson(selectedMaterial));
        TemplateTracker.trackPageEventWithArgs("photoSelect_done", "template_video_list", args);
    }

    private void reportSelectCancel() {
        Map<String, Object> args = new HashMap<>();
        args.put("duration", System.currentTimeMillis() - selectTime);
        args.put("model", TemplateTracker.materialToJson(selectedMaterial));
        TemplateTracker.trackPageEventWithArgs("photoSelect_cancel", "template_video_list", args);
    }

    @Override
    public void finish() {
        // ActivityStore is notified before the activity actually finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Here and in startActivityForResult the start is recorded after super;
        // startActivityIfNeeded records it before calling super.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    private void onMakingFailed() {
        Intent intent = new Intent();
        // -100 marks a failed template composition for listeners of template_picker_action.
        intent.putExtra("resultCode", -100);//模板合成失败
        sendResultBroadcast(intent);
        ToastUtil2.showToast(this, "影集合成失败，请稍后重试", Toast.LENGTH_SHORT);
    }

    private void sendResultBroadcast(Intent intent) {
        intent.setAction("template_picker_action");
        // sendBroadcastSync runs the matching receivers before returning, so listeners see the
        // result before the next step here runs.
        LocalBroadcastManager.getInstance(TemplateItemPreviewActivity.this).sendBroadcastSync(intent);
    }

    private MaterialResourceCallback<File> downloadCallback = new MaterialResourceCallback<File>() {

        @Override
        public void onSuccess(File file) {
            onDownloadSuccess(file);
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            // The URL is read from selectedMaterial, which still holds the material whose download
            // failed.
            String url = selectedMaterial.getAssetUrl();
            reportDownloadFailure(url);
            dismissDownloadDialog();
        }

        public void onDownloadSuccess(File object) {
            // The downloaded file itself is not used. Preloading works on selectedMaterial, and
            // the dialog stays up until preloading completes.
            MaterialPreloader preloader = new MaterialPreloader(selectedMaterial);
            preloader.preload(new MaterialPreloader.PreloadCallback() {
                @Override
                public void onComplete() {
                    dismissDownloadDialog();
                    // Readiness is checked again after preloading, since only a material with
                    // clips or tracks may open the picker.
                    if (isMaterialReady()) {
                        openTemplatePicker();
                    }
                }
            });
        }
    };

    private CoverExporter.ExportListener generatorCallback = new CoverExporter.ExportListener() {

        @Override
        public void onFinish() {
            // onFinish resets the shared progress display to 0.
            Log.i(logTag, " template generate onStart");
            showGeneratorProgress(0);
        }

        @Override
        public void onProgress(float progress) {
            // The float is truncated, so 42.7 is shown as 42.
            showGeneratorProgress((int) progress);
            Log.i(logTag, " template generate onProgress percent: " + progress);
        }

        @Override
        public void onSuccess(VideoAssetImpl videoAsset) {
            Log.i(logTag, " template generate onSuccess ");
            hideGeneratorProgress();
            // Stores the template id in the edit context as well as in the result asset.
            videoAsset.getEditContext().getVideoInfo().setVideoTemplateId(selectedMaterial.getEffectId());
            sendTemplateResult(videoAsset);
            reportMakingSuccess();
            // The exporter is cancelled once its result is delivered; a later export reuses the
            // same instance through prepare.
            generator.cancel();
        }

        @Override
        public void onError(int code, String errorMsg) {
            Log.i(logTag, " template generate onError");
            // Both this toast and the one in onMakingFailed are shown on an export error.
            Toast.makeText(TemplateItemPreviewActivity.this, "影集生成失败", Toast.LENGTH_LONG).show();
            hideGeneratorProgress();
            onMakingFailed();
            reportMakingFailure(code, errorMsg);
            generator.cancel();
        }
    };

    /**
     * Receives the picker's selection and starts the template generation.
     */
    private class MyResultReceiver extends ResultReceiver {

        public MyResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Any code other than OK or CANCELED, or OK with no data, counts as a failed
            // composition.
            if (resultCode == Activity.RESULT_OK && resultData != null) {
                // The progress display opens before the exporter starts, so it covers slot
                // preparation too.
                showGeneratorProgress(0);
                ArrayList<String> paths = resultData.getStringArrayList("template_picker_data");//选择照片 返回path
                // Number of items actually picked; it goes to reportSelectDone, while padding
                // fills the rest.
                int validPathsSize = paths.size();
                ArrayList<String> pictureAssets = new ArrayList<>();
                pictureAssets.addAll(paths);

                boolean[] isImageList = resultData.getBooleanArray("template_picker_data_is_image");
                int maxCount = selectedMaterial.getMaxCount();
                // Copying to maxCount truncates a longer flag array or pads a shorter one with
                // false, so flag i stays aligned with path i.
                boolean[] correctedIsImageList = Arrays.copyOf(isImageList, maxCount);
                // Missing slots are filled by repeating the picked items in order. Example: picks
                // A and B with maxCount 5: i=0 and 1 copy A and B, i=2 takes 2%2=0, giving
                // A,B,A,B,A with matching flags.
                if (validPathsSize < maxCount) {
                    for (int i = 0; i < maxCount - validPathsSize; i++) {
                        int nextIndex = validPathsSize + i;
                        if (i >= validPathsSize) {
                            correctedIsImageList[nextIndex] = isImageList[i % validPathsSize];
                            pictureAssets.add(paths.get(i % validPathsSize));
                        } else {
                            correctedIsImageList[nextIndex] = isImageList[i];
                            pictureAssets.add(paths.get(i));
                        }
                    }
                }

                ArrayList<TemplateSlot> assetList = new ArrayList<>();
                for (int i = 0; i < pictureAssets.size(); i++) {
                    String path = pictureAssets.get(i);
                    // Paths beyond the corrected flag array, as when more items than maxCount were
                    // picked, default to image slots.
                    boolean isImage = i < correctedIsImageList.length ? correctedIsImageList[i] : true;
                    assetList.add(isImage ? new ImageSlotAsset(path) : new VideoSlotAsset(path));
                }

                // Selection is reported before generation starts, so the done event precedes
                // templateMaking.
                reportSelectDone(validPathsSize);
                startGeneration(assetList);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                reportSelectCancel();
            } else {
                onMakingFailed();
            }
        }
    }

    private void showGeneratorProgress(int progress) {

        // Progress travels as a synchronous local broadcast, so any screen that listens for it can
        // show it.
        Intent intent = new Intent("com.jalnelix.com.android.generator_progress");
        intent.putExtra("extra_generator_progress_show", true);
        intent.putExtra("extra_generator_progress", progress);
        LocalBroadcastManager.getInstance(TemplateItemPreviewActivity.this).sendBroadcastSync(intent);
        // The shared editor is marked loading while an export runs; hideGeneratorProgress clears
        // it.
        VideoEditor2.getInstance().setLoading(true);
    }

    private void showDownloadDialog(int progress) {
        // One dialog is reused while it exists; dismissDownloadDialog drops it, so the next
        // download creates a new one.
        if (downloadDialog == null) {
            downloadDialog = new ProgressDialog2(this);
        }
        if (!downloadDialog.isShowing()) {
            downloadDialog.show();
        }
        downloadDialog.setTipText("正在下载资源");
        downloadDialog.updateProgress(progress);
    }

    private void dismissDownloadDialog() {
        if (downloadDialog != null) {
            // Clearing the field after cancel ensures a later showDownloadDialog never reuses a
            // cancelled dialog.
            downloadDialog.cancel();
            downloadDialog = null;
        }
    }

    private void reportDownloadFailure(String url) {
        // A toast and a tracker event with the failed URL are issued for each download failure.
        Toast.makeText(getApplicationContext(),"资源下载失败",Toast.LENGTH_SHORT).show();
        Map<String, Object> args = new HashMap<>();
        args.put("url", url);
        args.put("model", TemplateTracker.materialToJson(selectedMaterial));
        TemplateTracker.trackPageEventWithArgs("download_template_failure", "template_video_list", args);
    }

    private void hideGeneratorProgress() {
        Intent intent = new Intent("com.jalnelix.com.android.generator_progress");
        intent.putExtra("extra_generator_progress_show", false);
        LocalBroadcastManager.getInstance(TemplateItemPreviewActivity.this).sendBroadcastSync(intent);
        VideoEditor2.getInstance().setLoading(false);
    }

    private void hideUpDownTips() {
        // The scroll listener is registered before upDownTipsView is looked up in initViews, so
        // the view can still be null here.
        if (upDownTipsView != null) {
            upDownTipsView.setVisibility(View.GONE);
        }
    }
}
