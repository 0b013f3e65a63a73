/*
 * Opens the video editing screen for one asset of a list and turns the screen's answer into
 * FlowCallback events. process and processWithConfig both store the callback, the list and the
 * chosen asset in fields, then copy the capture config into the shared EditSession singleton. They
 * then start an activity whose intent carries resultReceiver. The receiver updates the chosen
 * asset in place from the returned bundle and reports the whole list. Only one request per
 * instance can be pending, because a new call overwrites the fields of the previous one. shutdown
 * drops the callback and resets the editing singletons.
 */
package com.jalnelix.android.lib.media.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.flow.AssetListProcessor;
import com.jalnelix.android.lib.media.base.flow.FlowCallback;
import com.jalnelix.android.lib.media.base.util.ActivityLauncher;
import com.jalnelix.android.lib.media.ugckit.MediaStoryBoard;
import com.jalnelix.android.lib.media.ugckit.video.bean.MediaGenerateResult;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.media.video.ui.cover.VideoSelectCoverActivity;
import com.jalnelix.android.lib.media.video.ui.edit.VideoEffectActivity;
import com.jalnelix.android.lib.media.video.ui.edit.VideoPreProcessActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import melrelor.editor.EditSession;
import melrelor.editor.VideoEditor2;

/**
 * ================================================
 * 视频编辑处理Service
 * ================================================
 */

