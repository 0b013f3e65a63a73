/*
 * Bridges a Flutter method channel to native media pickers. Each call is routed by method name to
 * one of three pickers. Each picker finds the current hybrid page, builds settings from the call's
 * argument map and answers later from a callback. selectPhoto and selectVideo go through
 * CreativeFacade's create flow: they close any open flow before starting a new one and close it
 * again on every outcome. picker instead launches AssetPickerHelper with a PickerConfig. Picked
 * assets come back as a list of maps, a cancel answers null, and a failure answers with error code
 * "-1".
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.choose.data.MimeType;
import com.jalnelix.android.lib.media.choose.data.PickerConfig;
import com.jalnelix.android.lib.media.create.ui.AssetPickerHelper;
import com.jalnelix.android.lib.media.state.params.ExtraCropModeParams;
import com.jalnelix.android.lib.media.util.AssetsUtils;
import com.jalnelix.flutter.hybridrouter.HybridRouter;
import com.jalnelix.flutter.hybridrouter.page.HybridPage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler.SafeResult;

/**
 * 使用方式，以相册拍照为例：
 * "wdb_img_picker".selectPhoto({"maxCount": maxCount});
 */
public class ImagePickerPlugin extends SafeFlutterPlugin {

    /**
     * Both registration paths use this name, so the Dart side must call the channel by exactly
     * this string.
     */
    private static final String CHANNEL_NAME = "wdb_img_picker";
    /**
     * Set only on engine attach so that detach can unhook the handler. registerWith keeps its
     * channel in a local, so this field stays null on that path.
     */
    MethodChannel channel;

    /**
     * Each registration builds its own plugin instance as the handler. The channel made here is
     * not stored in the field.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(new ImagePickerPlugin());
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        if (channel != null) {
            // Clearing the handler stops further calls from reaching this instance. The null check
            // covers a detach that had no matching attach.
            channel.setMethodCallHandler(null);
        }
        channel = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, final SafeResult result) throws Exception {
        // The raw argument map is passed on as it is, and it may be null when Dart sends no
        // arguments. Any method name not listed here answers notImplemented.
        switch (call.method) {
            case "selectPhoto": {
                Map map = (Map) call.arguments;
                selectPhoto(map, result);
            }
            break;
            case "selectVideo": {
                Map map = (Map) call.arguments;
                selectVideo(map, result);
            }
                break;
            case "picker": {
                picker((Map) call.arguments, result);
            }
            break;
            default:
                result.notImplemented();
                break;
        }

    }

    /**
     * 选择照片
     *
     * @param map
     * @param result
     */
    private void selectPhoto(Map map, final SafeResult result) {
        // The picker needs a live page for its context. Without one the call fails at once with
        // code "-1" and nothing is launched.
        final HybridPage page = HybridRouter.getInstance().getCurrentPage();
        if (page == null) {
            result.error("-1", "没有有效的页面 toSelectPhoto", null);
            return;
        }
        // Defaults to 9 when the map or its maxCount is missing. For example, {"maxCount": 3} caps
        // both the total and the image count at 3 below.
        int maxCount = 9;
        if (map != null&&map.get("maxCount") != null) {
            maxCount = (int) map.get("maxCount");
        }
        // An empty map makes every optional lookup below return null, so each setting keeps its
        // default.
        if (map == null) {
            map = new HashMap();
        }
        Map options = new HashMap();
        // Only crop keys present in the map are copied onto the params. Absent keys keep whatever
        // ExtraCropModeParams starts with.
        ExtraCropModeParams paramModel = new ExtraCropModeParams();
        if (map.get("hasCrop") != null) {
            paramModel.setHasCrop((Boolean) map.get("hasCrop"));
        }
        if (map.get("singleCropMode") != null) {
            paramModel.setSingleCropMode((Boolean) map.get("singleCropMode"));
        }
        if (map.get("singleTabIndex") != null) {
            paramModel.setSingleTabIndex((Integer) map.get("singleTabIndex"));
        }
        if (map.get("circleCrop") != null) {
            paramModel.setCircleCrop((Boolean) map.get("circleCrop"));
        }
        if (map.get("cropMode") != null) {
            paramModel.setCropMode((Integer) map.get("cropMode"));
        }
        // Scope defaults to "follow" and is handed to the business config unchanged.
        String scope = "follow";
        if (map.get("scope") != null) {
            scope = (String) map.get("scope");
        }
        // The crop params reach the facade as a JSON string under the "extraCrop" key.
        options.put("extraCrop", JSON.toJSONString(paramModel));
        // Any create flow left open by an earlier call is closed first, so this call starts from a
        // fresh flow.
        CreativeFacade.getInstance().finishCreateFlow();
        CreativeFacade factory = CreativeFacade.getInstance();
        // Select mode 2, image assets only, with maxCount applied to both the total limit and the
        // image limit.
        factory.startCreateFlow(factory.createBusinessConfig().setSelectMode(2).setMediaAssetType(WDMediaAssetType.IMAGE).setMaxTotalCount(maxCount).setMaxImageCount(maxCount).setScope(scope));
        // The callback fires later. Each of its three outcomes closes the flow and answers the
        // channel result once.
        factory.addAssets(page.getContext(), WDMediaAssetType.IMAGE, options, new AssetsCallback() {
            @Override
            public void onResult(List<AssetInterface> assetList) {
                // Conversion uses the page context captured when the call began, not the page that
                // is current when the callback fires.
                List<Map> photoInfoList = AssetsUtils.covertPickerAssetList(page.getContext(), assetList);
                CreativeFacade.getInstance().finishCreateFlow();
                result.success(photoInfoList);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                CreativeFacade.getInstance().finishCreateFlow();
                result.error("-1", message, null);
            }

            @Override
            public void onCancel() {
                CreativeFacade.getInstance().finishCreateFlow();
                // A cancel is reported as success with null, not as an error, so Dart must read
                // null as "nothing picked".
                result.success(null);
            }
        });
    }

