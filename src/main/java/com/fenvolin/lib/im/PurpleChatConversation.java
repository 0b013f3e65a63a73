package com.fenvolin.lib.im;

import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.im.extension.base.TextMsgContent;
import com.fenvolin.lib.im.request.http.bean.UserImListRes;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.UserImListRefresher;

import melrelor.imdb.ImStorage;

/**
 * 紫聊会话
 */
public class PurpleChatConversation extends IMConversation {

    /**
     * Same fetch versioning as the merged space conversation: only responses whose groupId equals
     * refreshGroupId are applied.
     */
    private boolean needRefresh = true;
    private long refreshGroupId = 0;//用于版本控制
    private long refreshMsgId = 0; //用于版本控制
    private PurpleChatRefreshCallback callback;

    private UserImListRes.SpaceMergeContact purpleChatContact;

    public interface PurpleChatRefreshCallback {
        void onRefresh();
    }
    private boolean isPurpleHost;

    public PurpleChatConversation(long contactID) {
        super(contactID, 0);

        String clearTimeText = ImStorage.readPrefString("new_spase_clear_time");
        if (!TextUtils.isEmpty(clearTimeText)) {
            try {
                clearTime = Long.valueOf(clearTimeText);
            } catch (Exception e) {
                // 格式错误时保持默认值
            }
        }
        UserImListRefresher.getInstance().addListener(contactID, new UserImListRefresher.UserImListListener() {
            @Override
            public void onUserImListLoaded(UserImListRes res, long groupId, long msgId) {
                if (groupId == refreshGroupId) {
                    onResponse(res);
                    // Reset to 0 so that a later fetch without a pending group is accepted.
                    refreshGroupId = 0;
                    refreshMsgId = 0;
                } else {
                    ImLog.info("NewSpaseConversation-onResult: refreshGroupId or refreshMsgId not match");
                }
            }
        });

        this.checkAndUpdate(new PurpleChatRefreshCallback() {
            @Override
            public void onRefresh() {
                IMConversationManager.notifyConversationChange();
            }
        });
    }

    /**
     * Updates only the last message. This conversation keeps no sub-list, and extras must not be
     * null here.
     */
    public void onReceiveNewMessage(String content, Bundle extras) {
        long time = System.currentTimeMillis();

        IMMessage message = IMMessage.createReceiveMessage(1);
        // Ids come from the push's "serverMsgId". A missing key gives 0.
        message.mServerMsgID = extras.getLong("serverMsgId");
        message.mMsgID = extras.getLong("serverMsgId");
        message.mFromContact = mParticipant;
        message.mToContact = IMSessionManager.getInstance().getCurrentContact();
        message.mMsgTime = time;
        message.mMsgContent = new TextMsgContent(content);

        if (mRecentContact == null) {
            mRecentContact = new IMRecentContact(7090000000000000000L, 0L);
        }
        mRecentContact.mRcLastMessage = message;
    }

    private boolean forceRefresh = true;

    //返回展示用的未读数
    private int getShowUnreadCount() {
        return getRealUnreadCount();
    }
    
    private long clearTime;


    public long getClearTime() {
        return clearTime;
    }

    public void setClearTime(long clearTime) {
        this.clearTime = clearTime;

        ImStorage.writePref("new_spase_clear_time", "" + clearTime);
    }

    @Override
    public int getUnreadCount() {
        return getShowUnreadCount();
    }

    //返回真实未读数，未处理clearTime设置
    public int getRealUnreadCount() {
        return super.getUnreadCount();
    }

    //设置刷新标志，在实际需要用到UserImList的时候刷新
    public void setNeedRefresh(long groupId, long serverMessageId) {
        this.needRefresh = true;
        this.refreshGroupId = groupId;
        this.refreshMsgId = serverMessageId;
    }

    public void checkAndUpdate(PurpleChatRefreshCallback callback) {
        if (!needRefresh) {
            return;
        }
        this.callback = callback;
        UserImListRefresher.getInstance().refreshUserImList(7090000000000000000L, refreshGroupId, refreshMsgId);
    }

    private void onResponse(UserImListRes rsp) {
        // A null response or a missing purpleChatContact leaves needRefresh and the pending
        // callback unchanged.
        if (rsp == null || rsp.purpleChatContact == null) {
            return;
        }
        this.purpleChatContact = rsp.purpleChatContact;
        UserImListRes.SpaceMergeContact spaceInfo = rsp.purpleChatContact;
        if (spaceInfo != null && !TextUtils.isEmpty(spaceInfo.name)) {
            mParticipant.mName = spaceInfo.name; //合并空间帖子名称
            if (mParticipant instanceof IMChatContact) {
                ((IMChatContact) mParticipant).mMemo = spaceInfo.name;
            }
        }
        // The host flag is set when the contact carries a group id. Before the first response it
        // is false and getPurpleGroupId returns null.
        this.isPurpleHost = rsp.purpleChatContact.groupId != null;//判断是否归属于品牌圈
        this.forceRefresh = false;
        IMMessage message = IMMessage.createReceiveMessage(1);
        message.mFromContact = mParticipant;
        message.mToContact = IMSessionManager.getInstance().getCurrentContact();
        if (spaceInfo.lastMessage != null) {
            // When lastMessage is absent, the ids keep the values set by createReceiveMessage.
            message.mServerMsgID = spaceInfo.lastMessage.serverMsgId;
            message.mMsgID = spaceInfo.lastMessage.serverMsgId;
            message.mMsgTime = spaceInfo.lastMessage.msgTime;
            String content = spaceInfo.lastMessage.msgBody;
            message.mMsgContent = new TextMsgContent(content);
        } else {
            message.mMsgTime = System.currentTimeMillis();
            message.mMsgContent = new TextMsgContent("");
        }
        if (mRecentContact == null) {
            mRecentContact = new IMRecentContact(7090000000000000000L, 0L);
        }
        mRecentContact.mRcLastMessage = message;

        // The server's unread count overwrites the local one.
        mRecentContact.mUnreadCount = spaceInfo.unreadCnt;

        // Cleared only after a response has been applied, so the callback runs at most once per
        // fetch.
        needRefresh = false;
        if (this.callback != null) {
            callback.onRefresh();
            callback = null;
        }
    }

    public Integer getPurpleGroupId() {
        if (purpleChatContact == null) {
            return null;
        }
        return purpleChatContact.groupId;
    }

    public boolean isPurpleHost() {
        return isPurpleHost;
    }

    @Override
    public int getRemindFlag() {
        // Call only after onResponse has stored purpleChatContact, since it is dereferenced
        // without a null check.
        return purpleChatContact.noDisturb;
    }

    public String getTagImg() {
        // Returns "" before the first response has been applied.
        if(purpleChatContact == null) {
            return "";
        }
        return purpleChatContact.tagImg;
    }
}