public class VideoEditServiceImpl implements AssetListProcessor<VideoCaptureConfig, VideoAssetImpl> {
    /**
     * The element of assetList picked by pos. The result handler writes edits into this same
     * object, so they show up in the list passed to onComplete.
     */
    private VideoAssetImpl asset;
    private FlowCallback<VideoAssetImpl> callback;
    private List<VideoAssetImpl> assetList;
    /**
     * Passed to the launched activities through the result_receiver extra. Because it is built
     * with a main-looper Handler, onReceiveResult runs on the main thread whichever thread sends
     * the result.
     */
    private ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Results that arrive with no pending request are ignored. The callback is cleared at
            // the end in every case, so at most one of onCancel, onError or onComplete is sent per
            // request. Result codes other than 0, -1 and -2 send nothing but still clear the
            // callback.
            if (callback != null && asset != null) {
                if (resultCode == 0) {
                    callback.onCancel();
                } else if (resultCode == -2) {//失败
                    callback.onError(resultCode, resultData.getString("result_message"));
                } else if (resultCode == -1) {//返回资源
                    MediaGenerateResult videoGenerateResult = (MediaGenerateResult) resultData.getSerializable("result_data");
                    if(videoGenerateResult!=null) {
                        asset.setEditState(1);
                        asset.setPath(videoGenerateResult.originalVideoFilePath);
                        asset.setDuration(videoGenerateResult.duration);

                        // A thumbnail time of 0 or less keeps the asset's previous thumbnail and
                        // cover time; for example, a result of 0 after an earlier 1500 leaves
                        // 1500. An empty thumbnail path likewise keeps the old path.
                        if (videoGenerateResult.thumbnailImageTime > 0) {
                            asset.setThumbnailImageTime(videoGenerateResult.thumbnailImageTime);
                            asset.setCoverTime(videoGenerateResult.thumbnailImageTime);
                        }
                        if (!TextUtils.isEmpty(videoGenerateResult.thumbnailImagePath)) {
                            asset.setThumbnailImagePath(videoGenerateResult.thumbnailImagePath);
                        }
                        asset.setLocalCover(videoGenerateResult.isLocalCover);
                    }

                    // The edited asset comes back as a separate parcelled object, so only its edit
                    // context and material ids are copied over. The material ids are replaced as a
                    // whole when the returned list has at least one entry; an empty or null list
                    // keeps the existing ids.
                    VideoAssetImpl  videoAsset = resultData.getParcelable("key_video_editer_assets");
                    if (videoAsset != null) {
                        asset.setEditContext(videoAsset.getEditContext());
                        if (videoAsset.getAssetInfo().getMaterialIds()!= null
                                && videoAsset.getAssetInfo().getMaterialIds().size() > 0) {
                            asset.getMaterialIds().clear();
                            for (Long materialId : videoAsset.getAssetInfo().getMaterialIds()){
                                asset.addMaterialId(materialId);
                            }
                        }
                    }
                    // Reports the whole list rather than just the edited asset, since that asset
                    // was updated inside it.
                    callback.onComplete(assetList);
                }
            }
            callback = null;
        }
    };

    @Override
    public WDMediaAssetType getAssetType() {
        return WDMediaAssetType.VIDEO;
    }

    @Override
    public void process(Context context,
                        List<VideoAssetImpl> assetList,
                        int pos,
                        boolean preload,
                        VideoCaptureConfig config,
                        Map params,
                        FlowCallback<VideoAssetImpl> assetCallback) {
        // Invalid input (null context, empty list, or pos outside 0 to size-1) returns without
        // touching the fields or calling the callback.
        if (context != null && assetList != null && assetList.size() > 0
                && pos >= 0 && pos < assetList.size()) {
            this.callback = assetCallback;
            asset = assetList.get(pos);
            this.assetList = assetList;

            // The session is a singleton, so these values must be set before the activity opens,
            // and they replace whatever an earlier request set.
            EditSession.getInstance().setCache(config.getTxKey(),config.getTxLicense());
            EditSession.getInstance().setExposure(config.getRecordMode());
            EditSession.getInstance().setOutputPath(config.getLicenseExtra());
            EditSession.getInstance().setBitrate(config.getMaxCutterVideoLength());
            EditSession.getInstance().setWidth(config.getMaxRecordVideoLength());
            EditSession.getInstance().setHeight(config.getMinRecordVideoLength());
            EditSession.getInstance().setRotation(config.getMaxVideoBitrate());
            EditSession.getInstance().setFps(config.getMaxVideoFileSize());
            EditSession.getInstance().setQuality(config.getMinCutterVideoLength());
            EditSession.getInstance().setMirrored(config.isSaveVideoToLocal());
            EditSession.getInstance().setFrameProvider(config.getWaterMarkProvider());

            int asset_from = asset.getFrom();
            int edit_state = asset.getEditState();

            Intent intent = new Intent();
            intent.putExtra("business_scope", config.getScope());
            intent.putExtra("key_video_editer_assets", asset);
            intent.putExtra("result_receiver", resultReceiver);
            intent.putExtra("key_video_editer_path", asset.getPath());
            // The same-template extras are optional. Any exception while reading or parsing the
            // createSame entry, including one from a null params map, is printed, and the launch
            // goes ahead without these extras.
            try {
                String createSameStr = (String) params.get("createSame");
                JSONObject jsonObject = new JSONObject(createSameStr);
                intent.putExtra("create_same_mt", jsonObject.optString("type"));
                intent.putExtra("create_same_id", jsonObject.optLong(""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An asset already edited once (edit state 1) always reopens the effect screen in
            // edit-again mode, whatever its source. Otherwise the source picks the screen: 0 opens
            // the effect screen, 1 the preprocessing screen, and 3 (template) the effect screen
            // with the template cover times. Any other source launches nothing, and the stored
            // callback waits with no result.
            if (edit_state == 1){
                // 再次编辑
                intent.setClass(context, VideoEffectActivity.class);
                intent.putExtra("edit_again", true);
                ActivityLauncher.launch(context, intent);
            } else if (asset_from == 0) {
                intent.setClass(context, VideoEffectActivity.class);
                ActivityLauncher.launch(context, intent);
            } else if (asset_from == 1) {
                intent.setClass(context, VideoPreProcessActivity.class);
                ActivityLauncher.launch(context, intent);
            } else if (asset_from == 3) {
                // 模板来的视频
                intent.setClass(context, VideoEffectActivity.class);
                intent.putExtra("edit_again", true);
                intent.putExtra("extra_from_template_bool", true);
                intent.putExtra("extra_template_cover_time", asset.getCoverTime());
                intent.putExtra("extra_template_gif_cover_time", asset.getGifCoverStartTime());

                ActivityLauncher.launch(context, intent);
            }

        }
    }

    /**
     * Opens the cover picker for the chosen asset and reuses resultReceiver, so the picker's
     * answer updates the asset and reports the list just as an edit does. If the editor engine is
     * not ready, nothing is launched and the stored callback is never called.
     */
    @Override
    public void processWithConfig(Context context,
                                  List<VideoAssetImpl> assetList,
                                  int pos,
                                  VideoCaptureConfig config,
                                  FlowCallback<VideoAssetImpl> assetCallback) {
        if (context != null && assetList != null && assetList.size() > 0 && pos >= 0 && pos < assetList.size()) {
            this.callback = assetCallback;
            this.assetList = assetList;
            asset = assetList.get(pos);

            EditSession.getInstance().setCache(config.getTxKey(),config.getTxLicense());
            EditSession.getInstance().setExposure(config.getRecordMode());
            EditSession.getInstance().setOutputPath(config.getLicenseExtra());
            EditSession.getInstance().setBitrate(config.getMaxCutterVideoLength());
            EditSession.getInstance().setWidth(config.getMaxRecordVideoLength());
            EditSession.getInstance().setHeight(config.getMinRecordVideoLength());
            EditSession.getInstance().setRotation(config.getMaxVideoBitrate());
            EditSession.getInstance().setFps(config.getMaxVideoFileSize());
            EditSession.getInstance().setQuality(config.getMinCutterVideoLength());
            EditSession.getInstance().setMirrored(config.isSaveVideoToLocal());
            EditSession.getInstance().setFrameProvider(config.getWaterMarkProvider());

            if (VideoEditor2.getInstance().isReady()){
                // 选择封面
                Intent intent = new Intent(context, VideoSelectCoverActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("key_video_editer_path", asset.getPath());
                intent.putExtra("key_video_editer_local_cover_path", asset.getThumbnailImagePath());

                intent.putExtra("result_receiver",resultReceiver);
                ActivityLauncher.launch(context,intent);
            }
        }
    }

    /**
     * Only the callback is cleared; the asset and list fields keep their values until the next
     * request replaces them.
     */
    @Override
    public void shutdown() {
        callback = null;
        EditSession.getInstance().reset();
        VideoEditor2.getInstance().release();
        MediaStoryBoard.getInstance().reset();
    }

    /**
     * VideoServiceRegistrar passes this string to ServiceRegistry.unregister to remove this
     * service.
     */
    @Override
    public String getServiceName() {
        return "com.jalnelix.android.lib.media.video.VideoEditServiceImpl";
    }
}
