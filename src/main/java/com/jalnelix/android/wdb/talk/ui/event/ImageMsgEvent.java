/*
 * Adds a save-image option to the common long-press menu for image messages. setupLongItem puts
 * SAVE into the list before the base class adds its items and sorts them all by action code.
 * onDialogItemClick sends the SAVE code to save, which asks for write-storage permission,
 * downloads the big image and reports the result in a toast.
 */
package com.jalnelix.android.wdb.talk.ui.event;

import android.Manifest;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.lib.utils.SystemUtils;
import com.fenvolin.lib.wdpermission.WDPermission;
import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.tool.ImageSaveUtil;
import com.jalnelix.android.wdb.talk.conversation.message.ImageMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.model.PopAction;
import com.jalnelix.android.wdb.talk.ui.event.action.Save;

public class ImageMsgEvent extends CommonMsgEvent implements Save {
    @Override
    public void setupLongItem() {
        addSaveMenuItem();
        super.setupLongItem();
    }


    @Override
    public boolean enableSave() {
        // Only IMAGE messages with status 2 can be saved.
        boolean allow = (mMessage.getMessageType().getValue() == MessageType.IMAGE.getValue());
        return allow && mMessage.getStatus() == 2;
    }

    @Override
    public void save() {
        // The cast assumes the content is an ImageMessageContent; an empty big URL makes save do
        // nothing.
        String imgUrl = ((ImageMessageContent) mMessage.getMessageContent()).getBigUrl();
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        WDPermission mWDPermission = new WDPermission((FragmentActivity) mContext);
        mWDPermission.request(new VDCommonPDefaultListener() {
            @Override
            public void onPermissionGranted() {
                // The download runs only once permission is granted; cancel and progress callbacks
                // are ignored.
                ImageSaveUtil.downloadImageAsync(ImageMsgEvent.this.mContext, imgUrl, true, new ImageSaveUtil.DownloadCallback() {
                    @Override
                    public void onSuccess(String path) {
                        // Toasts are posted through runInUIThread ("saved to album" on success,
                        // "image save failed" on failure).
                        SystemUtils.runInUIThread(() -> ToastManager.appDefaultToast(ImageMsgEvent.this.mContext, "已保存到相册"));
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        SystemUtils.runInUIThread(() -> ToastManager.appDefaultToast(ImageMsgEvent.this.mContext, "图片保存失败"));
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onProgress(float progress) {

                    }
                });
            }
        }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

    }


    @Override
    public void addSaveMenuItem() {
        if (enableSave()) {
            longItemList.add(PopAction.SAVE);
        }
    }

    @Override
    public void onDialogItemClick(int type) {
        // The base dispatch handles quote, recall and delete and ignores the SAVE code, so only
        // this branch acts on SAVE.
        super.onDialogItemClick(type);
        if (type == PopAction.SAVE.action()) {
            save();
        }
    }
}
