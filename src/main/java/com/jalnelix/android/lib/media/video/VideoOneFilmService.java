/*
 * Copies the capture settings from the config into the global VideoSettings singleton and starts
 * OneFilmVideoActivity, passing it a string list, a long value, the business scope and a
 * ResultReceiver. The activity reports back through that receiver. Code 0 calls onStart, -2 calls
 * onError with the message, and -1 builds one VideoAssetImpl from the serialized generate result
 * and the parcelled edit asset. The callback and asset list are held in fields between the launch
 * and the result. release clears the callback and resets VideoSettings, VideoSession and
 * StoryBoard.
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
import com.jalnelix.android.lib.media.base.flow.AssetLoadCallback;
import com.jalnelix.android.lib.media.base.flow.AssetLoader;
import com.jalnelix.android.lib.media.base.util.ActivityLauncher;
import com.jalnelix.android.lib.media.ugckit.StoryBoard;
import com.jalnelix.android.lib.media.ugckit.video.bean.MediaGenerateResult;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.media.video.ui.edit.OneFilmVideoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import framework.video.VideoSession;
import framework.video.VideoSettings;

/**
 * 一键成片功能
 */
public class VideoOneFilmService implements AssetLoader<VideoCaptureConfig, BaseAsset> {
    /**
     * Set by each loadAssetsWithMap call and read when the result arrives; a later call before the
     * result replaces it.
     */
    private AssetLoadCallback<BaseAsset> callback;
    /**
     * Supplies the thumbnail paths that become the source images of the produced asset, in list
     * order.
     */
    private List<BaseAsset> assetList;

    @Override
    public WDMediaAssetType getAssetType() {
        return WDMediaAssetType.ONE_FILM;
    }

    @Override
    public void loadAssetsWithMap(Context context, List<BaseAsset> assets, int index, boolean isEditAgain, VideoCaptureConfig config, Map extra, AssetLoadCallback<BaseAsset> callback) {
        // A null context returns without calling the callback, so the caller gets no result at
        // all.
        if (context == null) {
            return;
        }
        this.callback = callback;
        this.assetList = assets;
        // The config must not be null, since it is dereferenced here; these values go into a
        // process-wide singleton that release resets.
        VideoSettings.getInstance().setTxLicense(config.getTxKey(), config.getTxLicense());
        VideoSettings.getInstance().setVideoOption(config.getVideoOption());
        VideoSettings.getInstance().setFeatureOption(config.getFeatureOption());
        VideoSettings.getInstance().setMaxCutterVideoLength(config.getMaxCutterVideoLength());
        VideoSettings.getInstance().setMaxRecordVideoLength(config.getMaxRecordVideoLength());
        VideoSettings.getInstance().setMinRecordVideoLength(config.getMinRecordVideoLength());
        VideoSettings.getInstance().setMaxVideoBitrate(config.getMaxVideoBitrate());
        VideoSettings.getInstance().setMaxVideoFileSize(config.getMaxVideoFileSize());
        VideoSettings.getInstance().setMinCutterVideoLength(config.getMinCutterVideoLength());
        VideoSettings.getInstance().setSaveVideoToLocal(config.isSaveVideoToLocal());
        VideoSettings.getInstance().setWaterMarkProvider(config.getWaterMarkProvider());

        Intent intent = new Intent(context, OneFilmVideoActivity.class);

        // The extra map must hold an ArrayList<String> under "list" and a Long under "random"; a
        // missing "random" throws NullPointerException when unboxed.
        intent.putStringArrayListExtra("OneFilmVideoActivity_assetlist", (ArrayList<String>) extra.get("list"));
        intent.putExtra("OneFilmVideoActivity_bgm", ((Long) extra.get("random")).longValue());
        intent.putExtra("business_scope", config.getScope());
        // The same receiver instance is reused for every launch from this service.
        intent.putExtra("result_receiver", resultReceiver);
        ActivityLauncher.start(context, intent);
    }

    @Override
    public void release() {
        // With the callback cleared, a result that arrives later is dropped by the null check in
        // onReceiveResult.
        this.callback = null;
        VideoSettings.getInstance().reset();
        VideoSession.getInstance().release();
        StoryBoard.getInstance().reset();
    }

    @Override
    public String getServiceName() {
        return "com.jalnelix.android.lib.media.video.VideoOneFilmServiceImpl";
    }

    /**
     * The main-looper Handler makes onReceiveResult run on the main thread.
     */
    private ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (null != callback) {
                if (resultCode == 0) {
                    callback.onStart();
                } else if (resultCode == -2) {
                    callback.onError(resultCode, resultData.getString("result_message"));
                } else if (resultCode == -1) {
                    VideoAssetImpl asset = new VideoAssetImpl();
                    asset.setType(4);
                    asset.captureFrom = 4;
                    MediaGenerateResult result = (MediaGenerateResult) resultData.getSerializable("result_data");
                    // If no generate result is present, the asset is still delivered, but without
                    // a path, duration or thumbnail.
                    if (result != null) {
                        asset.setEditState(1);
                        asset.setOriginalVideoPath(result.originalVideoFilePath);
                        asset.setDuration(result.duration);
                        asset.setThumbnailTime(result.thumbnailImageTime);
                        asset.setThumbnailPath(result.thumbnailImagePath);
                    }
                    if (assetList != null) {
                        ArrayList<String> images = new ArrayList<>();
                        for (BaseAsset baseAsset : assetList) {
                            images.add(baseAsset.getThumbnailImage());
                        }
                        asset.setSourceImages(images);
                    }

                    // When present, the edit context and material IDs are copied from the
                    // parcelled asset.
                    VideoAssetImpl imgAsset = (VideoAssetImpl) resultData.getParcelable("key_video_editer_assets");
                    if (imgAsset != null) {
                        asset.setEditContext(imgAsset.getEditContext());
                        // The default material list is cleared only when the incoming list is
                        // non-empty, so an empty incoming list leaves the defaults in place.
                        if (imgAsset.getAssetInfo().getMaterialIds() != null && imgAsset.getAssetInfo().getMaterialIds().size() > 0) {
                            asset.getMaterialIdList().clear();
                            for (Long materialId : imgAsset.getAssetInfo().getMaterialIds()) {
                                asset.addMaterialId(materialId);
                            }
                        }
                    }
                    // Success always delivers a list with exactly one asset.
                    List<BaseAsset> finishAsset = new ArrayList<>();
                    finishAsset.add(asset);
                    callback.onSuccess(finishAsset);
                }
            }
            callback = null;
        }
    };
}
