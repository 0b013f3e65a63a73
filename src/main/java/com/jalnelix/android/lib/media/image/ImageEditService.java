/*
 * Exposes image editing and cropping as a flow service. process() checks the asset list, stores it
 * in a static field that getLastEditAssets() returns, and launches ImageEditActivity. The launch
 * carries extras derived from the ImageEditConfig and a receiver that routes results to the
 * FlowCallback. Before the launch, canPreload() may hand the image paths to PreloadManager2.
 * processWithRatio() and processAll() instead build a UCropRequest for the first asset only and
 * start the cropper from the calling Activity.
 */
package com.jalnelix.android.lib.media.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.flow.AssetListProcessor;
import com.jalnelix.android.lib.media.base.flow.FlowCallback;
import com.jalnelix.android.lib.media.base.util.CacheFileManager;
import com.jalnelix.android.lib.media.base.util.ExecuteUtil;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.image.gpuimage.filter.core.FilterItemBean;
import com.jalnelix.android.lib.media.image.ucrop.UCropRequest;
import com.jalnelix.android.lib.media.image.ui.ImageEditActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import melrelor.bitmap2.PreloadManager2;

/**
 * 对外暴露的编辑/裁剪服务
 */
public class ImageEditService implements AssetListProcessor<ImageEditConfig, EditPhotoAsset> {

    /**
     * Set by each process() call and read through getLastEditAssets(). It holds the caller's list
     * itself, not a copy, and stays null until the first launch.
     */
    private static ArrayList<EditPhotoAsset> lastEditAssets;

    @Override
    public WDMediaAssetType getAssetType() {
        return WDMediaAssetType.IMAGE;
    }