    /**
     * 选择视频
     *
     * @param map
     * @param result
     */
    private void selectVideo(Map map, final SafeResult result) {
        final HybridPage page = HybridRouter.getInstance().getCurrentPage();
        if (page == null) {
            result.error("-1", "没有有效的页面 toSelectVideo", null);
            return;
        }
        // Same empty-map fallback as for photos, so the missing keys read as null.
        if (map == null) {
            map = new HashMap();
        }
        Map options = new HashMap();
        // Only an explicit withEdit of false adds crop params, with cropping switched off. True or
        // a missing key sends no extraCrop entry at all.
        if (map.get("withEdit") != null) {
            if (!(Boolean) map.get("withEdit")) {
                ExtraCropModeParams paramModel = new ExtraCropModeParams();
                paramModel.setHasCrop(false);
                options.put("extraCrop", JSON.toJSONString(paramModel));
            }
        }
        String scope = "follow";
        if (map.get("scope") != null) {
            scope = (String) map.get("scope");
        }
        CreativeFacade.getInstance().finishCreateFlow();
        CreativeFacade factory = CreativeFacade.getInstance();
        // Video picking is fixed at one item: the total and image limits are both 1 whatever the
        // arguments say.
        factory.startCreateFlow(factory.createBusinessConfig().setSelectMode(2).setMediaAssetType(WDMediaAssetType.VIDEO).setMaxTotalCount(1).setMaxImageCount(1).setScope(scope));
        factory.addAssets(page.getContext(), WDMediaAssetType.VIDEO, options, new AssetsCallback() {
            @Override
            public void onResult(List<AssetInterface> assetList) {
                List<Map> photoInfoList = AssetsUtils.covertPickerAssetList(page.getContext(), assetList);
                CreativeFacade.getInstance().finishCreateFlow();
                result.success(photoInfoList);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                CreativeFacade.getInstance().finishCreateFlow();
                result.error("-1", message, null);
            }

            @Override
            public void onCancel() {
                CreativeFacade.getInstance().finishCreateFlow();
                result.success(null);
            }
        });
    }

