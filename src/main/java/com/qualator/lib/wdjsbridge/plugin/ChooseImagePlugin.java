/*
 * Serves the chooseImage bridge call by turning the page's JSON options into a crop setup and a
 * media picker flow, then sending the chosen file paths back. handle stores the callback and calls
 * startChoose. startChoose maps the ratio to a crop mode, builds the extraCrop JSON, decides
 * whether this call owns the picker flow, and starts the flow and the picker. The picker's outcome
 * goes to replyImages or replyError. These hand it to an UploadCallback2 when the callback chain
 * wraps one, and otherwise reply through the plain callback.
 */
package com.qualator.lib.wdjsbridge.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.state.CreativeStateManager;
import com.qualator.lib.wdjsbridge.callback.ActivityPluginCallback;
import com.qualator.lib.wdjsbridge.callback.CallbackWrapper;
import com.qualator.lib.wdjsbridge.interfaces.IActivityPlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseImagePlugin extends AbsPlugin implements IActivityPlugin {
    private static final String TAG = "ChooseImagePlugin";

    public ChooseImagePlugin(Context context) {
        super(context);
    }

    /**
     * Replaced on every handle call and read later by replyImages and replyError when the picker
     * reports back.
     */
    private ICallback callback;
    /**
     * True when the request's type is 1, which selects singleTabIndex 2; any other type selects 1.
     */
    private boolean singleTabMode;

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<String>();
        identifiers.add("chooseImage");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject data, ICallback callback) {
        this.callback = callback;
        if ("chooseImage".equals(identifier)) {
            startChoose(data);
        }
    }

    private void startChoose(JSONObject jsonObject) {
        // Defaults apply when a key is absent: type 1, one image, and ratio 0, meaning no fixed
        // crop.
        int type = jsonObject.optInt("type", 1);
        int count = jsonObject.optInt("count", 1);
        int ratio = jsonObject.optInt("ratio", 0);
        int maxWidth = jsonObject.optInt("maxWidth", 0);
        int quality = jsonObject.optInt("quality", 100);
        // isEdit stays null unless the key is present, so an absent key and an explicit false can
        // be told apart.
        Boolean isEdit = null;
        if (jsonObject.has("isEdit")) {
            isEdit = jsonObject.optBoolean("isEdit", false);
        }
        int editMode = jsonObject.optInt("editMode", 0);
        boolean circleCrop = jsonObject.optBoolean("circleCrop", false);

        if (type == 1) {
            singleTabMode = true;
        } else {
            singleTabMode = false;
        }
        int cropMode = 0;
        // Page ratios map to crop modes in a different order: 1 to 1, 2 to 5, 3 to 3, 4 to 2 and 5
        // to 4, so ratio 2 gives cropMode 5. Zero, negative values and values above 5 give 0,
        // meaning no fixed crop.
        if (ratio > 0) {
            switch (ratio) {
                case 1:
                    cropMode = 1;
                    break;
                case 2:
                    cropMode = 5;
                    break;
                case 3:
                    cropMode = 3;
                    break;
                case 4:
                    cropMode = 2;
                    break;
                case 5:
                    cropMode = 4;
                    break;
                default:
                    cropMode = 0;
            }
        } else {
            cropMode = 0;
        }

        Map extras = new HashMap<>();
        try {
            JSONObject extraCrop = new JSONObject();
            // With more than one image allowed, editMode 0 keeps single-crop mode with cropping
            // off. Any other editMode turns single-crop mode off and writes no hasCrop key.
            if (count > 1) {
                if (editMode == 0) {
                    extraCrop.put("singleCropMode", true);
                    extraCrop.put("hasCrop", false);
                } else {
                    extraCrop.put("singleCropMode", false);
                }
            } else {
                // For a single image, cropping turns on when there is a known ratio or a positive
                // customizeRatio. customizeRatio stays -1 when its key is missing. For example,
                // ratio 0 with customizeRatio 1.5 gives cropMode 0, hasCrop true and
                // customizeRatio 1.5.
                boolean isCustomizeRatioSet = jsonObject.has("customizeRatio");
                double customizeRatio = -1;
                if (isCustomizeRatioSet)
                    customizeRatio = jsonObject.optDouble("customizeRatio", -1);
                if (cropMode > 0 || customizeRatio > 0) {
                    extraCrop.put("singleCropMode", true);
                    extraCrop.put("cropMode", cropMode);
                    extraCrop.put("hasCrop", true);
                    extraCrop.put("customizeRatio", customizeRatio);
                } else {
                    extraCrop.put("singleCropMode", true);
                    extraCrop.put("hasCrop", false);
                    if (editMode == 0) {
                        extraCrop.put("singleCropMode", true);
                        extraCrop.put("hasCrop", false);
                    } else {
                        extraCrop.put("singleCropMode", false);
                    }
                }
            }
            if (singleTabMode) {
                extraCrop.put("singleTabIndex", 2);
            } else {
                extraCrop.put("singleTabIndex", 1);
            }
            extraCrop.put("circleCrop", circleCrop);
            // The picker receives extraCrop as a JSON string under the extraCrop key, not as a
            // nested object.
            extras.put("extraCrop", extraCrop.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Context context;
        // A MutableContextWrapper is unwrapped to its base context before the picker starts; any
        // other context is used as it is.
        if (getContext() instanceof Activity) {
            context = getContext();
        } else if (getContext() instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) getContext()).getBaseContext();
        } else {
            context = getContext();
        }

        final CreativeFacade creativeFacade = CreativeFacade.getInstance();
        final int mFlowState = CreativeStateManager.getInstance().getCreativeState().stateInt();
        // only a flow started here is finished here; states 1..4 belong to a running flow
        boolean finishAfterComplete = mFlowState < 1 || mFlowState > 4;

        // When joining a running flow, the business config is copied before select mode, type and
        // counts are set on it. supportPickDirect is true only in state 4 and is added both to the
        // flow map and to the picker extras. For example, state 4 gives true, state 2 gives false,
        // and state 0 adds no key.
        CreativeConfig config = creativeFacade.createBusinessConfig();
        Map<String, Object> extraMap = new HashMap<>();
        if (!finishAfterComplete) {
            config = config.copyConfig();
            boolean supportPickDirect = (mFlowState == 4);
            extraMap.put("supportPickDirect", supportPickDirect);
            extras.put("supportPickDirect", supportPickDirect);
        }
        // Select mode 2 with image assets only, where count limits both the total and the image
        // number, under the jsbridge scope.
        creativeFacade.startCreateFlow(config.setSelectMode(2)
                        .setMediaAssetType(WDMediaAssetType.IMAGE)
                        .setMaxTotalCount(count)
                        .setMaxImageCount(count).setScope("jsbridge")
                , extraMap);


        // Each of the three outcomes sends one reply and then ends the creative flow only when
        // this call started it.
        creativeFacade.addAssets(context, WDMediaAssetType.IMAGE, extras, new AssetsCallback() {
            @Override
            public void onResult(List<AssetInterface> assetInterfaceList) {
                List<String> imageFiles = new ArrayList<>();
                // One path is taken per asset: the edited file first, then the cropped file, then
                // the raw file, and an asset with none of them is skipped. The cast requires every
                // returned asset to be an EditPhotoAsset.
                for (AssetInterface assetInterface : assetInterfaceList) {
                    final EditPhotoAsset photoAsset = (EditPhotoAsset) assetInterface;
                    if (!TextUtils.isEmpty(photoAsset.getNewLocalPath())) {
                        imageFiles.add(photoAsset.getNewLocalPath());
                    } else if (!TextUtils.isEmpty(photoAsset.getCropPath())) {
                        imageFiles.add(photoAsset.getCropPath());
                    } else if (!TextUtils.isEmpty(photoAsset.getRawPath())) {
                        imageFiles.add(photoAsset.getRawPath());
                    }
                }
                // An empty list, including one where no asset had any path, is reported as a user
                // cancel with code -600003.
                if (imageFiles.size() > 0) {
                    replyImages(imageFiles);
                } else {
                    replyError(-600003, "user canceled");
                }
                if (finishAfterComplete) {
                    CreativeFacade.getInstance().finishCreateFlow();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // Failures are reported with the same code and text as a cancel; the picker's own
                // code and message are not forwarded.
                replyError(-600003, "user canceled");
                if (finishAfterComplete) {
                    CreativeFacade.getInstance().finishCreateFlow();
                }
            }

            @Override
            public void onCancel() {
                replyError(-600003, "user canceled");
                if (finishAfterComplete) {
                    CreativeFacade.getInstance().finishCreateFlow();
                }
            }
        });
    }

    /**
     * Walks from ActivityPluginCallback through CallbackWrapper to the innermost callback. If that
     * is an UploadCallback2, the paths go to onImagesChosen for upload and no plain reply is sent.
     * Otherwise the page gets an object whose images key holds the path array, through onSuccess.
     */
    private void replyImages(List<String> imageFiles) {
        if (this.callback instanceof ActivityPluginCallback) {
            ICallback iCallback = ((ActivityPluginCallback) this.callback).getCallback();
            if (iCallback instanceof CallbackWrapper) {
                ICallback wrapCallback = ((CallbackWrapper) iCallback).getCallback();
                if (wrapCallback instanceof MediaFileUploadPlugin.UploadCallback2) {
                    ((MediaFileUploadPlugin.UploadCallback2) wrapCallback).onImagesChosen(imageFiles);
                    return;
                }
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (String filePath : imageFiles) {
                jsonArray.put(filePath);
            }
            jsonObject.put("images", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.callback.onSuccess(jsonObject);
    }

    /**
     * Uses the same unwrapping as replyImages. For an UploadCallback2, codes -600003 and -600001
     * go to succeedWith, so a cancel reaches the page as a success carrying an error entry, while
     * other codes go to failWith. A plain callback gets only the reason through onFail, without
     * the code.
     */
    private void replyError(int errorCode, String reason) {
        if (this.callback instanceof ActivityPluginCallback) {
            ICallback iCallback = ((ActivityPluginCallback) this.callback).getCallback();
            if (iCallback instanceof CallbackWrapper) {
                ICallback wrapCallback = ((CallbackWrapper) iCallback).getCallback();
                if (wrapCallback instanceof MediaFileUploadPlugin.UploadCallback2) {
                    if (-600003 != errorCode && -600001 != errorCode) {
                        ((MediaFileUploadPlugin.UploadCallback2) wrapCallback).failWith(errorCode, reason);
                    } else {
                        ((MediaFileUploadPlugin.UploadCallback2) wrapCallback).succeedWith(errorCode, reason);
                    }
                    return;
                }
            }
        }
        this.callback.onFail(reason);
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }

    /**
     * Left empty because this plugin receives its picker results through the AssetsCallback in
     * startChoose.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private enum CROP_RATIO {
        r1(1), //1:1
        r2(1.33f), //4:3
        r3(1.78f), //16:9
        r4(0.56f), //9:16
        r5(0.75f); //3:4

        CROP_RATIO(float ratio) {
            this.ratio = ratio;
        }

        private float ratio;

        float getRatio() {
            return ratio;
        }
    }
}