    @Override
    public void process(final Context context, List<EditPhotoAsset> sources, int startIndex, boolean edit, ImageEditConfig config, Map param, FlowCallback<EditPhotoAsset> callback) {
        // Returns without calling back when the context or list is missing or startIndex falls
        // outside 0..size-1. For a 3-item list, only 0, 1 and 2 pass.
        if (context == null || sources == null || sources.size() <= 0 || startIndex < 0 || startIndex >= sources.size()) {
            return;
        }
        List<FilterItemBean> filterItemBeans = new ArrayList<>();
        for (EditPhotoAsset source : sources) {
            FilterItemBean filterItemBean = new FilterItemBean();
            filterItemBean.originPath = source.getRawPath();
            filterItemBean.filterId = source.getFilterId();
            filterItemBean.newLocalPath = source.getNewLocalPath();
            filterItemBeans.add(filterItemBean);
        }
        // Only an ArrayList can be stored in lastEditAssets, so any other List type ends the call
        // without a launch.
        if (!(sources instanceof ArrayList)) {
            return;
        }
        Intent intent = new Intent(context, ImageEditActivity.class);
        setLastEditAssets((ArrayList<EditPhotoAsset>) sources);
        intent.putExtra("assetlist_start_index", startIndex);
        String scope = config.getScope();
        // 仅在 follow、circle 场景下显示贴标操作
        boolean showTagOperate = TextUtils.equals("follow", scope) || TextUtils.equals("circle", scope);
        intent.putExtra("show_tag_operate", showTagOperate);
        intent.putExtra("output_max_pixel", config.getMaxPhotoPixel());
        intent.putExtra("output_make_compress", config.getMakeCompress());
        intent.putExtra("next_text", config.getEditNextText());

        // Result routing and tracking use the first asset's state, even when startIndex points at
        // another asset.
        intent.putExtra("com.jalnelix.android.lib.media.image.ImageEditActivity_result_receiver",
                new ImageEditResultReceiver(callback, sources.get(0).getAssetState()));
        intent.putExtra("business_scope", scope);
        intent.putExtra("is_edit", edit);
        // canPreload runs before the launch, so any preloading is already requested when the
        // activity starts.
        intent.putExtra("will_pre_load", this.canPreload(sources, config, config.getMaxPhotoPixel(), startIndex));
        // A null param map, a missing createSame entry or malformed JSON all land in the catch,
        // and the two create_same extras are then left out. JSON fields that are absent give an
        // empty type and an id of 0 through optString and optLong.
        try {
            // 创建同款参数
            String createSame = (String) param.get("createSame");
            JSONObject jsonObject = new JSONObject(createSame);
            intent.putExtra("create_same_mt", jsonObject.optString("type"));
            intent.putExtra("create_same_id", jsonObject.optLong("id"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ExecuteUtil.startActivity(context, intent);
    }


    private boolean canPreload(List<EditPhotoAsset> sources, ImageEditConfig config, int editMaxPixel, int editStartPos) {
        // The cloud switch "preload" defaults to true; turning it off disables preloading
        // entirely.
        boolean preload = CloudConfig2.getBoolean("preload", true);
        if (!preload) {
            return false;
        }
        // Raises the limit to at least the config's value. process passes that same value, so
        // normally the limit is unchanged.
        if (editMaxPixel < config.getMaxPhotoPixel()) {
            editMaxPixel = config.getMaxPhotoPixel();
        }
        if (editStartPos < 0 || editStartPos >= sources.size()) {
            return false;
        }
        // A starting asset in state 2 is never preloaded, matching the tracking skip in
        // ImageEditResultReceiver.
        if (sources.get(editStartPos).getAssetState() == 2) {
            return false;
        }
        List<String> filePaths = new ArrayList<>();
        for (int i = 0; i < sources.size(); i++) {
            EditPhotoAsset asset = sources.get(i);
            // A crop path is preferred over the raw file, so an asset cropped earlier preloads its
            // cropped image.
            String path = asset.getCropPath() == null
                    ? asset.getRawPath()
                    : asset.getCropPath();
            filePaths.add(path);
        }
        // The list holds one path per asset, and process only calls this with a non-empty list, so
        // reaching this line from process returns true.
        if (filePaths.size() > 0) {
            PreloadManager2.getInstance().preloadAll(filePaths, editStartPos, editMaxPixel);
            return true;
        }
        return false;
    }

    private static void setLastEditAssets(ArrayList<EditPhotoAsset> list) {
        lastEditAssets = list;
    }

    public static ArrayList<EditPhotoAsset> getLastEditAssets() {
        return lastEditAssets;
    }

    @Override
    public void processWithRatio(Context context, List<EditPhotoAsset> source, boolean shouldCrop, int ratioIndex, double customRatio, FlowCallback<EditPhotoAsset> callback) {
        // Same as processAll with hideLoding set to false.
        processAll(context, source, shouldCrop, ratioIndex, customRatio, false, callback);
    }

    @Override
    public void processAll(Context context, List<EditPhotoAsset> source, boolean shouldCrop, int ratioIndex, double customRatio, boolean hideLoding, FlowCallback<EditPhotoAsset> callback) {
        String outputDir = CacheFileManager.getImageBoxPath();
        // Without a cache directory, no crop is started and the callback is never called.
        if (outputDir == null) {
            return;
        }

        String srcPath = source.get(0).getRawPath();
        String ext = ".jpg";
        // Keeps GIFs as .gif regardless of letter case and writes everything else as .jpg. For
        // example, photo.GIF gives singleCropModeConfig_file.gif and photo.png gives
        // singleCropModeConfig_file.jpg.
        if (srcPath.toLowerCase().endsWith(".gif")) {
            ext = ".gif";
        }
        String filename = "singleCropModeConfig_file" + ext;
        String destPath = CacheFileManager.createCompressedImagePath(filename);
        Uri srcUri = Uri.fromFile(new File(source.get(0).getRawPath()));
        Uri dstUri = Uri.fromFile(new File(destPath));

        UCropRequest ucropRequest = UCropRequest.of(srcUri, dstUri);
        // ratio
        if (shouldCrop) {
            ucropRequest.useSourceRatio();
        } else if (customRatio > 0) {
            ucropRequest.withRatio(customRatio);
        } else {
            ucropRequest.withRatioIndex(ratioIndex);
        }
        Intent intent = ucropRequest.getIntent(context);
        intent.putExtra("com.jalnelix.android.lib.media.image.UCropActivity_result_receiver",
                new ImageEditResultReceiver(callback, source.get(0).getAssetState()));
        intent.putExtra("com.jalnelix.android.lib.media.image.UCropActivity_hide_loading_on_crop", hideLoding);
        intent.putExtra("com.jalnelix.android.lib.media.imagebox.JustCrop", true);
        // context must be an Activity, because it is cast for start().
        ucropRequest.start((Activity) context);
    }

    @Override
    public String getServiceName() {
        // ImageServiceRegistry unregisters services by the name returned here.
        return "com.jalnelix.android.lib.media.image.ImageEditServiceImpl";
    }

    @Override
    public void shutdown() {

    }

}
