/*
 * Adds a camera entry to the IM chat's extra-actions panel that takes images through the media
 * creation flow and sends them as image messages. On click it sets up the shared CreativeFacade:
 * up to 9 images, a send label, select mode 2, images only, scope im, and no crop. It then
 * requests assets. The callback strips any file: prefix from each thumbnail path, builds one image
 * message per path and passes them to notifyData. Success, failure and cancel each end the
 * creation flow. onParseData returns null, so results reach the chat only through the asset
 * callback.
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

public class CameraBulkItem extends IMBulkItem {

    public CameraBulkItem(){
        super(103,"拍摄", R.drawable.lib_im_chat_more_item_camera_selector, false);
    }

    @Override
    public void onItemClick(final Fragment fragment, View view, Bundle bundle) {
        Map<String, String> params = new HashMap<String, String>();
        ExtraCropModeParams extraCropModeParams = new ExtraCropModeParams();
        extraCropModeParams
                .setSingleTabIndex(2);
        extraCropModeParams.setCircleCrop(false); // 是否需要圆形剪裁
        extraCropModeParams.setHasCrop(false); // 关闭剪裁
        // The crop settings go to addAssets as a JSON string under the extraCrop key of the params
        // map.
        params.put("extraCrop", JSON.toJSONString(extraCropModeParams));

        CreativeFacade instance = CreativeFacade.getInstance();
        // Sets up the facade's business config before the asset request below is made.
        instance.startCreateFlow(instance.createBusinessConfig()
                .setMaxImageCount(9)
                .setEditNextText("发送")
                .setSelectMode(2)
                .setMediaAssetType(WDMediaAssetType.IMAGE)
                .setScope("im"));
        instance.addAssets(fragment.getActivity(), WDMediaAssetType.IMAGE, params, new AssetsCallback() {
            @Override
            public void onResult(List<AssetInterface> result) {
                List<String> localUrls = new ArrayList<>();
                for (AssetInterface assetInterface : result) {
                    String thumbnailImage = assetInterface.getThumbnailImage();
                    // Assets with no thumbnail path are skipped and not sent.
                    if (TextUtils.isEmpty(thumbnailImage)) {
                        continue;
                    }
                    // 去掉 file: 前缀
                    if (thumbnailImage.contains("file:")) {
                        // Cuts at the first colon, so file:/sdcard/a.jpg becomes /sdcard/a.jpg.
                        int index = thumbnailImage.indexOf(":");
                        thumbnailImage = thumbnailImage.substring(index + 1, thumbnailImage.length());
                    }
                    localUrls.add(thumbnailImage);
                }
                // When no path is usable, buildImageMessages returns null and that null is what
                // notifyData receives.
                notifyData(buildImageMessages(localUrls));
                // The flow is ended only after the messages are handed over. The failure and
                // cancel callbacks below end it without sending anything.
                CreativeFacade.getInstance().finishCreateFlow();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                CreativeFacade.getInstance().finishCreateFlow();
            }

            @Override
            public void onCancel() {
                CreativeFacade.getInstance().finishCreateFlow();
            }
        });
    }

    @Override
    public IMBulkViewData onParseData(Intent data) {

        return null;
    }


    /**
     * Builds one outgoing image message per local path, in list order, with only the local image
     * path set on each content.
     */
    private IMBulkViewData buildImageMessages(List<String> urls) {
        if(urls == null || urls.isEmpty()){
            return null;
        }

        List<IMMessage> imMessages = new ArrayList<>();
        for(int i = 0 ; i < urls.size() ; i++) {
            IMMessage message = IMMessage.createSendMessage(EConstMsgMediaTypes.MSG_MEDIA_TYPE_IMG.getValue());
            ImageMsgContent content = new ImageMsgContent();
            content.setLocalImgPath(urls.get(i));
            message.mMsgContent = content;
            imMessages.add(message);
        }
        IMBulkViewData bulkViewData = new IMBulkViewData();
        bulkViewData.messageList = imMessages;
        return bulkViewData;

    }
}
