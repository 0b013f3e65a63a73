/*
 * Drives the media creation and upload flow of the CreativeFacade singleton from Dart over the
 * "wdb_send_media" channel. onSafeMethodCall first picks an Android context, turns the arguments
 * into a map and dispatches by method name. startProcess builds and starts a CreativeConfig. The
 * select, edit, preview, delete, cover and reorder calls change the facade's asset list and reply
 * with it converted to maps, and the draft calls load, save or delete by draftId. Most asset calls
 * reply later from an AssetsCallback, and several cancel or failure paths reply with the asset
 * list held in CreativeStateManager's result state. Upload progress and outcome are pushed back to
 * Dart as separate channel invocations, not through the call's reply.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.operation.DeleteOperation;
import com.jalnelix.android.lib.media.base.operation.EditOperation;
import com.jalnelix.android.lib.media.base.operation.PreviewOperation;
import com.jalnelix.android.lib.media.base.operation.SelectCoverOperation;
import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.callback.UploadCallback;
import com.jalnelix.android.lib.media.state.CreativeStateManager;
import com.jalnelix.android.lib.media.state.params.ExtraCropModeParams;
import com.jalnelix.android.lib.media.upload.bean.UploadedAsset;
import com.jalnelix.android.lib.media.util.AssetsUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.ScreenAdaptUtil;
import com.jalnelix.flutter.hybridrouter.RouterManager;
import com.jalnelix.flutter.hybridrouter.page.RouterPage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

/**
 * @name SendMediaPlugin
 */
public class SendMediaPlugin extends SafeFlutterPlugin {
    /**
     * Static and shared across instances. Upload callbacks read it when they fire, so after a
     * detach it is null and their pushes are skipped.
     */
    private static MethodChannel channel;

