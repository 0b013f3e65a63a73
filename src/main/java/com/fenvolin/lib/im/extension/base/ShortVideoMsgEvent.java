/*
 * Handles a tap on a short video message by resolving a playable URL and handing it to the host
 * app's video player. click reads the video fields and message from the Bundle and returns early
 * for messages already flagged videoForbidden. Without a video id it plays the local file
 * directly; otherwise it requests the URL by id and plays in the success callback. Error 528
 * reports the message, flags it forbidden, saves and refreshes the chat, and every error shows a
 * toast.
 */
package com.fenvolin.lib.im.extension.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.extension.MsgEventProxy;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.GetVideoUrlResponse;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;

public class ShortVideoMsgEvent extends MsgEventProxy{
    @Override
    public void click(Context context, Bundle extra) {
        final boolean isNeedSave = extra.getBoolean("isNeedSave");
        final String videoID = extra.getString("id");
        final String duration = extra.getString("duration");
        final String finalCover = extra.getString("cover");
        final String h5Url = extra.getString("videoUrl");
        final String localVideoUrl = extra.getString("videoLocalUrl");
        final String localCover = extra.getString("localCover");
        IMMessage message = (IMMessage) extra.getSerializable("key_message");
        // Set to 1 by the 528 error path below, so later taps on a flagged message do nothing.
        if (message.getUserDataIntExt("videoForbidden") == 1) {
            return;
        }
        // With no id there is nothing to look up, so the local file path and local cover are used.
        if (TextUtils.isEmpty(videoID)) {
            play(videoID, duration, localCover, localVideoUrl, "material", isNeedSave);
            return;
        }
        RequestManager.sendThorRequest(HttpRequestFactory.getVideoUrlByID(videoID,"material"), new IRespCallback<GetVideoUrlResponse>() {
            @Override
            public void onSuccess(GetVideoUrlResponse data) {
                String videoUrl = null;
                if (data != null && data.videos != null) {
                    // Prefers the f0 URL, then f20; if both are empty play is still called with a
                    // null URL.
                    if (!TextUtils.isEmpty(data.videos.f0)) {
                        videoUrl = data.videos.f0;
                    } else if (!TextUtils.isEmpty(data.videos.f20)) {
                        videoUrl = data.videos.f20;
                    }
                }
                play(videoID, duration, finalCover, videoUrl, "material", isNeedSave);
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                if(errorCode == 528) {
                    // Chat type 0 is reported as 1 and every other type as 2.
                    int chatType = message.mChatType == 0 ? 1 : 2;
                    RequestManager.sendThorRequest(HttpRequestFactory.reportAntispamMessage(message.mFromContact.mId, message.mToContact.mId, message.mServerMsgID, chatType), null);
                    message.putUserDataExt("videoForbidden", 1);
                    // Only chat type 0 is written back to the database; the UI notifications run
                    // for every type.
                    if (message.mChatType == 0) {
                        IMConversationManager.updateChatMessageInDB(message);
                    }
                    IMConversationManager.notifyChatUIChange(message.mToContact.mId);
                    IMConversationManager.notifyConversationChange();
                }
                SystemUtils.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil2.showToast(context,"播放失败");
                    }
                });
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * Opens the video only when a custom intent callback is registered, but the click report is
     * sent either way.
     */
    private void play(String videoId, String duration, String cover, String realVideoUrl, String source, boolean isNeedSave){
        if(IMChatConfig.mOnCustomIntentCallback != null){
            IMChatConfig.mOnCustomIntentCallback.openVideoServer(videoId, duration, cover, realVideoUrl, source, isNeedSave);
        }
        IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(), "a68b3f.detail.video_msg.0");
    }
}