    /**
     * 选择图片或者视频
     *
     * @param map 默认值为："maxCount":1
     *            "maxDuration":1200,
     *            "hasCrop":false,
     *            "finishText":"完成",
     *            "mimeType":"image"/"video"/"image_no_gif"/"all"
     *            "unSupportGif":false
     * @param result
     */
    private void picker(Map map, final SafeResult result) {
        // Same page requirement as the other two pickers, answered with the same "-1" code.
        final HybridPage page = HybridRouter.getInstance().getCurrentPage();
        if (page == null) {
            result.error("-1", "没有有效的页面 toSelectVideo", null);
            return;
        }
        // Starts from PickerConfig's defaults. With a null map they are used unchanged; with a
        // map, each field below is overwritten, using the fallbacks in the doc comment for missing
        // keys.
        PickerConfig config = PickerConfig.getDefault();
        if (map != null) {
            config.maxTotalCount = map.get("maxCount") != null ? (int) map.get("maxCount") : 1;
            // Set to 3 whenever a map is given; no argument controls it.
            config.minVideoDuration = 3l;
            // The fallback 20 * 60 gives 1200, the default maxDuration listed above.
            config.maxVideoDuration = map.get("maxDuration") != null ? (int) map.get("maxDuration") : 20 * 60;
            config.hasCrop = map.get("hasCrop") != null ? (boolean) map.get("hasCrop") : false;
            config.doneText = map.get("finishText") != null ? (String) map.get("finishText") : "完成";
            String mimeType = map.get("mimeType") != null ? (String) map.get("mimeType") : "image";
            boolean unSupportGif = map.get("unSupportGif") != null ? (boolean) map.get("unSupportGif") : false;
            // Turns mimeType into an allowed set and a multi-select flag. "all" allows every type
            // but single selection only. "image_no_gif" always excludes GIF. The other modes
            // exclude GIF only when unSupportGif is true.
            Set<MimeType> set = MimeType.ofImage();
            switch (mimeType) {
                case "image":
                    set = MimeType.ofImage();
                    config.multiSelect = true;
                    if (unSupportGif) {
                        config.excludedMimeType = MimeType.GIF;
                    }
                    break;
                case "video":
                    set = MimeType.ofVideo();
                    config.multiSelect = true;
                    if (unSupportGif) {
                        config.excludedMimeType = MimeType.GIF;
                    }
                    break;
                case "image_no_gif":
                    set = MimeType.ofImageNoGif();
                    config.multiSelect = true;
                    config.excludedMimeType = MimeType.GIF;
                    break;
                case "all":
                    set = MimeType.ofAll();
                    if (unSupportGif) {
                        config.excludedMimeType = MimeType.GIF;
                    }
                    config.multiSelect = false;
                    break;
                // An unknown mimeType string falls back to images but leaves multiSelect at its
                // default value.
                default:
                    set = MimeType.ofImage();
                    if (unSupportGif) {
                        config.excludedMimeType = MimeType.GIF;
                    }
                    break;
            }
            config.mimeTypes = set;
        }

        // Launched on the page's activity. Unlike the facade pickers, these callbacks have no
        // create flow to close.
        AssetPickerHelper.launchPicker(page.getActivity(), config, new AssetsCallback() {
            @Override
            public void onResult(List<AssetInterface> assetList) {
                List<Map> photoInfoList = AssetsUtils.covertPickerAssetList(page.getContext(), assetList);
                result.success(photoInfoList);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                result.error("-1", message, null);
            }

            @Override
            public void onCancel() {
                result.success(null);
            }
        });
    }

}
