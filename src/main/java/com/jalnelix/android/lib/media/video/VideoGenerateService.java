/*
 * Drives export of an edited video through the shared editor. run stores the asset and callback,
 * registers this object as a generate listener on EditerProxy, pushes the CaptureConfig and starts
 * the VideoEditor generator. The listener methods write each start, progress and completion event
 * into the same asset object and forward it to the callback, and failures pass through unchanged.
 * onDestroy follows to remove the listener and clear the shared editor and StoryBoard state.
 */
package com.jalnelix.android.lib.media.video;

import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.flow.ProcessFlow;
import com.jalnelix.android.lib.media.base.flow.ProcessFlowCallback;
import com.jalnelix.android.lib.media.ugckit.StoryBoard;
import com.jalnelix.android.lib.media.ugckit.video.bean.MediaGenerateResult;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import framework.editor.EditerProxy;
import framework.editor.VideoEditor;

public class VideoGenerateService implements ProcessFlow<VideoAssetImpl, CaptureConfig, ProcessFlowCallback<VideoAssetImpl>>, EditerProxy.GenerateListener {

    private VideoAssetImpl currentAsset;
    /**
     * Null before run and after onDestroy; events arriving then still update the asset but reach
     * no callback.
     */
    private ProcessFlowCallback<VideoAssetImpl> callback;

    @Override
    public WDMediaAssetType getAssetType() {
        return WDMediaAssetType.VIDEO;
    }

    @Override
    public void run(VideoAssetImpl asset, CaptureConfig captureConfig, ProcessFlowCallback<VideoAssetImpl> callback) {
        if (asset == null) {
            return;
        }
        this.currentAsset = asset;
        this.callback = callback;
        EditerProxy editerProxy = EditerProxy.getInstance();
        // Registered before the generator starts, so events from the start onward reach this
        // object.
        editerProxy.addGenerateListener(this);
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

        VideoEditor.getInstance().startGenerator();
    }

    @Override
    public void onDestroy() {
        callback = null;
        EditerProxy.getInstance().clear();
        VideoEditor.getInstance().release();
        EditerProxy.getInstance().removeGenerateListener(this);
        // Only stickers and models are cleared here, not a full StoryBoard reset as in the edit
        // services.
        StoryBoard.getInstance().clearStickers();
        StoryBoard.getInstance().clearModels();
    }

    @Override
    public void onGenerateComplete(MediaGenerateResult result) {
        VideoAssetImpl asset = toVideoAsset(result);
        if (callback != null) {
            callback.onComplete(asset);
        }
    }

    @Override
    public void onGenerateProgress(MediaGenerateResult result, int progress) {
        // Each progress event rewrites the asset from the result, so the callback sees one object
        // whose fields follow the latest event.
        VideoAssetImpl asset = toVideoAsset(result);
        if (callback != null) {
            callback.onProgress(asset, progress);
        }
    }

    @Override
    public void onGenerateStart(MediaGenerateResult result) {
        VideoAssetImpl asset = toVideoAsset(result);
        if (callback != null) {
            callback.onStart(asset);
        }
    }

    @Override
    public void onGenerateFailed(int code, String msg) {
        if (callback != null) {
            callback.onError(code, msg);
        }
    }

    /**
     * Writes into the stored asset itself, not a copy, so every event and the caller's reference
     * share one object; a new asset is made only when run never stored one. The cover time is set
     * to the thumbnail time, the path to the original file and the output path to the generated
     * file.
     */
    private VideoAssetImpl toVideoAsset(MediaGenerateResult generateResult) {
        VideoAssetImpl asset = currentAsset;
        if (asset == null) {
            asset = new VideoAssetImpl();
        }
        asset.setEditState(1);
        asset.setThumbnailImagePath(generateResult.thumbnailImagePath);
        asset.setThumbnailImageTime(generateResult.thumbnailImageTime);
        asset.setCoverTime(generateResult.thumbnailImageTime);
        asset.setDuration(generateResult.duration);
        asset.setPath(generateResult.originalVideoFilePath);
        asset.setOutputPath(generateResult.videoFilePath);
        asset.setVideoHeight(generateResult.videoHeight);
        asset.setVideoWidth(generateResult.videoWidth);
        return asset;
    }
    @Override
    public String getServiceName() {
        return "com.jalnelix.android.lib.media.video.VideoGenerateServiceImpl";
    }
}
