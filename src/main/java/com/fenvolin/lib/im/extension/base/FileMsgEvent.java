/*
 * Handles a tap on a file message. It reports the click when the bundle carries the message under
 * "key_message", then opens FilePreviewActivity with the file id, key, name, size and type that
 * FileMsgItemViewProxy.buildClickEventData put into the bundle.
 */
package com.fenvolin.lib.im.extension.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.extension.common.CardMsgEvent;
import com.fenvolin.lib.im.ui.file.FilePreviewActivity;
import com.fenvolin.lib.im.util.others.AppUtils2;

public class FileMsgEvent extends CardMsgEvent{

    @Override
    public void click(Context context, Bundle data) {
        // A null bundle does nothing, not even the click report.
        if (data == null) {
            return;
        }

        if (data.containsKey("key_message")) {
            IMMessage message = (IMMessage)data.getSerializable("key_message");
            if (context != null && message != null) {
                reportMessageClick(context, message);
            }
        }

        String fileId = data.getString("fileId");
        String fileKey = data.getString("fileKey");
        String fileName = data.getString("fileName");
        // For absent keys getLong yields 0 and getString yields null, and those values are passed
        // on to the preview unchanged.
        long fileSize = data.getLong("fileSize");
        String fileType = data.getString("fileType");

        Intent intent = new Intent(context, FilePreviewActivity.class);
        intent.putExtra("fileId", fileId);
        intent.putExtra("fileKey", fileKey);
        intent.putExtra("fileName", fileName);
        intent.putExtra("fileSize", fileSize);
        intent.putExtra("fileType", fileType);
        AppUtils2.startActivitySafely(context, intent);
    }
}
