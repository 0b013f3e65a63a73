/*
 * Launches the screen that combines several pictures into one film and turns its answer into a
 * single new video asset for a FlowCallback. process stores the callback and input list, copies
 * the capture config into the shared EditSession, and starts OneFilmVideoActivity. The intent
 * carries the picture list and the music value taken from params. resultReceiver builds the new
 * asset from the returned bundle and the stored list's thumbnails, reports it as a one-item list
 * and clears the callback. shutdown resets the editing singletons.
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
import com.jalnelix.android.lib.media.base.flow.AssetListProcessor;
import com.jalnelix.android.lib.media.base.flow.FlowCallback;
import com.jalnelix.android.lib.media.base.util.ActivityLauncher;
import com.jalnelix.android.lib.media.ugckit.MediaStoryBoard;
import com.jalnelix.android.lib.media.ugckit.video.bean.MediaGenerateResult;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.media.video.ui.edit.OneFilmVideoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melrelor.editor.EditSession;
import melrelor.editor.VideoEditor2;

/**
 * ================================================
 * 视频合成处理Service
 * ================================================
 */

public class VideoOneFilmServiceImpl implements AssetListProcessor<VideoCaptureConfig
        ,BaseAsset> {
    /**
     * Set by process and cleared after the first result or by shutdown, so at most one screen
     * result reaches it.
     */
    private FlowCallback<BaseAsset> callback;
    /**
     * The input assets; only their thumbnails are read, to fill the new asset's picture list.
     */
    private List<BaseAsset>  assetList;
    private ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // With no pending callback the result is dropped. Codes other than 0, -1 and -2 send
            // nothing but still clear the callback below.
            if (callback != null) {
                if (resultCode == 0) {
                    callback.onCancel();
                } else if (resultCode == -2) {//失败
                    callback.onError(resultCode,resultData.getString("result_message"));
                } else if (resultCode == -1) {
                    // The result is always a new asset with source 4 in both fields, never one of
                    // the input assets.
                    VideoAssetImpl stickerAsset = new VideoAssetImpl();
                    stickerAsset.setFrom(4);
                    stickerAsset.captureFrom = 4;
                    MediaGenerateResult videoGenerateResult = (MediaGenerateResult) resultData.getSerializable("result_data");
                    if(videoGenerateResult!=null) {
                        stickerAsset.setEditState(1);
                        stickerAsset.setPath(videoGenerateResult.originalVideoFilePath);
                        stickerAsset.setDuration(videoGenerateResult.duration);
                        // Thumbnail time and path are copied exactly as returned, even when they
                        // are 0 or empty.
                        stickerAsset.setThumbnailImageTime(videoGenerateResult.thumbnailImageTime);
                        stickerAsset.setThumbnailImagePath(videoGenerateResult.thumbnailImagePath);
                        stickerAsset.setLocalCover(videoGenerateResult.isLocalCover);
                    }

                    // The picture list follows input order with one thumbnail per input; three
                    // input assets give three entries.
                    if (assetList != null) {
                        ArrayList<String> pics = new ArrayList<>();
                        for (BaseAsset asset:assetList) {
                            pics.add(asset.getThumbnailImage());
                        }
                        stickerAsset.setAssets(pics);
                    }

                    VideoAssetImpl asset = resultData.getParcelable("key_video_editer_assets");
                    if (asset != null) {
                        stickerAsset.setEditContext(asset.getEditContext());
                        // Material ids are replaced only when the returned list is non-empty.
                        if (asset.getAssetInfo().getMaterialIds()!= null
                                && asset.getAssetInfo().getMaterialIds().size() > 0) {
                            stickerAsset.getMaterialIds().clear();
                            for (Long materialId : asset.getAssetInfo().getMaterialIds()){
                                stickerAsset.addMaterialId(materialId);
                            }
                        }
                    }
                    // onComplete receives a list, so the single new asset is wrapped in one.
                    ArrayList<BaseAsset> resultList = new ArrayList<>();
                    resultList.add(stickerAsset);
                    callback.onComplete(resultList);
                }
            }
            callback = null;
        }
    };

    @Override
    public WDMediaAssetType getAssetType() {
        return WDMediaAssetType.ONE_FILM;
    }

    @Override
    public void process(Context context,
                        List<BaseAsset> assetList,
                        int pos,
                        boolean preload,
                        VideoCaptureConfig config,
                        Map params,
                        FlowCallback<BaseAsset> assetCallback) {
        // Only the context is checked; a null assetList just leaves the result without a picture
        // list. params must be non-null and must hold an ArrayList<String> under list and a Long
        // under random. A missing random value fails when it is unboxed to long.
        if (context == null){
            return;
        }

        this.callback = assetCallback;
        this.assetList = assetList;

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

        // The pictures sent to the screen come from params, not from assetList.
        Intent intent = new Intent(context, OneFilmVideoActivity.class);
        intent.putStringArrayListExtra("OneFilmVideoActivity_assetlist", (ArrayList<String>)params.get("list"));
        intent.putExtra("OneFilmVideoActivity_bgm", (long)params.get("random"));
        intent.putExtra("business_scope", config.getScope());
        intent.putExtra("result_receiver",resultReceiver);

        ActivityLauncher.launch(context,intent);
    }


    /**
     * Resets the same three singletons as the edit service; no listener is removed and no stickers
     * are recycled here.
     */
    @Override
    public void shutdown() {
        callback = null;
        EditSession.getInstance().reset();
        VideoEditor2.getInstance().release();
        MediaStoryBoard.getInstance().reset();
    }

    @Override
    public String getServiceName() {
        return "com.jalnelix.android.lib.media.video.VideoOneFilmServiceImpl";
    }
}
