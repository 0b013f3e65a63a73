package com.fenvolin.lib.im.extension.common.chatbulk;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.IMBulkItem;
import com.fenvolin.lib.im.extension.base.ImageMsgContent;
import com.fenvolin.lib.im.ui.bottom.IMBulkViewData;
import com.fenvolin.lib.im.wire.msg.EConstMsgMediaTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * “+”面板的“照片”：从系统相册选一张，作为图片消息发出（应用没有注册自己的照片项时的缺省）
 */
public class IMImageBulkItem extends IMBulkItem {

    public IMImageBulkItem() {
        super(100, "照片", R.drawable.lib_im_chat_more_item_image_selector, false);
    }

    @Override
    public void onItemClick(Fragment fragment, View view, @Nullable Bundle bundle) {
        if (bundle == null || !bundle.getBoolean("exec_click", true)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.startActivityForResult(intent, mBulkType);
    }

    /**
     * 选中的图片按它在媒体库里的文件路径发出；没有选中时为 null
     */
    @Nullable
    @Override
    public IMBulkViewData onParseData(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : null;
        if (path == null) {
            Cursor cursor = IMHelper.getInstance().getAppContext().getContentResolver()
                    .query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        if (path == null) {
            return null;
        }
        IMMessage message = IMMessage.createSendMessage(EConstMsgMediaTypes.MSG_MEDIA_TYPE_IMG.getValue());
        ImageMsgContent content = new ImageMsgContent();
        content.setLocalImgPath(path);
        message.mMsgContent = content;
        List<IMMessage> messageList = new ArrayList<IMMessage>();
        messageList.add(message);
        IMBulkViewData viewData = new IMBulkViewData();
        viewData.messageList = messageList;
        return viewData;
    }
}
