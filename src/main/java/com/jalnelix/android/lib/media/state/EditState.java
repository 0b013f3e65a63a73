/*
 * EditState routes picked, captured or template assets into the matching editing flow and then
 * hands the outcome to the next creative state. editAssets converts the raw assets into editable
 * ones and takes the main asset from the index. It may filter the list to the main asset's type,
 * then chooses among crop, direct compression, picker-with-crop, skip-edit and default editor
 * paths. Each path that runs a flow reports through the callback from createEditCallback, which
 * switches CreativeStateManager to the result, capture or error handling and logs the elapsed
 * time. The argsParams map is shared and changed along the way: keys such as createSame and play
 * are removed.
 */
package com.jalnelix.android.lib.media.state;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.media.CaptureFlowManager;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.BaseAsset;
import com.jalnelix.android.lib.media.base.ImageAssetInfo;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.flow.AssetListProcessor;
import com.jalnelix.android.lib.media.base.flow.FlowCallback;
import com.jalnelix.android.lib.media.base.util.CacheFileManager;
import com.jalnelix.android.lib.media.choose.PickerService;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.image.ImageEditResultReceiver;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.image.data.TakePhotoAsset;
import com.jalnelix.android.lib.media.image.ucrop.UCropRequest;
import com.jalnelix.android.lib.media.state.params.CreativeStateParams;
import com.jalnelix.android.lib.media.state.params.ExtraCropModeParams;
import com.jalnelix.android.lib.media.state.params.ExtraParams;
import com.jalnelix.android.lib.media.state.params.MediaStateParams;
import com.jalnelix.android.lib.media.state.params.ResultStateParams;
import com.jalnelix.android.lib.media.state.params.StateParams;
import com.jalnelix.android.lib.media.template.bean.TemplateOutAsset;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.media.util.AssetCounter;
import com.jalnelix.android.lib.media.util.AssetStore;
import com.jalnelix.android.lib.media.util.MediaEventLogger;

import melrelor.bitmap2.ImageCompressor;
import melrelor.editor.VideoEditor2;
import melrelor.params.PlayParams;
import melrelor.permission.PermissionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * 编辑状态
 * </p>
 **/
public class EditState extends AbstractCreativeState {

    /**
     * Used both as the log tag and as the value returned by currentStatus.
     */
    private static final String EDIT_STATE_NAME = "EditState";

    /**
     * The params argument is cast to MediaStateParams, so any other StateParams subtype throws
     * ClassCastException here.
     */
    @Override
    public void handleAssets(List assets, StateParams params, final Map requestArams) {
        editAssets(assets, (MediaStateParams) params, requestArams);
    }

