/*
 * Runs the capture stage of a creative-media state machine: it gathers extra parameters, picks
 * which capture flow steps to run from the config and an optional "play" JSON string, enforces
 * selection count limits, and then either hands already-collected results straight to the select
 * callback or launches CaptureContainerActivity. The selectCallback is what the flow steps report
 * back to; it moves CreativeStateManager to the edit, one-film or result state and logs a
 * "selectEnd" event whose duration is measured from startTime, set when handleAssetSelection
 * begins. The additionParams field keeps building up across handleCapture and setExtra calls until
 * reset, and is forwarded to whichever state handles the result.
 */
package com.jalnelix.android.lib.media.state;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.media.CaptureFlowManager;
import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.BaseAsset;
import com.jalnelix.android.lib.media.base.WDCaptureAssetType;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.flow.AssetSelectCallback;
import com.jalnelix.android.lib.media.base.flow.CaptureFragmentStep;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.create.ui.CaptureContainerActivity;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.image.data.TakePhotoAsset;
import com.jalnelix.android.lib.media.state.params.CreativeStateParams;
import com.jalnelix.android.lib.media.state.params.ExtraCropModeParams;
import com.jalnelix.android.lib.media.state.params.ExtraParams;
import com.jalnelix.android.lib.media.state.params.ListStateParams;
import com.jalnelix.android.lib.media.state.params.MediaStateParams;
import com.jalnelix.android.lib.media.state.params.ResultStateParams;
import com.jalnelix.android.lib.media.state.params.StateParams;
import com.jalnelix.android.lib.media.ugckit.CreateSameParams;
import com.jalnelix.android.lib.media.util.AssetCounter;
import com.jalnelix.android.lib.media.util.MediaEventLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Capture state: drive capture flows and react to selection callbacks.
 */
public class CaptureState extends AbstractCreativeState {

    private static final String TAG = "CaptureState";

    /**
     * Holds -1 until a selection callback reads captureFrom from a BaseAsset, and reset puts it
     * back to -1.
     */
    private int captureType = -1;

    /**
     * Set at the start of handleAssetSelection; every "selectEnd" event reports the milliseconds
     * elapsed since then.
     */
    private long startTime;

    // Max image count allowed.
    private static final int MAX_IMAGE_COUNT = 9;
    // Max video count allowed.
    private static final int MAX_VIDEO_COUNT = 1;
    /**
     * Persistent across calls: handleCapture and setExtra merge into it, the callbacks forward it
     * to the next state, and only reset clears it fully.
     */
    private final Map additionParams = new HashMap();

    /**
     * Casts params to CreativeStateParams, so any other StateParams type throws
     * ClassCastException.
     */
    @Override
    public void handle(List assets, StateParams params, Map map) {
        CreativeStateParams creativeParams = (CreativeStateParams) params;
        handleCapture(assets, creativeParams, map);
    }

    /**
     * Same cast as handle, then delegates to handleAssetSelection.
     */
    @Override
    public void handleAssets(List assetList, StateParams params, Map map) {
        CreativeStateParams creativeParams = (CreativeStateParams) params;
        handleAssetSelection(assetList, creativeParams, map);
    }

    /**
     * When no map is given, the "withEdit" key is dropped so an edit request from an earlier call
     * does not carry over; otherwise the new entries overwrite matching keys. The base handle
     * always receives the merged field, not the raw argument.
     */
    public void handleCapture(List<AssetInterface> assets, CreativeStateParams params, Map map) {
        if (map != null) {
            Log.i(TAG, " current addition params: " + map);
            additionParams.putAll(map);
            Log.i(TAG, " current final addition params: " + additionParams);
        } else if (additionParams != null) {
            additionParams.remove("withEdit");
        }
        super.handle(assets, params, additionParams);
    }

