/*
 * Adds an album item to the IM bulk panel. A click sends two reports and opens the media picker
 * for up to nine images and nine videos. The picker callback turns each chosen asset into an
 * outgoing image or video message and hands the list to notifyData. onParseData does the same
 * conversion for picker results that arrive in an Intent. Each picker callback sends an outcome
 * event tagged with mTagName and then ends the flow that onItemClick began with startCreateFlow.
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
import com.fenvolin.lib.im.extension.base.ShortVideoMsgContent;
import com.fenvolin.lib.im.ui.bottom.IMBulkViewData;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.wire.msg.EConstMsgMediaTypes;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.state.params.ExtraCropModeParams;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumBulkItem extends IMBulkItem {
    public AlbumBulkItem() {
        super(206, "相册", R.drawable.lib_im_chat_more_item_image_selector, true);
    }

    @Override
    public void onItemClick(final Fragment fragment, View itemView, Bundle execBundle) {
        // A missing bundle means there is no click to run. A bundle without "exec_click" counts as
        // true, so only an explicit false stops the picker from opening.
        if (execBundle == null) {
            return;
        }
        boolean needExec = execBundle.getBoolean("exec_click", true);
        if (!needExec) {
            return;
        }
        // Two reports go out before the picker opens: one through IMReportManager using the
        // current click event id, and one click event that carries this item's tag name.
        String refer = IMReportManager.getInstance().getClickEventID();
        String exparam = "au2a3g.d4jcml3g.8agyom9529.0";
        IMReportManager.getInstance().simpleReportWithoutPage(refer, exparam);
        HashMap<String, Object> map = new HashMap<>(1);
        map.put("name", mTagName);
        WDUT.trackClickEvent("im_album", map);
        Map<String, Object> maps = new HashMap<>();
        // The crop settings travel as a JSON string under "extraCrop", with both cropping and
        // circular crop turned off.
        ExtraCropModeParams extraCropModeParams = new ExtraCropModeParams();
        extraCropModeParams.setSingleTabIndex(1);
        extraCropModeParams.setCircleCrop(false);
        extraCropModeParams.setHasCrop(false);
        maps.put("extraCrop", JSON.toJSONString(extraCropModeParams));
        final CreativeFacade instance = CreativeFacade.getInstance();

        // The flow is configured before addAssets opens the picker. Each callback below ends it
        // with finishCreateFlow, whether the pick succeeds, fails or is cancelled.
        instance.startCreateFlow(instance.createBusinessConfig()
                .setMaxImageCount(9)
                .setMaxVideoCount(9)
                .setEditNextText("发送")
                .setMaxVideoFileSize(512000)
                .setMaxVideoBitrate(300)
                .setSelectMode(2)
                .setMediaAssetType(WDMediaAssetType.ALBUM)
                .setScope("im"));
        instance.addAssets(fragment.getActivity(), WDMediaAssetType.ALBUM, maps, new AssetsCallback() {
            @Override
            public void onResult(List<AssetInterface> assets) {
                IMBulkViewData viewData = new IMBulkViewData();
                List<IMMessage> imMessages = new ArrayList<>();
                // type holds the kind of the last asset that produced a message (1 for image, 2
                // for video). It stays 1 when none did, so a mixed pick reports only the final
                // asset's kind.
                int type = 1;
                for (AssetInterface asset : assets) {
                    // An asset with an empty thumbnail string is skipped and produces no message.
                    String data = asset.getThumbnailImage();
                    if (TextUtils.isEmpty(data)) {
                        continue;
                    }

                    // Everything up to and including the first colon is dropped, so
                    // "file:/sdcard/a.jpg" becomes "/sdcard/a.jpg".
                    if (data.contains("file:")) {
                        data = data.substring(data.indexOf(":") + 1, data.length());
                    }
                    IMMessage message = null;
                    // Only VIDEO and IMAGE assets become messages. Any other type leaves message
                    // null and is not added below.
                    if (asset.getAssetType() == WDMediaAssetType.VIDEO) {
                        message = IMMessage.createSendMessage(EConstMsgMediaTypes.MSG_MEDIA_TYPE_VIDEO.getValue());
                        ShortVideoMsgContent shortVideoMsgContent = new ShortVideoMsgContent();
                        // The duration is divided by 1000 using integer division, so 15300 becomes
                        // "15". The stripped path and the unstripped thumbnail string are passed
                        // with it.
                        shortVideoMsgContent.setLocalVideo(String.valueOf
                                (Long.valueOf(asset.getAssetInfo().getVideoDuration()) / 1000), data, asset.getThumbnailImage());
                        message.mMsgContent = shortVideoMsgContent;
                        type = 2;
                    } else if (asset.getAssetType() == WDMediaAssetType.IMAGE) {
                        message = IMMessage.createSendMessage(EConstMsgMediaTypes.MSG_MEDIA_TYPE_IMG.getValue());
                        ImageMsgContent imageMsgContent = new ImageMsgContent();
                        imageMsgContent.setLocalImgPath(data);
                        message.mMsgContent = imageMsgContent;
                        type = 1;
                    }
                    if (message != null) {
                        imMessages.add(message);
                    }
                    // This assignment sits inside the loop, so the list is attached only after at
                    // least one asset passes the empty-thumbnail check. notifyData below runs
                    // either way.
                    viewData.messageList = imMessages;
                }
                // The outcome event reports success even when no asset produced a message.
                HashMap<String, Object> result = new HashMap<>(3);
                result.put("name", mTagName);
                result.put("type", type);
                result.put("status", "success");
                WDUT.trackClickEvent("im_album_result", result);

                notifyData(viewData);
                CreativeFacade.getInstance().finishCreateFlow();
            }


            // On failure the error code and message go into the outcome event and the flow is
            // ended, but notifyData is not called.
            @Override
            public void onFailed(int i, String s) {
                HashMap<String, Object> map = new HashMap<>(4);
                map.put("name", mTagName);
                map.put("status", "fail");
                map.put("msg", s);
                map.put("errCode", i);
                WDUT.trackClickEvent("im_album_result", map);
                CreativeFacade.getInstance().finishCreateFlow();
            }

            @Override
            public void onCancel() {
                HashMap<String, Object> map = new HashMap<>(2);
                map.put("name", mTagName);
                map.put("status", "cancel");
                WDUT.trackClickEvent("im_album_result", map);
                CreativeFacade.getInstance().finishCreateFlow();
            }
        });
    }

    @Override
    public IMBulkViewData onParseData(Intent data) {
        if (data == null) {
            return null;
        }
        IMBulkViewData viewData = null;
        ArrayList<PickerAsset> pickerAssets = data.getParcelableArrayListExtra("extra_picker_result");
        if (pickerAssets != null && !pickerAssets.isEmpty()) {
            viewData = new IMBulkViewData();
            List<IMMessage> imMessages = new ArrayList<>();
            for (int i = 0; i < pickerAssets.size(); i++) {
                PickerAsset asset = pickerAssets.get(i);
                // Unlike the callback in onItemClick, this uses the asset's own path and treats
                // every non-video asset as an image.
                String data1 = asset.getPath();
                if (TextUtils.isEmpty(data1)) {
                    continue;
                }
                if (data1.contains("file:")) {
                    data1 = data1.substring(data1.indexOf(":") + 1, data1.length());
                }
                IMMessage message;
                if (asset.isVideo()) {
                    message = IMMessage.createSendMessage(EConstMsgMediaTypes.MSG_MEDIA_TYPE_VIDEO.getValue());
                    ShortVideoMsgContent shortVideoMsgContent = new ShortVideoMsgContent();
                    shortVideoMsgContent.setLocalVideo(String.valueOf
                            (asset.getDuration() / 1000), data1, asset.getThumbnailImage());
                    message.mMsgContent = shortVideoMsgContent;
                } else {
                    message = IMMessage.createSendMessage(EConstMsgMediaTypes.MSG_MEDIA_TYPE_IMG.getValue());
                    ImageMsgContent imageMsgContent = new ImageMsgContent();
                    imageMsgContent.setLocalImgPath(data1);
                    message.mMsgContent = imageMsgContent;
                }

                imMessages.add(message);
            }
            viewData.messageList = imMessages;
        }
        return viewData;
    }

    @Override
    public boolean isSupport(int entryId, int shopId, int role) {
        return true;
    }
}
