/*
 * Adds a camera-entry button to the conversation extension panel; a tap opens the shared media
 * flow and the chosen images are sent as image messages. The click first checks free storage, then
 * starts a flow limited to 9 images, then asks for image assets with crop settings passed as JSON.
 * The asset callback turns each result into a plain file path, hands the list to the conversation
 * view model, and ends the flow on every outcome, so each start is matched by one finish.
 */
package com.jalnelix.android.wdb.talk.ui.ext;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.state.params.ExtraCropModeParams;
import com.jalnelix.android.wdb.talk.annotation.ExtAnnotation;
import com.jalnelix.android.wdb.talk.ui.ext.core.ConversationExt;
import com.jalnelix.android.wdb.talk.ui.ext.core.ConversationExtManager;
import com.jalnelix.android.wdb.talk.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered under SUB_TYPE_CAMERA, so ConversationExtManager builds this class when a configured
 * item has that sub type.
 */
@ExtAnnotation(id = ConversationExtManager.SUB_TYPE_CAMERA)
public class CameraExt extends ConversationExt {

    private File mCameraTempFile;
    private String mCameraFilePath;

    public CameraExt(int resId, String title) {
        super(resId, title);
    }

    public CameraExt(String iconUrl, String pressedIconUrl, String title, String reference) {
        super(iconUrl, pressedIconUrl, title, reference);
    }

    @Override
    public void onItemClick(Fragment fragment, View view) {

        // With low storage, a toast is shown and the method returns before any media flow is
        // started, so no finishCreateFlow is needed.
        if(StorageUtil.isLowStorage()){
            ToastManager.appDefaultToast(fragment.getContext(), "存储空间太小，无法使用照相机功能");
            return;
        }

        // The crop settings travel to the media library as one JSON string under the "extraCrop"
        // key; this entry turns circle crop on while leaving hasCrop false.
        Map<String, String> params = new HashMap<>();
        ExtraCropModeParams cropModeParams = new ExtraCropModeParams();
        cropModeParams.setSingleTabIndex(2);
        cropModeParams.setCircleCrop(true);
        cropModeParams.setHasCrop(false);
        params.put("extraCrop", JSON.toJSONString(cropModeParams));
        CreativeFacade creative = CreativeFacade.getInstance();
        // The flow is started with its business config before addAssets; the callbacks below close
        // it again with finishCreateFlow.
        creative.startCreateFlow(creative.createBusinessConfig()
                .setMaxImageCount(9)
                .setEditNextText("")
                .setSelectMode(2)
                .setMediaAssetType(WDMediaAssetType.IMAGE).setScope("talk"));

        // activity and conversationViewModel are not declared in this class, so they come from
        // ConversationExt and must be set before a click.
        creative.addAssets(activity, WDMediaAssetType.IMAGE, params, new AssetsCallback() {

            @Override
            public void onResult(List<AssetInterface> list) {
                List<String> photoPaths = new ArrayList<>();
                for (AssetInterface assetInterface : list) {
                    // Only EditPhotoAsset results are kept; other asset types and empty thumbnail
                    // paths are skipped, so the sent list can be empty.
                    if (assetInterface instanceof EditPhotoAsset) {
                        String path = ((EditPhotoAsset) assetInterface).getThumbnailImage();
                        if (TextUtils.isEmpty(path)) continue;
                        // The string is cut at its first colon, so "file:/storage/a.jpg" becomes
                        // "/storage/a.jpg"; paths without "file:" pass through unchanged.
                        if (path.contains("file:")) {
                            path = path.substring(path.indexOf(":") + 1,
                                    path.length());
                        }
                        photoPaths.add(path);
                    }
                }
                // The message is sent before the flow is finished.
                conversationViewModel.sendImageMessage(photoPaths);
                CreativeFacade.getInstance().finishCreateFlow();
            }

            // Failure and cancel send nothing but still end the flow.
            @Override
            public void onFailed(int errCode, String errMsg) {
                CreativeFacade.getInstance().finishCreateFlow();
            }

            @Override
            public void onCancel() {
                CreativeFacade.getInstance().finishCreateFlow();
            }
        });
    }

    /**
     * Does nothing: the result of this ext arrives through the AssetsCallback instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
