/*
 * Adds an image-only picker item: a click opens the media picker for up to nine images, collects
 * each result's path and sends one image message per path through notifyData. Unlike the album
 * item, it sends no reports and sets no video limits. Its messages come only from the picker
 * callback, and onParseData always returns null.
 */
package com.jalnelix.android.wdb.im.extent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.IMBulkItem;
import com.fenvolin.lib.im.extension.base.ImageMsgContent;
import com.fenvolin.lib.im.ui.bottom.IMBulkViewData;
import com.fenvolin.lib.im.wire.msg.EConstMsgMediaTypes;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.state.params.ExtraCropModeParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageBulkItem extends IMBulkItem {

    public ImageBulkItem() {
        super(100, "照片", R.drawable.lib_im_chat_more_item_image_selector, false);
    }

    @Override
    public void onItemClick(final Fragment fragment, View itemView, Bundle execBundle) {
        // A null bundle, or "exec_click" explicitly set to false, skips the picker. A bundle
        // without that key still opens it.
        if (execBundle == null) {
            return;
        }
        boolean needExec = execBundle.getBoolean("exec_click", true);
        if (!needExec) {
            return;
        }

        // The crop settings travel as JSON under "extraCrop", with cropping and circular crop both
        // off.
        Map<String, Object> map = new HashMap<>();
        ExtraCropModeParams extraCropModeParams = new ExtraCropModeParams();
        extraCropModeParams.setSingleTabIndex(1);
        extraCropModeParams.setCircleCrop(false);
        extraCropModeParams.setHasCrop(false);
        map.put("extraCrop", JSON.toJSONString(extraCropModeParams));
        final CreativeFacade instance = CreativeFacade.getInstance();
        // The flow is configured before addAssets opens the picker. Each callback below ends it
        // with finishCreateFlow.
        instance.startCreateFlow(instance.createBusinessConfig()
                .setMaxImageCount(9)
                .setEditNextText("发送")
                .setSelectMode(2)
                .setMediaAssetType(WDMediaAssetType.IMAGE)
                .setScope("im"));
        instance.addAssets(fragment.getActivity(), WDMediaAssetType.IMAGE, map, new AssetsCallback() {
            @Override
            public void onResult(List<AssetInterface> assets) {
                List<String> result = new ArrayList<>();
                for (AssetInterface asset : assets) {
                    // Assets with an empty thumbnail string are skipped. Every other asset is kept
                    // as an image path, whatever its type.
                    String data = asset.getThumbnailImage();
                    if (TextUtils.isEmpty(data)) {
                        continue;
                    }
                    // Everything up to and including the first colon is removed, e.g.
                    // "file:/sdcard/p.png" becomes "/sdcard/p.png".
                    if (data.contains("file:")) {
                        data = data.substring(data.indexOf(":") + 1, data.length());
                    }
                    result.add(data);
                }
                // buildImageData returns null when no usable path remained, so notifyData may
                // receive null.
                notifyData(buildImageData(result));
                CreativeFacade.getInstance().finishCreateFlow();
            }

            // Failure and cancel only end the flow; nothing is reported or delivered.
            @Override
            public void onFailed(int i, String s) {
                CreativeFacade.getInstance().finishCreateFlow();
            }

            @Override
            public void onCancel() {
                CreativeFacade.getInstance().finishCreateFlow();
            }
        });
    }

    /**
     * Builds one image message per path, in list order. A null or empty list yields null rather
     * than empty view data.
     */
    private IMBulkViewData buildImageData(List<String> url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        List<IMMessage> imMessages = new ArrayList<>();
        for (int i = 0; i < url.size(); i++) {
            IMMessage message = IMMessage.createSendMessage(EConstMsgMediaTypes.MSG_MEDIA_TYPE_IMG.getValue());
            ImageMsgContent imageMsgContent = new ImageMsgContent();
            imageMsgContent.setLocalImgPath(url.get(i));
            message.mMsgContent = imageMsgContent;
            imMessages.add(message);
        }
        IMBulkViewData viewData = new IMBulkViewData();
        viewData.messageList = imMessages;
        return viewData;
    }


    @Override
    public boolean isSupport(int entryId, int shopId, int role) {
        return true;
    }

    @Override
    public IMBulkViewData onParseData(Intent data) {
        return null;
    }
}