    public static void register(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), "wdb_send_media");
        SendMediaPlugin sendMediaPlugin = new SendMediaPlugin();
        channel.setMethodCallHandler(sendMediaPlugin);
    }

    @Override
    public void onSafeAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "wdb_send_media");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel = null;
    }

    @Override
    public void onSafeMethodCall(@NonNull MethodCall call, @NonNull SafeMethodCallHandler.SafeResult result) throws Exception {
        // The context preferred is the current router page's context, then the top activity. The
        // application context remains only if the router lookup throws before either is assigned.
        Context context = WDUT.getApplication();
        try {
            RouterPage page = RouterManager.getInstance().getCurrentPage();
            if (page != null && page.getContext() != null) {
                context = page.getContext();
            } else {
                context = ScreenAdaptUtil.getTopActivity();
            }
        } catch (Exception e) {
        }
        Object argument = call.arguments();
        // Arguments that are not a map become an empty map. Handlers that unbox keys directly need
        // those keys to be present, and unknown method names reach the default branch without a
        // reply.
        Map args = new HashMap();
        if (argument instanceof Map) {
            args = (Map) argument;
        }
        switch (call.method) {
            case "startProcess":
                startProcess(args, result);
                break;
            case "isUploading":
                isUploading(args, result);
                break;
            case "selectMedia":
                selectMedia(context, args, result);
                break;
            case "operateMedia":
                operateMedia(context, args, result);
                break;
            case "findMediaDraft":
                findMediaDraft(context, args, result);
                break;
            case "saveMediaDraft":
                saveMediaDraft(args, result);
                break;
            case "deleteMediaDraft":
                deleteMediaDraft(args, result);
                break;
            case "orderMedia":
                orderMedia(context, args, result);
                break;
            case "uploadMedia":
                uploadMedia(context, args, result);
                break;
            case "finishProcess":
                finishProcess(args, result);
                break;
            default:
                break;
        }
    }

    /**
     * 是否正在发布
     */
    private void isUploading(Map args, SafeMethodCallHandler.SafeResult result) {
        result.success(CreativeFacade.getInstance().isPublishing());
    }

    /**
     * 查询草稿
     */
    private void findMediaDraft(Context context, Map args, SafeMethodCallHandler.SafeResult result) {
        // draftId is null when the key is absent. A failed lookup still replies success with an
        // empty converted list, so a failure reaches Dart as an empty draft.
        String draftId = (String) args.get("draftId");
        CreativeFacade.getInstance().getDraftAssetsAsync(draftId, new AssetsCallback() {
            @Override
            public void onResult(List<AssetInterface> assetList) {
                result.success(convertAssets(context, assetList));
            }

            @Override
            public void onFailed(int resultCode, String msg) {
                result.success(convertAssets(context, new ArrayList<AssetInterface>()));
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 删除草稿
     */
    private void deleteMediaDraft(Map args, SafeMethodCallHandler.SafeResult result) {
        String draftId = (String) args.get("draftId");
        CreativeFacade.getInstance().deleteDraftAssets(draftId);
        result.success(true);
    }

    /**
     * 保存草稿
     */
    private void saveMediaDraft(Map args, SafeMethodCallHandler.SafeResult result) {
        // Saves the facade's current edited assets under draftId; the reply is true without
        // waiting on any result from the facade.
        String draftId = (String) args.get("draftId");
        CreativeFacade.getInstance().saveEditedAssets(draftId);
        result.success(true);
    }

    /**
     * 开始
     */
    private void startProcess(Map args, SafeMethodCallHandler.SafeResult result) {
        // Each integer key read below must be present as an Integer. A value of 0 or less leaves
        // the business config's own default for that setting.
        CreativeFacade creativeFacade = CreativeFacade.getInstance();
        CreativeConfig creativeConfig = creativeFacade.createBusinessConfig();
        int videoMinRecTime = (Integer) args.get("videoMinRecTime");
        if (videoMinRecTime > 0) {
            creativeConfig.setMinRecordVideoLength(videoMinRecTime);
        }
        int videoMaxRecTime = (Integer) args.get("videoMaxRecTime");
        if (videoMaxRecTime > 0) {
            creativeConfig.setMaxRecordVideoLength(videoMaxRecTime);
        }
        int videoMinSelectTime = (Integer) args.get("videoMinSelectTime");
        if (videoMinSelectTime > 0) {
            creativeConfig.setMinSelectVideoDuration(videoMinSelectTime);
        }
        int videoMaxSelectTime = (Integer) args.get("videoMaxSelectTime");
        if (videoMaxSelectTime > 0) {
            creativeConfig.setMaxSelectVideoDuration(videoMaxSelectTime);
        }
        int videoMaxClipTime = (Integer) args.get("videoMaxClipTime");
        if (videoMaxClipTime > 0) {
            creativeConfig.setMaxCutterVideoLength(videoMaxClipTime);
        }
        int videoMinClipTime = (Integer) args.get("videoMinClipTime");
        if (videoMinClipTime > 0) {
            creativeConfig.setMinCutterVideoLength(videoMinClipTime);
        }
        int videoLimitSize = (Integer) args.get("videoLimitSize");
        if (videoLimitSize > 0) {
            creativeConfig.setMaxVideoFileSize(videoLimitSize);
        }
        int videoMaxBitRate = (Integer) args.get("videoMaxBitRate");
        if (videoMaxBitRate > 0) {
            creativeConfig.setMaxVideoBitrate(videoMaxBitRate);
        }
        // GIF output is configured only when all three values are positive; for example, duration
        // 3, fps 10 and width 0 skips it. configGif takes fps first, then duration, then width.
        int videoGifDuration = (Integer) args.get("videoGifDuration");
        int videoGifFps = (Integer) args.get("videoGifFps");
        int videoGifWidth = (Integer) args.get("videoGifWidth");
        if (videoGifDuration > 0 && videoGifFps > 0 && videoGifWidth > 0) {
            creativeConfig.configGif(videoGifFps, videoGifDuration, videoGifWidth);
        }
        int photoMaxNum = (Integer) args.get("photoMaxNum");
        if (photoMaxNum > 0) {
            creativeConfig.setMaxImageCount(photoMaxNum);
        }
        int videoMaxNum = (Integer) args.get("videoMaxNum");
        if (videoMaxNum > 0) {
            creativeConfig.setMaxVideoCount(videoMaxNum);
        }
        int pickerRowCount = (Integer) args.get("pickerRowCount");
        if (pickerRowCount > 0) {
            creativeConfig.setPickerRowCount(pickerRowCount);
        }
        // These keys are optional and applied only when present and non-null, with uploadScope as
        // a String and showGlobalProgress as a Boolean.
        if (args.containsKey("uploadScope") && args.get("uploadScope") != null) {
            creativeConfig.setScope((String) args.get("uploadScope"));
        }
        if (args.containsKey("showGlobalProgress") && args.get("showGlobalProgress") != null) {
            creativeConfig.setShowProcessView((Boolean) args.get("showGlobalProgress"));
        }
        // Only modes 1 and 2 are applied; any other value keeps the default select mode.
        int selectMode = (Integer) args.get("selectMode");
        if (selectMode > 0) {
            if (selectMode == 1) {
                creativeConfig.setSelectMode(1);
            } else if (selectMode == 2) {
                creativeConfig.setSelectMode(2);
            }
        }
        int assetMaxNumber = (Integer) args.get("assetMaxNum");
        if (assetMaxNumber > 0) {
            creativeConfig.setMaxTotalCount(assetMaxNumber);
        }
        // Compression is switched on whatever the arguments say.
        creativeConfig.setMakeCompress(true);
        if (args.containsKey("from")) {
            creativeConfig.setBusinessFrom((String) args.get("from"));
        }
        // The reply carries whether the flow started, under success, and the current media session
        // id, under mediaSessionId.
        boolean flag = creativeFacade.startCreateFlow(creativeConfig);
        Map reply = new HashMap();
        reply.put("success", flag);
        reply.put("mediaSessionId", SessionUTUtil.getSessionId());
        result.success(reply);
    }

     /**
     * 选择媒体
     */
    private void selectMedia(final Context context, Map args, final SafeMethodCallHandler.SafeResult result) {
        CreativeFacade creativeFacade = CreativeFacade.getInstance();
        // An absent or unrecognised mediaType keeps DEFAULT.
        WDMediaAssetType originType = WDMediaAssetType.DEFAULT;
        if (args.containsKey("mediaType")) {
            String mediaType = (String) args.get("mediaType");
            if ("image".equals(mediaType)) {
                originType = WDMediaAssetType.IMAGE;
            } else if ("video".equals(mediaType)) {
                originType = WDMediaAssetType.VIDEO;
            } else if ("default".equals(mediaType)) {
                originType = WDMediaAssetType.DEFAULT;
            }
        }
        Map creativeParams = null;
        // directElection must be a Boolean when present. When it is true, the picker gets an
        // extraCrop JSON string with cropping turned off; otherwise creativeParams stays null.
        if (args.containsKey("directElection") && (Boolean) (args.get("directElection"))) {
            creativeParams = new HashMap();
            ExtraCropModeParams extraCropModeParams = new ExtraCropModeParams();
            extraCropModeParams.setHasCrop(false);
            String extraCropModeStr = JSON.toJSONString(extraCropModeParams);
            creativeParams.put("extraCrop", extraCropModeStr);
        }
        creativeFacade.addAssets(context, originType, creativeParams, new AssetsCallback() {
            @Override
            public void onResult(List<AssetInterface> assetList) {
                result.success(convertAssets(context, assetList));
            }

            @Override
            public void onFailed(int resultCode, String msg) {
                result.error(resultCode + "", msg, null);
            }

            // Cancelling the selection replies with the asset list already held in the result
            // state, so Dart gets the unchanged selection rather than an error.
            @Override
            public void onCancel() {
                replyWithAssets(context, result);
            }
        });
    }

    /**
     * 操作媒体
     */
    private void operateMedia(final Context context, Map args, final SafeMethodCallHandler.SafeResult result) {
        // operation is matched against the type codes of newly built operation objects; a code
        // that matches none of the four branches sends no reply.
        int currentIndex = (Integer) args.get("currentIndex");
        int operation = (Integer) args.get("operation");
        CreativeFacade creativeFacade = CreativeFacade.getInstance();
        // Compression is switched on in the live config before whichever of the four operations
        // runs.
        creativeFacade.getCurrentConfig().setMakeCompress(true);
        if (operation == new EditOperation().operationType()) {
            creativeFacade.editAssetAsync(context, currentIndex, new AssetsCallback() {
                @Override
                public void onResult(List<AssetInterface> assetList) {
                    result.success(convertAssets(context, assetList));
                }

                @Override
                public void onFailed(int resultCode, String msg) {
                    result.error(resultCode + "", msg, null);
                }

                @Override
                public void onCancel() {
                    replyWithAssets(context, result);
                }
            });
        } else if (operation == new PreviewOperation().operationType()) {
            // A preview failure is answered with the current result-state list instead of an
            // error, unlike edit and cover.
            creativeFacade.previewAssetAsync(context, currentIndex, new AssetsCallback() {
                @Override
                public void onResult(List<AssetInterface> assetList) {
                    result.success(convertAssets(context, assetList));
                }

                @Override
                public void onFailed(int resultCode, String msg) {
                    replyWithAssets(context, result);
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (operation == new DeleteOperation().operationType()) {
            // Delete runs synchronously: the facade returns the remaining list, which is converted
            // and sent at once.
            result.success(convertAssets(context, creativeFacade.deleteAsset(currentIndex)));
        } else if (operation == new SelectCoverOperation().operationType()) {
            creativeFacade.selectCover(context, currentIndex, new AssetsCallback() {
                @Override
                public void onResult(List<AssetInterface> assetList) {
                    result.success(convertAssets(context, assetList));
                }

                @Override
                public void onFailed(int resultCode, String msg) {
                    result.error(resultCode + "", msg, null);
                }

                @Override
                public void onCancel() {
                    replyWithAssets(context, result);
                }
            });
        }
    }

    /**
     * 排序
     */
    private void orderMedia(final Context context, Map args, final SafeMethodCallHandler.SafeResult result) {
        // Moves the asset at currentIndex to newIndex. Both keys must be present as Integers, and
        // a failed move replies with the current list.
        int currentIndex = (Integer) args.get("currentIndex");
        int newIndex = (Integer) args.get("newIndex");
        CreativeFacade.getInstance().moveAssetAsync(currentIndex, newIndex, new AssetsCallback() {
            @Override
            public void onResult(List<AssetInterface> assetList) {
                result.success(convertAssets(context, assetList));
            }

            @Override
            public void onFailed(int resultCode, String msg) {
                replyWithAssets(context, result);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 开始上传
     */
    private void uploadMedia(final Context context, Map args, final SafeMethodCallHandler.SafeResult result) {
        final CreativeFacade creativeFacade = CreativeFacade.getInstance();
        // saveVideoToLocal must be present as a Boolean. The call's reply is sent as soon as
        // publish returns; progress, success and failure arrive later as onUploadProcess,
        // onUploadSuccess and onUploadFail invocations.
        creativeFacade.publish((Boolean) args.get("saveVideoToLocal"), context, new UploadCallback() {
            @Override
            public void onUploadProgress(int progress) {
                if (!creativeFacade.getCurrentConfig().isShowProcessView()) { // 不使用全局进度条时才上报flutter
                    Map map = new HashMap();
                    map.put("progress", progress);
                    // The field is read into a local so the null check and the invoke see the same
                    // channel, even if a detach clears the field in between.
                    MethodChannel current = channel;
                    if (current != null) {
                        current.invokeMethod("onUploadProcess", map);
                    }
                }
                // The facade's own progress is updated on every tick, with an empty thumbnail
                // path.
                creativeFacade.updatePublishProgress(progress, "");
            }

            @Override
            public void onUploadSuccess(UploadedAsset uploadedAsset) {
                Map map = new HashMap();
                // Field mapping: vid becomes videoId, size becomes videoSize, cover_url becomes
                // videoThumbnailUrl and picUrls becomes imageUrls.
                map.put("videoId", uploadedAsset.vid);
                map.put("videoSize", uploadedAsset.size);
                map.put("videoThumbnailUrl", uploadedAsset.cover_url);
                map.put("imageUrls", uploadedAsset.picUrls);
                MethodChannel current = channel;
                if (current != null) {
                    current.invokeMethod("onUploadSuccess", map);
                }
                // The facade's shared compressed map is cleared only on success; the failure path
                // leaves it as it is.
                CreativeFacade.getCompressedMap().clear();
            }

            @Override
            public void onFail(int code, String errorMessage) {
                Map map = new HashMap();
                map.put("code", code);
                map.put("message", errorMessage);
                Log.i("<> uploadMedia"," onFail ");
                MethodChannel current = channel;
                if (current != null) {
                    current.invokeMethod("onUploadFail", map);
                }
            }
        });
        result.success(null);
    }

    /**
     * 关闭
     */
    private void finishProcess(Map args, SafeMethodCallHandler.SafeResult result) {
        CreativeFacade creativeFacade = CreativeFacade.getInstance();
        // Ends the facade's create flow; no arguments are read.
        creativeFacade.finishCreateFlow();
        result.success(null);
    }

    /**
     * Conversion of asset objects into channel-friendly maps is left to AssetsUtils.
     */
    private List<Map> convertAssets(Context context, List<AssetInterface> assets) {
        return AssetsUtils.covertAssetList(context, assets);
    }

    public void replyWithAssets(Context context, SafeMethodCallHandler.SafeResult result) {
        // Reads the shared result state rather than anything returned by a facade call, so it
        // reflects whatever list the flow currently holds.
        List<AssetInterface> assetList = CreativeStateManager.mResultState.getAssetList();
        result.success(convertAssets(context, assetList));
    }
}