    /**
     * The additionParams parameter hides the field, so unqualified writes here go to the caller's
     * map while this.additionParams reaches the field. The parameter must be non-null because
     * "has_select_assets" is put into it unconditionally.
     */
    public void handleAssetSelection(List<AssetInterface> assets, CreativeStateParams params, Map additionParams) {
        startTime = System.currentTimeMillis();
        WDMediaAssetType assetType;
        assetType = resolveMediaType(params, assets);
        ExtraCropModeParams cropParams = params.getCropParams();
        CreativeConfig tempConfig = params.getCreativeConfig();
        // The flag reflects what the result state already holds, not the assets passed in.
        List<AssetInterface> assetList = CreativeStateManager.mResultState.getAssetList();
        if (assetList != null) {
            if (CreativeStateManager.mResultState.getAssetList().size() > 0) {
                additionParams.put("has_select_assets", true);
            } else {
                additionParams.put("has_select_assets", false);
            }
        } else {
            additionParams.put("has_select_assets", false);
        }
        if (additionParams.containsKey("play")) {
            // The "play" value must be a JSON string; a Boolean or other object fails the String
            // cast.
            JSONObject play = JSONObject.parseObject((String) additionParams.get("play"));
            int activityType = play.getIntValue("activity_type");
            String type = play.getString("type");
            //活动图片
            if (activityType >= 0 && !"segment".equals(type)) {
                CaptureFragmentStep playgroundStep = CaptureFlowManager.getPlaygroundFlow();
                Map map = new HashMap();
                //补充原参数
                map.putAll(additionParams);
                playgroundStep.executeWithParams(tempConfig, map, selectCallback);
                return;
            }
            //如果已经存在
            if (assets != null && assets.size() > 0) {
                // With existing assets, only the first one is used; its path comes from the
                // asset's own getter and stays null for any asset type not listed below.
                CaptureFragmentStep picFragmentStep = CaptureFlowManager.getPicSegmentFlow();
                Map map = new HashMap();
                AssetInterface assetInterface = assets.get(0);
                String path = null;
                if (assetInterface instanceof PickerAsset) {
                    path = ((PickerAsset) assetInterface).getPath();
                } else if (assetInterface instanceof TakePhotoAsset) {
                    path = ((TakePhotoAsset) assetInterface).getRawPath();
                } else if (assetInterface instanceof EditPhotoAsset) {
                    path = ((EditPhotoAsset) assetInterface).getRawPath();
                }
                // Wraps the path in a fresh EditPhotoAsset so the segment screen always receives
                // the same type, whatever asset type it came from.
                EditPhotoAsset newAsset = new EditPhotoAsset(path, null, null);
                newAsset.setRawPickPath(path);
                map.put("ImageShowFragment_image_path", newAsset);
                if (additionParams != null) {
                    map.putAll(additionParams);
                }
                if (picFragmentStep != null) {
                    picFragmentStep.executeWithParams(tempConfig, map, selectCallback);
                }
                return;
            } else {
                // With no assets yet, the caller's config is replaced by a single-image config
                // (select mode 2, image only, one item, no video), and assetType is re-derived
                // from it as IMAGE.
                CreativeConfig config = CreativeFacade
                        .getInstance()
                        .createBusinessConfig()
                        .setSelectMode(2)
                        .setShowGif(false)
                        .setMediaAssetType(WDMediaAssetType.IMAGE)
                        .setMaxTotalCount(1)
                        .setMaxVideoCount(0)
                        .setMaxImageCount(1);
                params.setCreativeConfig(config);
                tempConfig = config;
                assetType = tempConfig.getMediaAssetType();
            }
        }
        if (params.getExtraParams() != null) {
            additionParams.put("album_position", params.getExtraParams().value);
        }
        // Flows are built from the possibly replaced config and from the parameter map, which by
        // now carries "has_select_assets" and any "album_position".
        List<CaptureFragmentStep> flowSteps = CaptureFlowManager.buildFlows(tempConfig, additionParams, assetType);
        for (CaptureFragmentStep flowStep : flowSteps) {
            // 捕获对应媒体类型数量已达上限
            if (flowStep.getAssetType() == WDCaptureAssetType.AlbumPicker && cropParams == null && checkLimitReached(assets, assetType, tempConfig)) {
                return;
            }
            flowStep.execute(tempConfig, selectCallback);

            CreateSameParams createSameParams = params.getCreateSameParams();
            // For a video template with create-same type 12, the step, which has just run once
            // through execute, is run again with the template id and context, and nothing after
            // the loop runs.
            if (flowStep.getAssetType() == WDCaptureAssetType.VideoTemplate && createSameParams != null && createSameParams.getType() == 12) {
                Map map = new HashMap();
                map.put(CreateSameParams.KEY_ID, createSameParams.getId());
                map.put(CreateSameParams.KEY_CONTEXT, params.getContext());
                flowStep.executeWithParams(tempConfig, map, selectCallback);
                return;
            }
        }
        // 是否需要编辑
        boolean flag = true;
        if (additionParams.containsKey("withEdit") && additionParams.get("withEdit") != null) {
            if (additionParams.get("withEdit") instanceof Boolean) {
                flag = (Boolean) additionParams.get("withEdit");
            } else {
                try {
                    if (!Boolean.valueOf((String) additionParams.get("withEdit"))
                            && !TextUtils.equals((String) additionParams.get("withEdit"), "1")) {
                        flag = false;
                    }
                } catch (Exception e) {
                    flag = false;
                }
            }
        } else {
            flag = false;
        }
        // Without an edit but with existing results, the stored "createSame" marker is removed
        // from the field.
        if (!flag && CreativeStateManager.mResultState.getAssetList() != null && CreativeStateManager.mResultState.getAssetList().size() > 0) {
            try {
                // 移除createSame原有参数
                this.additionParams.remove("createSame");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {// 不进入editState，参数重置到createSame之前
            // Otherwise the saved select mode and media type are taken out of the map and written
            // back to the config; a missing or mistyped entry throws and is caught, which skips
            // every restore step after it.
            if (additionParams != null && additionParams.containsKey("createSame")) {
                try {
                    tempConfig.setSelectMode((int) additionParams.remove("createOriginSelectMode"));
                    tempConfig.setMediaAssetType((WDMediaAssetType) additionParams.remove("createOriginSelectMediaType"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Existing results plus an edit request deliver those results directly instead of opening
        // the capture screen.
        if ((CreativeStateManager.mResultState.getAssetList() != null &&
                CreativeStateManager.mResultState.getAssetList().size() > 0)
                && flag) {
            // "withEdit" is removed from both maps so the delivered selection is not treated as
            // another edit request.
            if (this.additionParams != null) {
                this.additionParams.remove("withEdit");
            }
            additionParams.remove("withEdit");
            List<AssetInterface> assetInterfaceList = CreativeStateManager.mResultState.getAssetList();
            // The results are copied before the shared list is cleared in place; without the copy
            // the callback would receive the emptied list.
            List list = new ArrayList();
            for (AssetInterface assetInterface : assetInterfaceList) {
                list.add(assetInterface);
            }
            assetInterfaceList.clear();
            MediaStateParams mediaStateParams = (MediaStateParams) CreativeStateManager.mEditState.getParams();
            if (mediaStateParams != null) {
                // The edit state's params, if any, are set inactive before the callback builds
                // fresh ones.
                mediaStateParams.setActive(false);
            }
            getSelectCallback().onAssetsSelected(list);
        } else {
            startCaptureActivity(params);
        }
    }

    /**
     * Returns true after ending the flow when nothing more may be added; otherwise it writes the
     * remaining per-type allowance into the config. Example: 4 existing images with a max total of
     * 6 gives min(9 - 4, 6 - 4) = 2 more images, never below 0.
     */
    private boolean checkLimitReached(List<AssetInterface> existAssets, WDMediaAssetType assetType, CreativeConfig config) {
        if (existAssets != null && !existAssets.isEmpty()) {
            // Count selected assets (overall counts). first = video count,
            // second = image count.
            Pair<Integer, Integer> pair = AssetCounter.countVideoAndImage(existAssets);
            // Example: 9 images and 1 video already selected hits both caps, so the flow finishes
            // with a failure event.
            if (pair.second >= MAX_IMAGE_COUNT && pair.first >= MAX_VIDEO_COUNT) {
                finishWithResult();
                reportSelectFailed();
                return true;
            }
            // Respect explicit max selection size when checking global limit.
            if (config.getMaxTotalCount() > 0 && config.getMaxTotalCount() <= existAssets.size()) {
                finishWithResult();
                reportSelectFailed();
                return true;
            }
            if (assetType == WDMediaAssetType.IMAGE) {
                config.setMaxImageCount(MAX_IMAGE_COUNT - pair.second);
                // If a max selection limit exists, cap image count accordingly.
                if (config.getMaxTotalCount() > 0) {
                    config.setMaxImageCount(Math.max(0, Math.min(config.getMaxImageCount(), config.getMaxTotalCount() - existAssets.size())));
                }
            }
            if (assetType == WDMediaAssetType.VIDEO) {
                config.setMaxVideoCount(MAX_VIDEO_COUNT - pair.first);
                // If a max selection limit exists, cap video count accordingly.
                if (config.getMaxTotalCount() > 0) {
                    config.setMaxVideoCount(Math.max(0, Math.min(config.getMaxVideoCount(), config.getMaxTotalCount() - existAssets.size())));
                }
            }
        } else {
            // With nothing selected yet the allowance is the full cap, clipped to the max total
            // when one is set. Example: max total 3 gives 3 images.
            if (assetType == WDMediaAssetType.IMAGE) {
                // If a max selection limit exists, cap initial image count.
                if (config.getMaxTotalCount() > 0) {
                    config.setMaxImageCount(Math.min(MAX_IMAGE_COUNT, config.getMaxTotalCount()));
                } else {
                    config.setMaxImageCount(MAX_IMAGE_COUNT);
                }
            }
            if (assetType == WDMediaAssetType.VIDEO) {
                config.setMaxVideoCount(MAX_VIDEO_COUNT);
            }
        }
        return false;
    }

    /**
     * Logs a success event, switches to the edit state, reuses its params or creates new ones, and
     * marks them inactive and not ready with this state's config and context.
     */
    private void handleEditWithParams(List<AssetInterface> assetInterfaceList, CreativeStateParams creativeStateParams, Map additionParams) {
        Map<String, Object> map = new HashMap();
        map.put("resultCode", "0");
        map.put("duration", System.currentTimeMillis() - startTime);
        MediaEventLogger.logEvent("selectEnd", map);

        CreativeStateManager.getInstance().setCreativeState(CreativeStateManager.mEditState);
        MediaStateParams mediaStateParams = (MediaStateParams) CreativeStateManager.mEditState.getParams();
        if (mediaStateParams == null) {
            mediaStateParams = new MediaStateParams();
        }
        mediaStateParams.setActive(false);
        mediaStateParams.setCreativeConfig((((CreativeStateParams) getParams()).getCreativeConfig()));
        mediaStateParams.setReady(false);
        mediaStateParams.setContext((((CreativeStateParams) getParams()).getContext()));
        if (additionParams == null) {
            additionParams = new HashMap();
        }
        // The current config's inner-play flag is copied into the map under "innter_play" and then
        // cleared, so it applies to one hand-off only.
        additionParams.put("innter_play", CreativeFacade.getInstance().getCurrentConfig().isInnerPlayInto());
        CreativeFacade.getInstance().getCurrentConfig().setInnerPlayInto(false);
        CreativeStateManager.getInstance().getCreativeState().handle(assetInterfaceList, mediaStateParams, additionParams);
    }

    /**
     * A null context starts nothing. The first launch uses no flags; if it throws, for example
     * when the context cannot start an activity without a new task, the launch is retried with
     * FLAG_ACTIVITY_NEW_TASK, and that retry is not caught.
     */
    private void startCaptureActivity(CreativeStateParams params) {
        Context context = params.getContext();
        if (context == null) {
            return;
        }
        try {
            final Intent captureIntent = new Intent(context, CaptureContainerActivity.class);
            captureIntent.putExtra("spec_index", params.getType());
            context.startActivity(captureIntent);
        } catch (Exception e) {
            final Intent captureIntent = new Intent(context, CaptureContainerActivity.class);
            captureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            captureIntent.putExtra("spec_index", params.getType());
            context.startActivity(captureIntent);
        }
    }

    /**
     * Result codes in this class are "0" for success, "1" for failure or error, and "2" for
     * cancel; this failure event also carries type "1".
     */
    private void reportSelectFailed() {
        Map<String, Object> map = new HashMap();
        map.put("resultCode", "1");
        map.put("duration", System.currentTimeMillis() - startTime);
        map.put("type", "1");
        MediaEventLogger.logEvent("selectEnd", map);
    }

    /**
     * Select mode 1 takes the first asset's type, or ALL when there are no assets; mode 2 uses the
     * config's media type; any other mode gives ALL. The config must be non-null.
     */
    private WDMediaAssetType resolveMediaType(CreativeStateParams params, List<AssetInterface> asset) {
        WDMediaAssetType assetType;
        if (params.getCreativeConfig().getSelectMode() == 1 && asset != null && !asset.isEmpty()) {
            assetType = asset.get(0).getAssetType();
        } else if (params.getCreativeConfig().getSelectMode() == 1) {
            assetType = WDMediaAssetType.ALL;
        } else if (params.getCreativeConfig().getSelectMode() == 2) {
            assetType = params.getCreativeConfig().getMediaAssetType();
        } else {
            assetType = WDMediaAssetType.ALL;
        }
        return assetType;
    }

    /**
     * Does nothing when the manager is idle. Otherwise it switches to the result state and passes
     * position 1 with the error code stored as total and the label.
     */
    private void showResultWithError(int code, String label) {
        if (CreativeStateManager.getInstance().getCreativeState() == CreativeStateManager.mIdleState) {
            return;
        }
        CreativeStateManager.getInstance().setCreativeState(CreativeStateManager.mResultState);
        ResultStateParams params = CreativeStateManager.mResultState.getParams();
        if (params == null) {
            params = new ResultStateParams();
        }
        params.setCreativeConfig((((CreativeStateParams) getParams()).getCreativeConfig()));
        params.setContext((((CreativeStateParams) getParams()).getContext()));
        // Read after the switch, so this is the result state's own asset list.
        List<AssetInterface> assets = CreativeStateManager.getInstance().getCreativeState().getAssetList();
        params.setPosition(1);
        params.setTotal(code);
        params.setLabel(label);
        params.setEnabled(true);
        CreativeStateManager.getInstance().getCreativeState().handle(assets, params, additionParams);
    }

    /**
     * When idle, only the capture activity is finished. Otherwise the result state gets position 2
     * without code or label, and the activity is finished after it has handled that.
     */
    private void finishWithResult() {
        if (CreativeStateManager.getInstance().getCreativeState() == CreativeStateManager.mIdleState) {
            finishSelf();
            return;
        }
        CreativeStateManager.getInstance().setCreativeState(CreativeStateManager.mResultState);
        ResultStateParams params = CreativeStateManager.mResultState.getParams();
        if (params == null) {
            params = new ResultStateParams();
        }
        params.setCreativeConfig((((CreativeStateParams) getParams()).getCreativeConfig()));
        params.setContext((((CreativeStateParams) getParams()).getContext()));
        List<AssetInterface> assets = CreativeStateManager.getInstance().getCreativeState().getAssetList();
        params.setPosition(2);
        params.setEnabled(true);
        CreativeStateManager.getInstance().getCreativeState().handle(assets, params, additionParams);
        finishSelf();
    }

    private void finishSelf() {
        CaptureContainerActivity.finishSelf(((CreativeStateParams) getParams()).getContext());
    }

    /**
     * Holds -1 until a selection has reported where its first asset came from.
     */
    public int getCaptureType() {
        return captureType;
    }

    /**
     * True only when "play" is present and its JSON "type" is "segment".
     */
    private boolean isSegmentPlay() {
        if (additionParams.containsKey("play")) {
            String jsonObject = (String) additionParams.get("play");
            String type = JSONObject.parseObject(jsonObject).getString("type");
            return "segment".equals(type);
        }
        return false;

    }

    /**
     * Adds params that the next capture steps see, as handleCapture's map would.
     */
    public void setExtra(Map extra) {
        additionParams.putAll(extra);
    }

    /**
     * Also drops all accumulated params; excludedParams is kept.
     */
    @Override
    public void reset() {
        super.reset();
        captureType = -1;
        additionParams.clear();
    }

    @Override
    String currentStatus() {
        return "CaptureState";
    }

    @Override
    public int stateInt() {
        return 1;
    }

    /**
     * Callback invoked when selection completes.
     */
    AssetSelectCallback<AssetInterface> selectCallback = new AssetSelectCallback<AssetInterface>() {

        // The selection must hold at least one asset, since the first one is read for captureType.
        // The edit state gets fresh params that are active, not ready, at index 0, along with the
        // field map.
        @Override
        public void onAssetsSelected(List<AssetInterface> selectedAssets) {
            Map<String, Object> eventParams = new HashMap();
            eventParams.put("resultCode", "0");
            eventParams.put("duration", System.currentTimeMillis() - startTime);
            AssetInterface assetInterface = selectedAssets.get(0);
            if (assetInterface instanceof BaseAsset) {
                BaseAsset part = (BaseAsset) assetInterface;
                eventParams.put("captureType", part.captureFrom);
                captureType = part.captureFrom;
            }
            MediaEventLogger.logEvent("selectEnd", eventParams);
            // Selection succeeded, switch to EditState to handle the result.
            CreativeStateManager.getInstance().setCreativeState(CreativeStateManager.mEditState);
            MediaStateParams mediaStateParams = new MediaStateParams();
            mediaStateParams.setActive(true);
            mediaStateParams.setCreativeConfig((((CreativeStateParams) getParams()).getCreativeConfig()));
            mediaStateParams.setReady(false);
            mediaStateParams.setContext((((CreativeStateParams) getParams()).getContext()));
            // Crop and extra params are carried over from the capture state's params so the edit
            // state sees the same crop mode and passed-through values.
            if (CreativeStateManager.mCaptureState != null && CreativeStateManager.mCaptureState.mParams != null) {
                // 移交重制原有的裁剪参数
                ExtraCropModeParams cropParams = ((CreativeStateParams) CreativeStateManager.mCaptureState.mParams).getCropParams();
                if (cropParams != null) {
                    mediaStateParams.setCropParams(cropParams);
                }
                // 透传参数
                ExtraParams extraParams = ((CreativeStateParams) CreativeStateManager.mCaptureState.mParams).getExtraParams();
                if (extraParams != null) {
                    mediaStateParams.setExtraParams(extraParams);
                }
            }
            boolean flag = true;
            // Same "withEdit" parsing as in handleAssetSelection, here applied to the field.
            if (additionParams != null && additionParams.containsKey("withEdit") && additionParams.get("withEdit") != null) {
                if (additionParams.get("withEdit") instanceof Boolean) {
                    flag = (Boolean) additionParams.get("withEdit");
                } else {
                    try {
                        if (!Boolean.valueOf((String) additionParams.get("withEdit"))
                                && !TextUtils.equals((String) additionParams.get("withEdit"), "1")) {
                            flag = false;
                        }
                    } catch (Exception e) {
                        flag = false;
                    }
                }
            } else {
                flag = false;
            }
            // An edit request that also carries "addMediaList" hands the assets over inactive.
            if (additionParams != null && flag && additionParams.containsKey("addMediaList")) {
                mediaStateParams.setActive(false);
            }
            mediaStateParams.setIndex(0);
            CreativeStateManager.getInstance().getCreativeState().handle(selectedAssets, mediaStateParams, additionParams);
        }

        @Override
        public void onOneFilmDone(List<AssetInterface> selectedAssets) {
            Map<String, Object> eventParams = new HashMap();
            eventParams.put("resultCode", "0");
            eventParams.put("duration", System.currentTimeMillis() - startTime);
            AssetInterface assetInterface = selectedAssets.get(0);
            if (assetInterface instanceof BaseAsset) {
                BaseAsset part = (BaseAsset) assetInterface;
                eventParams.put("captureType", part.captureFrom);
                captureType = part.captureFrom;
            }
            MediaEventLogger.logEvent("selectEnd", eventParams);
            // Selection succeeded, switch to OneFilmState to handle the result.
            CreativeStateManager.getInstance().setCreativeState(CreativeStateManager.mOneFilmState);
            ListStateParams listStateParams = new ListStateParams();
            listStateParams.setCreativeConfig((((CreativeStateParams) getParams()).getCreativeConfig()));
            listStateParams.setContext((((CreativeStateParams) getParams()).getContext()));
            CreativeStateManager.getInstance().getCreativeState().handle(selectedAssets, listStateParams, additionParams);
        }

        @Override
        public void onError(int code, String label) {
            showResultWithError(code, label);
            Map<String, Object> eventParams = new HashMap();
            eventParams.put("resultCode", "1");
            eventParams.put("duration", System.currentTimeMillis() - startTime);
            MediaEventLogger.logEvent("selectEnd", eventParams);
        }

        @Override
        public void onSelectCanceled() {
            finishWithResult();
            Map<String, Object> eventParams = new HashMap();
            eventParams.put("resultCode", "2");
            eventParams.put("duration", System.currentTimeMillis() - startTime);
            MediaEventLogger.logEvent("selectEnd", eventParams);
        }
    };
    /**
     * Only the keys are used; the values are ignored. A null map removes nothing.
     */
    private Map excludedParams = null;

    /**
     * Returns the same instance that every flow step is given, so direct calls and step results
     * follow the same path.
     */
    public AssetSelectCallback getSelectCallback() {
        return selectCallback;
    }

    /**
     * Keys to exclude from additionParams.
     */
    public void setExcludedParams(Map excludedParams) {
        this.excludedParams = excludedParams;
    }

    /**
     * Remove configured excluded keys from additionParams.
     */
    public void removeExcludedParams() {
        if (excludedParams != null) {
            for (Object key : excludedParams.keySet()) {
                additionParams.remove(key);
            }
        }
    }
}