    /**
     * 编辑图片、视频、相册、模板
     */
    public void editAssets(List<AssetInterface> assets, final MediaStateParams params, final Map argsParams) {
        // The start time goes into the callback so that assetOperateEnd can report the elapsed
        // duration in milliseconds.
        long startTime = System.currentTimeMillis();
        Map<String, Object> startParams = new HashMap<>();
        startParams.put("operateType", "1");
        MediaEventLogger.logEvent("assetOperateStart", startParams);
        // With no assets, only a request that carries a play entry goes on, into the picture
        // template flow with a null list and index 0. Otherwise the method returns without calling
        // any callback or logging an end event.
        if (assets == null || assets.size() == 0) {
            if (argsParams.containsKey("play")) {
                // The value must be a String holding valid JSON; a different type or malformed
                // text throws before the flow lookup runs.
                com.alibaba.fastjson.JSONObject.parseObject((String) argsParams.get("play"));
                AssetListProcessor flow = CaptureFlowManager.findPicTemplateFlow();
                if (flow != null) {
                    // The callback gets a null filtered asset, so mergeAssets puts nothing back
                    // into the list.
                    flow.process(params.getContext(), null, 0, false, params.getCreativeConfig(), argsParams, createEditCallback(params, startTime, null, 0, argsParams));
                }
            }
            return;
        }

        // 转换 Asset
        final List<AssetInterface> editAssets = convertAssets(assets, params);
        // 默认位置
        int position = params.getIndex();
        // 主素材
        final AssetInterface curAsset = editAssets.get(position);
        // The flow is looked up from the main asset alone. A null flow is reported through
        // finishWithError with code -1 instead of through a callback.
        final AssetListProcessor flow = CaptureFlowManager.findAssetFlow(curAsset);
        if (flow == null) {
            finishWithError(-1, "编辑服务被异常销毁", argsParams);
            return;
        }

        // 过滤 List
        AssetInterface firstAsset = null;
        // firstAsset and index record an asset removed by the type filter so that mergeAssets can
        // reinsert it later; they stay null and 0 when nothing is removed.
        int index = 0;
        List<AssetInterface> processList = editAssets;
        //判断当前素材的类型是否与其他素材类型一致
        //存在不一致则为对应主素材选择相同类型的素材
        if( curAsset.getAssetType() == WDMediaAssetType.IMAGE && AssetCounter.hasMixedTypes( editAssets )) {
            // The capacity of 5 is only an initial size hint; the list grows as needed.
            processList = new ArrayList<>(5);
            for (int i = 0; i < editAssets.size(); i++) {
                AssetInterface asset = editAssets.get(i);
                if (asset.getAssetType() == curAsset.getAssetType()) {
                    processList.add(asset);
                } else {
                    firstAsset = asset;
                    index = i;
                }
            }
        }

        // captureFrom 为 2 时，类型 1 和 4 的 createSame 参数不再传递
        if(processList != null && processList.size() > 0){
            AssetInterface editPhotoAsset = processList.get(0);
            if(   editPhotoAsset != null
               && editPhotoAsset instanceof EditPhotoAsset
               && ((EditPhotoAsset) editPhotoAsset).captureFrom == 2 ) {
                // A non-String value or malformed JSON is printed and ignored, and createSame then
                // stays in the map.
                try {
                    if( argsParams.containsKey( "createSame" ) ){
                        String createSame = (String) argsParams.get( "createSame" );
                        JSONObject jsonObject = new JSONObject( createSame );
                        // The default of -1 means a missing type field never matches 1 or 4.
                        String type = jsonObject.optString( "type", "-1" );
                        if( TextUtils.equals( type, "1" ) || TextUtils.equals( type, "4" )){
                            argsParams.remove( "createSame" );
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // findIndex is the main asset's position inside processList; it equals position when
        // processList is still the unfiltered list.
        final int findIndex = findAssetIndex( editAssets, position, curAsset, processList );


        final int finalIndex = index;
        final AssetInterface finalFirstAsset = firstAsset;
        // One callback is built here and shared by every branch below, so all outcomes carry the
        // same start time and the same filtered-asset data.
        final FlowCallback<AssetInterface> callback = createEditCallback( params, startTime, finalFirstAsset, finalIndex, argsParams );
        // Single crop mode takes precedence over the isReady and skip-edit checks below.
        if (params.getCropParams() != null && params.getCropParams().isSingleCropMode()) {
            // 单图片，需要裁剪
            ExtraCropModeParams cropParams = params.getCropParams();
            // With crop enabled and an image as main asset, processAll crops the whole filtered
            // list using the crop settings. No index, creative config or argsParams are passed on
            // this path.
            if( cropParams.isHasCrop() && curAsset.getAssetType() == WDMediaAssetType.IMAGE ) {
                flow.processAll( params.getContext(),
                        processList,
                        cropParams.isCircleCrop(),
                        cropParams.getCropMode(),
                        cropParams.getCustomizeRatio(),
                        cropParams.isHideLoadingOnCrop(),
                        callback);
                return;
            } else {
                // An image without crop either opens the editor directly when captureFrom is 2, or
                // is compressed in the background and returned without opening an editor.
                if (curAsset.getAssetType() == WDMediaAssetType.IMAGE){
                    EditPhotoAsset editPhotoAsset = (EditPhotoAsset) processList.get(0);
                    // captureFrom 为 2 时直接进入编辑
                    if(editPhotoAsset.captureFrom == 2){
                        flow.process(params.getContext(), processList, findIndex, params.isActive(), params.getCreativeConfig(), argsParams, callback);
                        return;
                    }

                    // Local listeners are told to show a loading indicator before compression
                    // starts.
                    Intent clickLoad = new Intent();
                    clickLoad.setAction("clickLoad");
                    clickLoad.putExtra("clickLoading","show");
                    LocalBroadcastManager.getInstance((((MediaStateParams) mParams).getContext()).getApplicationContext()).sendBroadcast(clickLoad);

                    final List<AssetInterface> finalProcessList = processList;
                    // Compression is submitted to the computation executor, so editAssets returns
                    // before the result arrives.
                    VExecutorManager.INSTANCE.computation().submit(() -> {
                        sendEditResult(callback, editPhotoAsset, finalProcessList, params);
                    });
                } else {
                    // A non-image main asset in single crop mode without crop skips editing. It
                    // reports success with the full converted list, not processList.
                    callback.onSuccess(editAssets);
                }
            }
        }
        else if(params.isReady()) {
            // The picker requester must be registered before the flow runs, so that a later
            // permission request can reach it.
            launchImagePicker();
            flow.processWithConfig(params.getContext(), processList, findIndex, params.getCreativeConfig(), callback);
        } else if(PlayParams.isSegmentPlayWithoutEdit(argsParams) || PlayParams.isPlayGroundWithoutEdit(argsParams) ) {
            Log.i(EDIT_STATE_NAME," on media edit success ");
            callback.onSuccess(processList);
        } else {
            // 默认状态直接进入相应编辑器
            flow.process(params.getContext(), processList, findIndex, params.isActive(), params.getCreativeConfig(), argsParams, callback);
        }
    }

    /**
     * Sends each asset's thumbnail path through ImageCompressor.compressAll and reports one
     * EditPhotoAsset per compressed path, with the crop path set to that same file. Only the first
     * asset's state goes to the receiver. Any exception is printed and reported to the callback as
     * an error.
     */
    private static void sendEditResult(FlowCallback callback, EditPhotoAsset editPhotoAsset, List<AssetInterface> processList, MediaStateParams params) {
        try {
            // The receiver wraps the same callback that editAssets built, so the compressed result
            // ends in that callback's success or error handling.
            ImageEditResultReceiver receiver = new ImageEditResultReceiver(callback,editPhotoAsset.getAssetState());
            Bundle resultBundle = new Bundle();
            ArrayList editPhotoAssetList = new ArrayList<>();
            List<String> paths = new ArrayList<>();
            for (AssetInterface editAsset : processList) {
                paths.add(editAsset.getThumbnailImage());
            }
            List<String> compressedPaths = ImageCompressor.compressAll(params.getContext(), paths, -1);
            // One EditPhotoAsset is built per returned path, so the result size follows what
            // compressAll returns, not processList.
            for (String compressedPath : compressedPaths) {
                EditPhotoAsset compressedEditAsset = new EditPhotoAsset(compressedPath);
                compressedEditAsset.setCropPath(compressedPath);
                editPhotoAssetList.add(compressedEditAsset);
            }
            // The assets are sent as a parcelable list under result_data with RESULT_OK.
            resultBundle.putParcelableArrayList("result_data", editPhotoAssetList);
            receiver.send(Activity.RESULT_OK, resultBundle);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures use code -1 together with the exception message, which may be null.
            callback.onError(-1, e.getMessage());
        }
    }

    /**
     * Nothing is launched here; the code only installs a requester on the PermissionManager
     * singleton that replaces any earlier one. request opens the picker through PickerService.
     * requestWithList crops the first path into a cache JPEG and returns the cropped paths through
     * onGranted.
     */
    private void launchImagePicker(){
        PermissionManager.getInstance().setRequester(new PermissionManager.PermissionRequester() {
            @Override
            public void request(Activity activity) {
                Intent intent = PickerService.createIntent("image_no_gif", false, 1, 1, true);
                activity.startActivity(intent);
            }

            @Override
            public void requestWithList(final Activity activity, List<String> list) {
                // Only list.get(0) is cropped, so an empty list throws IndexOutOfBoundsException.
                Uri destination = Uri.fromFile(
                        new File(CacheFileManager.createCompressedImagePath("singleCropModeConfig_file" + ".jpg")));

                //图片裁剪请求配置
                UCropRequest imageProcessor =
                        UCropRequest.of( Uri.fromFile(
                                new File(list.get(0))),
                                destination
                        );
                // The aspect ratio is read from the VideoEditor2 singleton when the crop starts,
                // not when the requester is installed.
                imageProcessor.setAspectRatio(VideoEditor2.getInstance().getAspectRatio());

                imageProcessor.createIntent(activity)
                        .putExtra("com.jalnelix.android.lib.media.imagebox.JustCrop", true)
                        .putExtra( "com.jalnelix.android.lib.media.image.UCropActivity_result_receiver",
                                new ImageEditResultReceiver( new FlowCallback<EditPhotoAsset>() {
                                    @Override
                                    public void onSuccess(List<EditPhotoAsset> assets) {
                                        // Crop paths are collected in the same order as the
                                        // returned assets before being passed to onGranted.
                                        List<String> result = new ArrayList<>();
                                        for (EditPhotoAsset asset: assets) {
                                            result.add(asset.getCropPath());
                                        }
                                        PermissionManager.getInstance().onGranted(result);
                                    }

                                    @Override
                                    public void onError(int code, String message) {

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                },2));
                imageProcessor.start(activity);
            }
        });


    }

    /**
     * The result state's existing params are reused when present and overwritten. Failure is
     * encoded as position 1, the error code in total and the message in label, and then the
     * now-current state handles the previous asset list.
     */
    private void finishWithError(int code, String message, Map argsParams) {
        CreativeStateManager.getInstance().setCreativeState(CreativeStateManager.mResultState);
        ResultStateParams params = CreativeStateManager.mResultState.getParams();
        if (params == null) {
            params = new ResultStateParams();
        }
        params.setCreativeConfig(((MediaStateParams) this.getParams()).getCreativeConfig());
        params.setContext(((MediaStateParams) this.getParams()).getContext());
        // This is read after setCreativeState, so the list comes from whichever state is now
        // current.
        List<AssetInterface> lastAssets = CreativeStateManager.getInstance().getCreativeState().getAssetList();
        params.setPosition(1);
        params.setTotal(code);
        params.setLabel(message);
        params.setEnabled(true);
        CreativeStateManager.getInstance().getCreativeState().handle(lastAssets, params, argsParams);
    }

    /**
     * This does the same as finishWithError, but with position 2 and no code or label. In this
     * class 0 marks success, 1 error and 2 cancel.
     */
    private void finishWithCancel(Map argsParams) {
        CreativeStateManager.getInstance().setCreativeState(CreativeStateManager.mResultState);
        ResultStateParams params = CreativeStateManager.mResultState.getParams();
        if (params == null) {
            params = new ResultStateParams();
        }
        params.setCreativeConfig(((MediaStateParams) this.getParams()).getCreativeConfig());
        params.setContext(((MediaStateParams) this.getParams()).getContext());
        List<AssetInterface> lastAssets = CreativeStateManager.getInstance().getCreativeState().getAssetList();
        params.setPosition(2);
        params.setEnabled(true);
        CreativeStateManager.getInstance().getCreativeState().handle(lastAssets, params, argsParams);
    }

    /**
     * A null context is skipped silently. Otherwise a local broadcast with the finish-template
     * action is sent.
     */
    private void sendFinishTemplateBroadcast(Context context) {
        if (context == null) {
            return;
        }

        Intent postButtonClick = new Intent();
        postButtonClick.setAction("com.jalnelix.com.android.finishTemplateCapturePages");
        LocalBroadcastManager.getInstance(context).sendBroadcast(postButtonClick);
    }


    /**
     * This expects a non-empty list, because the first asset supplies captureType for the
     * selectEnd event.
     */
    private void finishSelection(List<AssetInterface> assets, Map argsParams) {
        Map<String,Object> params = new HashMap<>();
        params.put("resultCode","0");
        AssetInterface tempAsset = assets.get(0);
        if( tempAsset instanceof BaseAsset ){
            params.put("captureType",((BaseAsset) tempAsset).captureFrom);
        }
        MediaEventLogger.logEvent("selectEnd",params);
        // The edit state is re-entered with fresh params: active, not ready, index 0, the same
        // config and context, and the capture state's crop and extra params when they exist.
        CreativeStateManager.getInstance().setCreativeState(CreativeStateManager.mEditState);
        MediaStateParams editStateParams = new MediaStateParams();
        editStateParams.setActive(true);
        editStateParams.setCreativeConfig(((MediaStateParams) this.getParams()).getCreativeConfig());
        editStateParams.setReady(false);
        editStateParams.setContext(((MediaStateParams) this.getParams()).getContext());

        if(CreativeStateManager.mCaptureState != null && CreativeStateManager.mCaptureState.mParams  != null){
            // 沿用拍摄状态的裁剪参数和额外参数
            ExtraCropModeParams cropParams = ((CreativeStateParams)CreativeStateManager.mCaptureState.mParams).getCropParams();
            if (cropParams != null) {
                editStateParams.setCropParams(cropParams);
            }
            ExtraParams extraParams = ((CreativeStateParams)CreativeStateManager.mCaptureState.mParams).getExtraParams();
            if (extraParams != null) {
                editStateParams.setExtraParams(extraParams);
            }
        }

        // Index 0 makes the first asset the main asset in editAssets.
        editStateParams.setIndex(0);
        CreativeStateManager.getInstance().getCreativeState().handle(assets, editStateParams, argsParams);
    }


    private FlowCallback<AssetInterface> createEditCallback( final MediaStateParams params, final long startTime,
                                                             final AssetInterface editPhotoAsset, final int index, final Map argsParams ) {
        return new FlowCallback<AssetInterface>() {
            @Override
            public void onSuccess(List<AssetInterface> assets) {
                Log.i(EDIT_STATE_NAME," onMediaAssetEditSuccess params: " + argsParams + " is segment: " + PlayParams.isSegmentPlay(argsParams));
                // On success the flow moves to the result state with position 0. The merged list
                // is saved before handle runs.
                CreativeStateManager.getInstance().setCreativeState(CreativeStateManager.mResultState);
                ResultStateParams resultStateParams = new ResultStateParams();
                resultStateParams.setCreativeConfig(params.getCreativeConfig());
                resultStateParams.setContext(params.getContext());
                resultStateParams.setPosition(0);
                resultStateParams.setEnabled(true);
                // mergeAssets changes the list the flow passed in and returns that same list.
                List<AssetInterface> value = mergeAssets(editPhotoAsset, index, assets);
                //直接保存一份数据
                AssetStore.saveAssets(value);
                CreativeStateManager.getInstance().getCreativeState().handle(value, resultStateParams, argsParams);

                Map<String,Object> stringObjectHashMap = new HashMap();
                stringObjectHashMap.put("operateType","1");
                stringObjectHashMap.put("resultCode","0");
                stringObjectHashMap.put("duration", System.currentTimeMillis() - startTime );
                MediaEventLogger.logEvent("assetOperateEnd",stringObjectHashMap);

                //收到编辑成功的消息
                sendFinishTemplateBroadcast(params.getContext());
                // Transient keys are cleared only after the result state has handled the assets,
                // so that handler still sees them.
                clearTransientParams( argsParams );
            }

            @Override
            public void onError(int exception, String message) {
                // The flow's error code and message are passed on unchanged, and the event is
                // logged with resultCode 1.
                finishWithError(exception, message, argsParams );
                Map<String,Object> stringObjectHashMap = new HashMap();
                stringObjectHashMap.put("operateType","1");
                stringObjectHashMap.put("resultCode","1");
                stringObjectHashMap.put("duration", System.currentTimeMillis() - startTime );
                MediaEventLogger.logEvent("assetOperateEnd",stringObjectHashMap);
            }

            @Override
            public void onCancel() {
                // 拍摄进来的编辑，返回拍摄页
                if (params != null && params.isActive()) {
                    returnToCapture();
                } else {
                    finishWithCancel( argsParams );
                    Map<String,Object> stringObjectHashMap = new HashMap();
                    stringObjectHashMap.put("operateType","1");
                    stringObjectHashMap.put("resultCode","2");
                    stringObjectHashMap.put("duration", System.currentTimeMillis() - startTime );
                    MediaEventLogger.logEvent("assetOperateEnd",stringObjectHashMap);
                }
            }

            // The filtered asset is put back at its original index. For active edits, the result
            // state's previous assets are placed in front, so a prior [A] plus an edited [B] gives
            // [A, B]. The list passed in must be mutable.
            private List<AssetInterface> mergeAssets(final AssetInterface editPhotoAsset, final int index, final List<AssetInterface> assets) {
                // 把过滤掉的素材放回原来的位置
                if( editPhotoAsset != null ){
                    assets.add(index, editPhotoAsset);
                }

                // 必须重新查询
                List<AssetInterface> resutList = CreativeStateManager.mResultState.getAssetList();

                // isActive 时把上一次的结果加到最前面
                if (resutList != null && !resutList.isEmpty() && params.isActive()) {
                    assets.addAll(0, resutList);
                }
                return assets;
            }

            // The play entry is dropped and the capture state is set without calling its handle
            // method.
            public void returnToCapture() {
                //返回拍摄页
                if(argsParams.containsKey("play")){
                    argsParams.remove("play");
                }
                CreativeStateManager.getInstance().setCreativeState(CreativeStateManager.mCaptureState);
            }
        };
    }

    /**
     * 清除不需要保存的数据
     */
    private void clearTransientParams(Map params){
        // A null map is ignored.
        if( params == null ) return;
        if( params.containsKey("createSame")){
            params.remove("createSame");
        }
        // type and sceneType are removed only when an id entry is also present.
        if( params.containsKey("id")){
            params.remove("id");
            if( params.containsKey("type")){
                params.remove("type");
            }
            if(params.containsKey("sceneType")){
                params.remove("sceneType");
            }
        }

        if( params.containsKey("play")){
            params.remove("play");
        }

    }


    /**
     * 获取主素材在过滤后列表中的位置
     */
    private int findAssetIndex(List<AssetInterface> assetList, int index, AssetInterface editAsset, List<AssetInterface> processList) {
        // Identity comparison is used. The main asset always passes its own type filter, so it is
        // found whenever a new list was built. For example, [video, image, image] with position 2
        // filters to [image, image] and returns 1.
        if( processList != assetList ){
            //过滤后的数据别移除造成 index 变动
            for (int j = 0; j < processList.size(); j++) {
                if( editAsset == processList.get( j ) ) {
                    index = j;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * 转换 Asset
     */
    private List<AssetInterface> convertAssets(List<AssetInterface> assets, MediaStateParams params) {
        // Assets of any class not handled below are left out, so the result can be shorter than
        // the input.
        List<AssetInterface> inputs = new ArrayList<>();
        for (AssetInterface asset : assets) {
            if (asset instanceof PickerAsset) {
                final PickerAsset pickerAsset = (PickerAsset) asset;
                // Picked videos become a new VideoAssetImpl with from 0 and all cover and
                // thumbnail times set to zero.
                if (pickerAsset.isVideo()) {
                    VideoAssetImpl editVideo = new VideoAssetImpl();
                    editVideo.captureFrom = pickerAsset.captureFrom;
                    editVideo.setDuration(String.valueOf(pickerAsset.getDuration()));
                    editVideo.setFrom(0);
                    editVideo.setPath(pickerAsset.getPath());
                    editVideo.setThumbnailImagePath(pickerAsset.getThumbnailImage());
                    editVideo.setThumbnailImageTime(0);
                    editVideo.setCoverTime(0L);
                    editVideo.setGifCoverStartTime(0L);
                    inputs.add(editVideo);
                } else {
                    // Picked images keep their path as both the edit path and the raw pick path.
                    EditPhotoAsset editPhotoAsset = new EditPhotoAsset(pickerAsset.getPath(),null,null);
                    editPhotoAsset.setRawPickPath(pickerAsset.getPath());
                    editPhotoAsset.captureFrom = pickerAsset.captureFrom;
                    inputs.add(editPhotoAsset);
                }
            } else if (asset instanceof TakePhotoAsset) {
                // 拍照的素材，需要进行转换
                TakePhotoAsset takePhotoAsset = (TakePhotoAsset) asset;
                // A captured photo carries its dynamic filter into the image info. Nonzero filter
                // and effect ids are added to the extra material ids, and a value of 0 means none.
                EditPhotoAsset editPhotoAsset = new EditPhotoAsset(takePhotoAsset.getRawPath(),null,null);
                editPhotoAsset.setRawPickPath(takePhotoAsset.getRawPath());
                ImageAssetInfo imageAssetInfo = editPhotoAsset.getEditContext().getImageInfo();
                if (  takePhotoAsset.getDynamicFilter() != null  ) {
                    imageAssetInfo.setFilterInfo(takePhotoAsset.getDynamicFilter());
                    editPhotoAsset.setFilterId( takePhotoAsset.getDynamicFilter().getIdentifer() );
                }
                if( takePhotoAsset.getFilterId() != 0 ){
                    editPhotoAsset.getExtraMaterialIds().add(takePhotoAsset.getFilterId());
                }
                if( takePhotoAsset.getEffectId() != 0 ){
                    editPhotoAsset.getExtraMaterialIds().add(takePhotoAsset.getEffectId());
                }
                editPhotoAsset.captureFrom = takePhotoAsset.captureFrom;
                inputs.add(editPhotoAsset);
            } else if (asset instanceof VideoAssetImpl) {
                VideoAssetImpl editVideo = (VideoAssetImpl) asset;
                // The existing video object is reused and changed in place; from becomes 1 only
                // for active edits.
                if (params.isActive()) {
                    editVideo.setFrom(1);
                }
                inputs.add(editVideo);
            } else if (asset instanceof EditPhotoAsset) {
                // 编辑器
                inputs.add(asset);
            } else if( asset instanceof TemplateOutAsset){
                // Template output becomes a video with from 3, the template's output path and its
                // suggested cover times.
                VideoAssetImpl editVideo = new VideoAssetImpl();
                TemplateOutAsset templateAssets = (TemplateOutAsset) asset;
                editVideo.captureFrom = templateAssets.captureFrom;
                editVideo.setDuration(String.valueOf(templateAssets.getDuration()));
                editVideo.setFrom(3);
                editVideo.setPath(templateAssets.getOutputPath());
                editVideo.setThumbnailImagePath(asset.getThumbnailImage());
                editVideo.setCoverTime(templateAssets.getSuggestCoverTime());
                editVideo.setGifCoverStartTime(templateAssets.getSuggestGifCoverTime());
                // Any failure while setting the template id is swallowed, and the video is still
                // added without it.
                try {
                    editVideo.getEditContext().getVideoInfo().setVideoTemplateId(((TemplateOutAsset)asset).getVideoTemplateId());
                } catch (Exception e) {
                }


                inputs.add(editVideo);
            }
        }
        return inputs;
    }

    @Override
    public int stateInt() {
        return 2;
    }

    @Override
    String currentStatus() {
        return EDIT_STATE_NAME;
    }

}
