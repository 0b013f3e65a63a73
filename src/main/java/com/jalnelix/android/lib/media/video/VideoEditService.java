/*
 * Opens the video editing screens for one asset of a list and writes what they return back into
 * that asset. process and onPrepare both validate the index, store the callback, list and chosen
 * asset, push the CaptureConfig into the EditerProxy singleton, and start an activity that carries
 * the shared ResultReceiver. process picks the editing screen from the asset's edit state and
 * origin, while onPrepare opens the cover picker. A reply updates the stored asset in place and
 * reports the whole list, so a launch must come before its reply. onDestroy clears the callback
 * and resets the editor singletons.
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
import com.jalnelix.android.lib.media.base.flow.MediaFlow;
import com.jalnelix.android.lib.media.base.flow.MediaFlowCallback;
import com.jalnelix.android.lib.media.base.util.ActivityUtils;
import com.jalnelix.android.lib.media.ugckit.StoryBoard;
import com.jalnelix.android.lib.media.ugckit.video.bean.MediaGenerateResult;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.media.video.ui.cover.VideoSelectCoverActivity;
import com.jalnelix.android.lib.media.video.ui.edit.VideoEffectActivity;
import com.jalnelix.android.lib.media.video.ui.edit.VideoPreProcessActivity;
import framework.editor.EditerProxy;
import framework.editor.VideoEditor;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VideoEditService implements MediaFlow<CaptureConfig, VideoAssetImpl> {

    /**
     * The asset chosen by the last process or onPrepare call. It is the same object held in
     * assetList, so changes made to it show up in the reported list.
     */
    private VideoAssetImpl currentAsset;
    private List<VideoAssetImpl> assetList;
    /**
     * Cleared after any reply and by onDestroy, so each launch reports at most once.
     */
    private MediaFlowCallback<VideoAssetImpl> callback;

    /**
     * Shared by both launch paths and bound to the main looper, so replies from the edit screens
     * and the cover picker all run here on the main thread.
     */
    private ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Nothing is reported unless a launch has stored both the callback and the asset; the
            // callback is still cleared below either way.
            if (callback != null && currentAsset != null) {
                // 0 and -1 match Android's RESULT_CANCELED and RESULT_OK; -2 is reported as an
                // error with the bundle's result_message.
                if (resultCode == 0) {
                    callback.onCancel();
                } else if (resultCode == -2) {
                    String msg = resultData.getString("result_message");
                    callback.onError(resultCode, msg);
                } else if (resultCode == -1) {
                    MediaGenerateResult result = (MediaGenerateResult) resultData.getSerializable("result_data");
                    if (result != null) {
                        currentAsset.setEditState(1);
                        currentAsset.setPath(result.originalVideoFilePath);
                        currentAsset.setDuration(result.duration);
                        // Thumbnail time and cover time are overwritten only by a positive time,
                        // and the thumbnail path only by a non-empty one. A reply with time 0
                        // therefore keeps the earlier cover, while the local-cover flag is always
                        // overwritten.
                        if (result.thumbnailImageTime > 0) {
                            currentAsset.setThumbnailImageTime(result.thumbnailImageTime);
                            currentAsset.setCoverTime(result.thumbnailImageTime);
                        }
                        if (!TextUtils.isEmpty(result.thumbnailImagePath)) {
                            currentAsset.setThumbnailImagePath(result.thumbnailImagePath);
                        }
                        currentAsset.setLocalCover(result.isLocalCover);
                    }
                    // The edit context always comes from the returned asset, and its material ids
                    // replace the current ones only when that list is non-empty.
                    VideoAssetImpl asset = resultData.getParcelable("key_video_editer_assets");
                    if (asset != null) {
                        currentAsset.setEditContext(asset.getEditContext());
                        if (asset.getAssetInfo().getMaterialIds() != null && asset.getAssetInfo().getMaterialIds().size() > 0) {
                            currentAsset.getMaterialIds().clear();
                            for (Long materialId : asset.getAssetInfo().getMaterialIds()) {
                                currentAsset.addMaterialId(materialId);
                            }
                        }
                    }
                    // Reports the full list rather than only the edited asset; the edited asset is
                    // already updated in place within it.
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
    public void process(Context context, List<VideoAssetImpl> assets, int index, boolean isFromCapture,  CaptureConfig captureConfig, Map params, MediaFlowCallback<VideoAssetImpl> callback) {
        // An empty or null list, or an out-of-range index, returns before any field changes, so an
        // earlier callback stays stored. For example, index 3 with three assets is rejected.
        if (context == null || assets == null || assets.size() == 0) {
            return;
        }
        if (index < 0 || index >= assets.size()) {
            return;
        }
        this.callback = callback;
        currentAsset = assets.get(index);
        assetList = assets;

        Intent intent = null;
        // 更新一下最新配置
        EditerProxy editerProxy = EditerProxy.getInstance();
        editerProxy.setLicense(captureConfig.getTxKey(), captureConfig.getTxLicense());
        EditerProxy.getInstance().setRecordSetting(captureConfig.getRecordSetting());
        EditerProxy.getInstance().setEditSetting(captureConfig.getEditSetting());
        EditerProxy.getInstance().setMaxCutterVideoLength(captureConfig.getMaxCutterVideoLength());
        EditerProxy.getInstance().setMaxRecordVideoLength(captureConfig.getMaxRecordVideoLength());
        EditerProxy.getInstance().setMinRecordVideoLength(captureConfig.getMinRecordVideoLength());
        EditerProxy.getInstance().setMaxVideoBitrate(captureConfig.getMaxVideoBitrate());
        EditerProxy.getInstance().setMaxVideoFileSize(captureConfig.getMaxVideoFileSize());
        EditerProxy.getInstance().setMinCutterVideoLength(captureConfig.getMinCutterVideoLength());
        EditerProxy.getInstance().setSaveVideoToLocal(captureConfig.isSaveVideoToLocal());
        EditerProxy.getInstance().setWaterMarkProvider(captureConfig.getWaterMarkProvider());

        int captureFrom = currentAsset.getFrom();
        int editState = currentAsset.getEditState();
        intent = new Intent();
        intent.putExtra("business_scope", captureConfig.getScope());
        // The asset, its path and the receiver go on every edit intent, whichever screen is chosen
        // below.
        intent.putExtra("key_video_editer_assets", currentAsset);
        intent.putExtra("result_receiver", resultReceiver);
        intent.putExtra("key_video_editer_path", currentAsset.getPath());

        // params may carry a createSame JSON string whose type and id become extras; optString and
        // optLong give an empty string and 0 when a key is missing. If reading or parsing throws,
        // the exception is caught and both extras are left out.
        try {
            String createSame = (String) params.get("createSame");
            JSONObject jsonObject = new JSONObject(createSame);
            String mt = jsonObject.optString("type");
            long id = jsonObject.optLong("id");
            intent.putExtra("create_same_mt", mt);
            intent.putExtra("create_same_id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // An asset with edit state 1 always reopens the effect screen for re-editing, whatever its
        // origin. Otherwise origin 0, 1 or 3 picks the screen, and any other origin starts no
        // activity while the callback stays stored.
        if (editState == 1) {
            intent.setClass(context, VideoEffectActivity.class);
            intent.putExtra("edit_again", true);
            ActivityUtils.startActivity(context, intent);
        } else if (captureFrom == 0) {
            intent.setClass(context, VideoEffectActivity.class);
            ActivityUtils.startActivity(context, intent);
        } else if (captureFrom == 1) {
            intent.setClass(context, VideoPreProcessActivity.class);
            ActivityUtils.startActivity(context, intent);
        } else if (captureFrom == 3) {
            intent.setClass(context, VideoEffectActivity.class);
            intent.putExtra("edit_again", true);
            intent.putExtra("extra_from_template_bool", true);
            intent.putExtra("extra_template_cover_time", currentAsset.getCoverTime());
            intent.putExtra("extra_template_gif_cover_time", currentAsset.getGifCoverStartTime());
            ActivityUtils.startActivity(context, intent);
        }
    }

    @Override
    public void onPrepare(Context context, List<VideoAssetImpl> assets, int index, CaptureConfig captureConfig, MediaFlowCallback<VideoAssetImpl> callback) {
        if (context == null || assets == null || assets.size() == 0) {
            return;
        }
        if (index < 0 || index >= assets.size()) {
            return;
        }
        this.callback = callback;
        assetList = assets;
        currentAsset = assetList.get(index);

        // 更新一下最新配置
        EditerProxy editerProxy = EditerProxy.getInstance();
        editerProxy.setLicense(captureConfig.getTxKey(), captureConfig.getTxLicense());
        EditerProxy.getInstance().setRecordSetting(captureConfig.getRecordSetting());
        EditerProxy.getInstance().setEditSetting(captureConfig.getEditSetting());
        EditerProxy.getInstance().setMaxCutterVideoLength(captureConfig.getMaxCutterVideoLength());
        EditerProxy.getInstance().setMaxRecordVideoLength(captureConfig.getMaxRecordVideoLength());
        EditerProxy.getInstance().setMinRecordVideoLength(captureConfig.getMinRecordVideoLength());
        EditerProxy.getInstance().setMaxVideoBitrate(captureConfig.getMaxVideoBitrate());
        EditerProxy.getInstance().setMaxVideoFileSize(captureConfig.getMaxVideoFileSize());
        EditerProxy.getInstance().setMinCutterVideoLength(captureConfig.getMinCutterVideoLength());
        EditerProxy.getInstance().setSaveVideoToLocal(captureConfig.isSaveVideoToLocal());
        EditerProxy.getInstance().setWaterMarkProvider(captureConfig.getWaterMarkProvider());

        if (VideoEditor.getInstance().isReady()) {
            Intent intent;
            intent = new Intent(context, VideoSelectCoverActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("key_video_editer_path", currentAsset.getPath());
            intent.putExtra("key_video_editer_local_cover_path", currentAsset.getThumbnailImagePath());
            // The picker's reply is handled by the same receiver as an edit reply.
            intent.putExtra("result_receiver", resultReceiver);
            ActivityUtils.startActivity(context, intent);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the callback before releasing the shared editor state, so a reply that arrives
        // afterwards is ignored.
        callback = null;
        EditerProxy.getInstance().clear();
        VideoEditor.getInstance().release();
        StoryBoard.getInstance().reset();
    }

    @Override
    public String getServiceName() {
        // ServiceManager keys this service by this string, and VideoServiceRegistry unregisters it
        // by the same name.
        return "com.jalnelix.android.lib.media.video.VideoEditServiceImpl";
    }
}
