/*
 * Runs the one-film video flow. process copies the CaptureConfig into the shared EditerProxy
 * singleton and starts OneFilmVideoActivity, handing it a ResultReceiver. That receiver later
 * turns the activity's reply into a callback. The callback and the input assets are kept in fields
 * between these two steps, so process must run before a reply arrives. onDestroy clears the
 * callback and resets the editor, proxy and StoryBoard singletons.
 */
package com.jalnelix.android.lib.media.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.jalnelix.android.lib.media.base.BaseAsset;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.flow.MediaFlow;
import com.jalnelix.android.lib.media.base.flow.MediaFlowCallback;
import com.jalnelix.android.lib.media.base.util.ActivityUtils;
import com.jalnelix.android.lib.media.ugckit.StoryBoard;
import com.jalnelix.android.lib.media.ugckit.video.bean.MediaGenerateResult;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.media.video.ui.edit.OneFilmVideoActivity;
import framework.editor.EditerProxy;
import framework.editor.VideoEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OneFilmVideoService implements MediaFlow<CaptureConfig, BaseAsset> {

    /**
     * Input assets from the last process call; on success their thumbnails are attached to the
     * produced asset.
     */
    private List<BaseAsset>     assetList;
    /**
     * Set by process and cleared after the first reply or by onDestroy, so each callback receives
     * at most one result.
     */
    private MediaFlowCallback<BaseAsset> callback;
    /**
     * Built on the main looper, so onReceiveResult runs on the main thread whichever thread sends
     * the reply; the same instance goes into every launch intent.
     */
    private ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (callback != null) {
                // 0 and -1 match Android's RESULT_CANCELED and RESULT_OK, and -2 is reported as an
                // error with the bundle's result_message. Any other code reaches no callback
                // method but still clears the callback below.
                if (resultCode == 0) {
                    callback.onCancel();
                } else if (resultCode == -2) {
                    String msg = resultData.getString("result_message");
                    callback.onError(resultCode, msg);

                } else if (resultCode == -1) {
                    // Success always produces a new asset instead of updating one of the input
                    // assets.
                    VideoAssetImpl asset = new VideoAssetImpl();
                    asset.setFrom(4);
                    asset.captureFrom = 4;

                    MediaGenerateResult result = (MediaGenerateResult) resultData.getSerializable("result_data");
                    // Without a MediaGenerateResult the new asset keeps its default path,
                    // duration, thumbnail and edit state, but it is still reported.
                    if (result != null) {
                        asset.setEditState(1);
                        asset.setPath(result.originalVideoFilePath);
                        asset.setDuration(result.duration);
                        asset.setThumbnailImageTime(result.thumbnailImageTime);
                        asset.setThumbnailImagePath(result.thumbnailImagePath);
                        asset.setLocalCover(result.isLocalCover);
                    }
                    // Collects each input asset's thumbnail in input order; with three inputs the
                    // new asset gets a three-entry list.
                    if (assetList != null) {
                        ArrayList<String> assets = new ArrayList<>();
                        for (BaseAsset base : assetList) {
                            assets.add(base.getThumbnailImage());
                        }
                        asset.setAssets(assets);
                    }
                    VideoAssetImpl videoAsset = resultData.getParcelable("key_video_editer_assets");
                    if (videoAsset != null) {
                        asset.setEditContext(videoAsset.getEditContext());
                        // Material ids are replaced only when the returned list is non-empty; a
                        // null or empty list leaves the new asset's own ids as they are.
                        if (videoAsset.getAssetInfo().getMaterialIds() != null &&
                                videoAsset.getAssetInfo().getMaterialIds().size() > 0) {
                            asset.getMaterialIds().clear();
                            for (Long materialId : videoAsset.getAssetInfo().getMaterialIds()) {
                                asset.addMaterialId(materialId);
                            }
                        }
                    }

                    // A success is always reported as a single-element list.
                    List<BaseAsset> resultAssets = new ArrayList<>();
                    resultAssets.add(asset);
                    callback.onComplete(resultAssets);
                }
            }
            // Runs for every result code, even when no callback was set, so a later reply reaches
            // nobody until process is called again.
            callback = null;
        }
    };

    @Override
    public WDMediaAssetType getAssetType() {
        return WDMediaAssetType.ONE_FILM;
    }

    @Override
    public void process(Context context, List<BaseAsset> assets, int index, boolean isFromCapture, CaptureConfig captureConfig, Map params, MediaFlowCallback<BaseAsset> callback) {
        if (context == null) {
            return;
        }
        // Stored before launching so the receiver can reach them when the activity replies.
        this.callback = callback;
        assetList = assets;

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

        Intent intent = new Intent(context, OneFilmVideoActivity.class);
        // params must carry the selected paths under list and a Long under random. The Long is
        // unboxed and sent as the background-music extra.
        ArrayList<String> paths = (ArrayList<String>) params.get("list");
        intent.putStringArrayListExtra("OneFilmVideoActivity_assetlist", paths);
        intent.putExtra("OneFilmVideoActivity_bgm", (long) params.get("random"));
        intent.putExtra("business_scope", captureConfig.getScope());
        // The activity replies through this receiver, whose handler delivers the reply to
        // onReceiveResult above.
        intent.putExtra("result_receiver", resultReceiver);
        ActivityUtils.startActivity(context, intent);
    }

    @Override
    public void onDestroy() {
        // Clears the callback first so a late reply is ignored, then resets the shared editor
        // singletons that process configured.
        callback = null;
        EditerProxy.getInstance().clear();
        VideoEditor.getInstance().release();
        StoryBoard.getInstance().reset();
    }

    @Override
    public String getServiceName() {
        // ServiceManager keys this service by this string, which differs from the class name.
        return "com.jalnelix.android.lib.media.video.VideoOneFilmServiceImpl";
    }
}
