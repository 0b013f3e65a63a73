/*
 * Runs final video generation for one asset and passes the engine's progress and result to an
 * AssetCallback. handle stores the asset and callback, registers this object as a listener on the
 * shared EditSession and copies the capture config into it. It then starts generation, first
 * initialising VideoEditor2 on the asset's path if the engine is not ready. The GenerateListener
 * methods turn each engine result into the stored asset through buildAsset. shutdown clears the
 * callback, resets the engine singletons and removes the listener.
 */
package com.jalnelix.android.lib.media.video;

import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.flow.AssetCallback;
import com.jalnelix.android.lib.media.base.flow.AssetHandler;
import com.jalnelix.android.lib.media.ugckit.MediaStoryBoard;
import com.jalnelix.android.lib.media.ugckit.video.bean.MediaGenerateResult;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;

import melrelor.editor.EditSession;
import melrelor.editor.VideoEditor2;

/**
 * ================================================
 * 视频处理Service
 * ================================================
 */

public class VideoGenerateServiceImpl implements AssetHandler<VideoAssetImpl
        , VideoCaptureConfig
        , AssetCallback<VideoAssetImpl>>
        , EditSession.GenerateListener {
    private AssetCallback<VideoAssetImpl> callback;
    private VideoAssetImpl asset;
    @Override
    public WDMediaAssetType getAssetType() {
        return WDMediaAssetType.VIDEO;
    }

    @Override
    public void handle(VideoAssetImpl videoAsset,VideoCaptureConfig config,AssetCallback<VideoAssetImpl> assetCallback) {
        // A null asset returns at once, without registering the listener or calling the callback.
        if (videoAsset == null){
            return;
        }
        asset = videoAsset;
        callback = assetCallback;

        // Registered before generation starts, so the first progress event already reaches this
        // object; shutdown removes it.
        EditSession.getInstance().addListener(this);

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
            VideoEditor2.getInstance().startGenerate();
        } else {
            // A one-shot listener: each method removes itself before acting, so a later ready
            // event does not start a second generation. A failed init reports code 999 to
            // whichever callback is stored at that moment.
            VideoEditor2.ReadyListener readyListener = new VideoEditor2.ReadyListener() {
                @Override
                public void readySuccess() {
                    VideoEditor2.getInstance().removeReadyListener(this);
                    VideoEditor2.getInstance().startGenerate();
                }

                @Override
                public void readyFail() {
                    VideoEditor2.getInstance().removeReadyListener(this);
                    callback.onError(999,"");
                }
            };
            VideoEditor2.getInstance().addReadyListener(readyListener);
            // The listener is added before init starts, so it is in place however soon the engine
            // signals readiness.
            VideoEditor2.getInstance().initEngine(videoAsset.getPath());
        }
    }

    @Override
    public void shutdown() {
        callback = null;
        EditSession.getInstance().reset();
        VideoEditor2.getInstance().release();

        EditSession.getInstance().removeListener(this);
        MediaStoryBoard.getInstance().recycleStickers();
        MediaStoryBoard.getInstance().clearModels();
    }

    @Override
    public String getServiceName() {
        return "com.jalnelix.android.lib.media.video.VideoGenerateServiceImpl";
    }

    @Override
    public void onSuccess(MediaGenerateResult generateResult) {
        VideoAssetImpl generateAsset = buildAsset(generateResult);
        if (this.callback != null) {
            this.callback.onSuccess(generateAsset);
        }
    }

    @Override
    public void onProgress(MediaGenerateResult generateResult, int progress) {
        VideoAssetImpl generateAsset = buildAsset(generateResult);
        if (this.callback != null) {
            this.callback.onProgress(generateAsset, progress);
        }
    }

    /**
     * Also reported as onSuccess, so a caller gets onSuccess twice for one generation if the
     * engine sends both events.
     */
    @Override
    public void onComplete(MediaGenerateResult generateResult) {
        VideoAssetImpl generateAsset = buildAsset(generateResult);

        if (this.callback != null) {
            this.callback.onSuccess(generateAsset);
        }
    }

    @Override
    public void onError(int code, String info) {
        if (this.callback != null) {
            this.callback.onError(code, info);
        }
    }

    /**
     * Writes into the stored asset rather than a copy, so every progress and success report hands
     * out the same object, updated in place. A new asset is created only when none is stored.
     * Unlike the edit flow, the thumbnail time is copied even when it is 0. The source path and
     * the output path come from different result fields.
     */
    private VideoAssetImpl buildAsset(MediaGenerateResult generateResult) {
        VideoAssetImpl generateAsset = this.asset != null ? this.asset : new VideoAssetImpl();
        generateAsset.setEditState(1);
        generateAsset.setThumbnailImagePath(generateResult.thumbnailImagePath);
        generateAsset.setThumbnailImageTime(generateResult.thumbnailImageTime);
        generateAsset.setCoverTime(generateResult.thumbnailImageTime);
        generateAsset.setDuration(generateResult.duration);
        generateAsset.setPath(generateResult.originalVideoFilePath);
        generateAsset.setOutputPath(generateResult.videoFilePath);
        generateAsset.setVideoHeight(generateResult.videoHeight);
        generateAsset.setVideoWidth(generateResult.videoWidth);

        return generateAsset;
    }

}
