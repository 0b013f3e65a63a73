/*
 * Adds a photo-picker entry button to the conversation extension panel and sends the chosen images
 * as image messages. The click builds crop settings, starts the shared media flow for up to 9
 * images, and asks for image assets. The asset callback keeps the EditPhotoAsset results, strips
 * any "file:" prefix, sends the paths through the conversation view model, and ends the flow on
 * success, failure or cancel. A second path, onActivityResult, reads a picker result list from an
 * Intent and sends those paths the same way, without touching the flow.
 */
package com.jalnelix.android.wdb.talk.ui.ext;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.state.params.ExtraCropModeParams;
import com.jalnelix.android.wdb.talk.annotation.ExtAnnotation;
import com.jalnelix.android.wdb.talk.ui.ext.core.ConversationExt;
import com.jalnelix.android.wdb.talk.ui.ext.core.ConversationExtManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered under SUB_TYPE_IMAGE; ConversationExtManager picks this class for items with that sub
 * type.
 */
@ExtAnnotation(id = ConversationExtManager.SUB_TYPE_IMAGE)
public class ImageExt extends ConversationExt {

    public ImageExt(int resId, String title) {
        super(resId, title);
    }

    public ImageExt(String iconUrl, String pressedIconUrl, String title, String reference) {
        super(iconUrl, pressedIconUrl, title, reference);
    }

    @Override
    public void onItemClick(Fragment fragment, View view) {
        // The settings differ from CameraExt only in the tab index (1 here) and in leaving circle
        // crop off; they go to the library as JSON under "extraCrop".
        Map<String, String> params = new HashMap<>();
        ExtraCropModeParams cropModeParams = new ExtraCropModeParams();
        cropModeParams.setSingleTabIndex(1);
        cropModeParams.setCircleCrop(false);
        cropModeParams.setHasCrop(false);
        params.put("extraCrop", JSON.toJSONString(cropModeParams));
        CreativeFacade creative = CreativeFacade.getInstance();
        // The flow must be started before addAssets; every callback branch below ends it, so no
        // flow stays open after a result.
        creative.startCreateFlow(creative.createBusinessConfig()
                .setMaxImageCount(9)
                .setEditNextText("")
                .setSelectMode(2)
                .setMediaAssetType(WDMediaAssetType.IMAGE).setScope("talk"));

        // activity and conversationViewModel are inherited fields; they have to be set on this ext
        // before it can be clicked.
        creative.addAssets(activity, WDMediaAssetType.IMAGE, params, new AssetsCallback() {

            @Override
            public void onResult(List<AssetInterface> list) {
                List<String> photoPaths = new ArrayList<>();
                for (AssetInterface assetInterface : list) {
                    // Assets that are not EditPhotoAsset, or that have an empty thumbnail path,
                    // are dropped, and the remaining paths keep their order.
                    if (assetInterface instanceof EditPhotoAsset) {
                        String path = ((EditPhotoAsset) assetInterface).getThumbnailImage();
                        if (TextUtils.isEmpty(path)) continue;
                        // Only the part after the first colon is kept, e.g. "file:/sdcard/p.jpg"
                        // gives "/sdcard/p.jpg".
                        if (path.contains("file:")) {
                            path = path.substring(path.indexOf(":") + 1,
                                    path.length());
                        }
                        photoPaths.add(path);
                    }
                }
                conversationViewModel.sendImageMessage(photoPaths);
                CreativeFacade.getInstance().finishCreateFlow();
            }

            // No message is sent on failure or cancel; the flow is still closed.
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
     * requestCode is not checked; only the result code and the "extra_picker_result" list decide
     * what happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, a null Intent, or a missing or empty list ends the
        // method without sending a message.
        if (resultCode == Activity.RESULT_OK) {
            if(null == data) return;
            ArrayList<PickerAsset> pickerAssets = data.getParcelableArrayListExtra("extra_picker_result");
            if (pickerAssets != null && !pickerAssets.isEmpty()) {
                List<String> photoPaths = new ArrayList<>();
                for (int i = 0; i < pickerAssets.size(); i++) {
                    PickerAsset pickerAsset = pickerAssets.get(i);
                    String path = pickerAsset.getPath();
                    // Entries with an empty path are skipped; others get the same first-colon cut
                    // as in onResult before they are added.
                    if (!TextUtils.isEmpty(path)) {
                        if(path.contains("file:")){
                            path = path.substring(path.indexOf(":") + 1,
                                    path.length());
                        }
                        pickerAsset.isVideo();
                        photoPaths.add(path);
                    }
                }
                // Unlike onResult, nothing here calls finishCreateFlow.
                conversationViewModel.sendImageMessage(photoPaths);
            }
        }
    }

}
