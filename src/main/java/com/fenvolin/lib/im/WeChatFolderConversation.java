package com.fenvolin.lib.im;

import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;

import melrelor.imdb.ImStorage;

/**
 * 最近联系人里的微信（7800000000000000000）与微信小程序（7810000000000000000）文件夹：
 * 点开过后（clearTime 之后）没有新消息时不显示未读数；提醒开关存在服务端
 */
public class WeChatFolderConversation extends IMConversation {

    private long mClearTime;

    private String mSenderName;

    public WeChatFolderConversation(long uid) {
        super(uid, 0);
        try {
            String text = ImStorage.readPrefString(clearTimeKey());
            mClearTime = text == null || text.length() == 0 ? 0 : Long.parseLong(text);
        } catch (NumberFormatException e) {
            mClearTime = 0;
        }
    }

    private String clearTimeKey() {
        return "wechat_folder_clear_time_" + (mParticipant == null ? 0 : mParticipant.mId);
    }

    /**
     * 文件夹里最近一条消息的发送人，列表行显示
     */
    public void setSenderName(String senderName) {
        mSenderName = senderName;
    }

    public String getSenderName() {
        return mSenderName;
    }

    public long getClearTime() {
        return mClearTime;
    }

    public void setClearTime(long clearTime) {
        mClearTime = clearTime;
        ImStorage.writePref(clearTimeKey(), String.valueOf(clearTime));
    }

    /**
     * 服务端给的未读数，不管 clearTime
     */
    public int getRealUnreadCount() {
        return super.getUnreadCount();
    }

    /**
     * 最后一条消息不晚于 clearTime 时为 0
     */
    @Override
    public int getUnreadCount() {
        return getLastMsgTime() < mClearTime ? 0 : getRealUnreadCount();
    }

    /**
     * 切换提醒（remind flag 1 为免打扰），成功后更新列表
     */
    public void setRemind(final IRespCallback callback) {
        final int newFlag = getRemindFlag() == 1 ? 0 : 1;
        String userId = mParticipant == null ? "0" : String.valueOf(mParticipant.mId);
        RequestManager.sendThorRequest(HttpRequestFactory.createSetSpecialContactDisturb(userId, String.valueOf(newFlag)),
                new NetworkCallbackFactory.AbsRespDefaultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        setRemindFlag(newFlag);
                        IMConversationManager.notifyConversationChange(true);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        if (callback != null) {
                            callback.onError(code, errMsg);
                        }
                    }
                });
    }
}
