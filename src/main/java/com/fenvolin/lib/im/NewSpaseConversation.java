package com.fenvolin.lib.im;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.fenvolin.lib.im.extension.base.TextMsgContent;
import com.fenvolin.lib.im.request.http.bean.UserImListRes;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.UserImListRefresher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import melrelor.imdb.ImStorage;

/**
 * 新 FiT 空间会话（微直播合并入口）
 */
public class NewSpaseConversation extends IMConversation {

    /**
     * Starts true so the fetch issued by the constructor's checkAndUpdate actually runs.
     */
    private boolean needRefresh = true;
    /**
     * Compared with the groupId echoed back by the refresher, and responses for any other group id
     * are dropped. refreshMsgId is sent with the request but not compared.
     */
    private long refreshGroupId = 0;//用于版本控制
    private long refreshMsgId = 0; //用于版本控制
    private int innerGroupCount = 0;
    private NewSpaseRefreshCallback callback;

    public interface NewSpaseRefreshCallback {
        void onRefresh();
    }

    public static class KeyValuePair {
        public String key;
        public String value;
    }

    /**
     * One group row shown inside the merged entry.
     */
    public static class SubConversation {
        public String groupId;
        public String groupName;
        public String groupImg;
        public String spaceId;
        public long lastMsgId;
        public long lastMsgTime;
        public CharSequence lastMessageText;
        public int unreadCount;
        public int official; //是否为官方数群 0：否 1：是
        public int discuss; //是否为闲聊数群 0：否 1：是
        public int noDisturb; //消息免打扰 0：否 1：是

        public int labelLevel;


        /**
         * A null source leaves this object unchanged.
         */
        public void copyFrom(SubConversation info) {
            if (info == null) {
                return;
            }
            this.groupId = info.groupId;
            this.groupName = info.groupName;
            this.groupImg = info.groupImg;
            this.spaceId = info.spaceId;
            this.lastMsgId = info.lastMsgId;
            this.lastMsgTime = info.lastMsgTime;
            this.lastMessageText = info.lastMessageText;
            this.unreadCount = info.unreadCount;
            this.official = info.official;
            this.discuss = info.discuss;
            this.noDisturb = info.noDisturb;
        }

        /**
         * Equality covers only the displayed fields: id, name, image, last message id and text,
         * and unread count. hashCode uses groupId alone, which stays consistent because equal
         * objects share groupId.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof SubConversation)) {
                return false;
            }
            SubConversation that = (SubConversation) obj;
            return TextUtils.equals(this.groupId, that.groupId)
                    && TextUtils.equals(this.groupName, that.groupName)
                    && TextUtils.equals(this.groupImg, that.groupImg)
                    && this.lastMsgId == that.lastMsgId
                    && TextUtils.equals(this.lastMessageText, that.lastMessageText)
                    && this.unreadCount == that.unreadCount;
        }

        @Override
        public int hashCode() {
            return this.groupId != null ? this.groupId.hashCode() : 0;
        }

    }

    /**
     * Starts as a copy-on-write list. setSubList and onResponse replace the reference, after which
     * the list is whatever type they assigned.
     */
    private List<SubConversation> subList = new CopyOnWriteArrayList<SubConversation>();

    public NewSpaseConversation(long contactID) {
        super(contactID, 0);

        // Restores the value written by setClearTime. Missing or unparsable text leaves clearTime
        // at 0.
        String clearTimeText = ImStorage.readPrefString("new_spase_clear_time");
        if (!TextUtils.isEmpty(clearTimeText)) {
            try {
                clearTime = Long.valueOf(clearTimeText);
            } catch (Exception e) {
                // 格式错误时保持默认值
            }
        }
        // Registered before checkAndUpdate so the listener exists when the first fetch's response
        // arrives.
        UserImListRefresher.getInstance().addListener(contactID, new UserImListRefresher.UserImListListener() {
            @Override
            public void onUserImListLoaded(UserImListRes res, long groupId, long msgId) {
                if (groupId == refreshGroupId) {
                    onResponse(res);
                    // Reset to 0 so that a later fetch without a pending group (group id 0) is
                    // accepted.
                    refreshGroupId = 0;
                    refreshMsgId = 0;
                } else {
                    ImLog.info("NewSpaseConversation-onResult: refreshGroupId or refreshMsgId not match");
                }
            }
        });

        // Initial fetch. Its callback notifies the conversation manager once the response has been
        // applied.
        this.checkAndUpdate(new NewSpaseRefreshCallback() {
            @Override
            public void onRefresh() {
                IMConversationManager.notifyConversationChange();
            }
        });
    }

    public int getInnerGroupCount() {
        return innerGroupCount;
    }

    public void setInnerGroupCount(int innerGroupCount) {
        this.innerGroupCount = innerGroupCount;
    }

    /**
     * 最新帖子列表
     */
    public void setSubList(List<SubConversation> subList) {
        // Empties the current list object, which callers may hold from getSubList, before adopting
        // the argument. A null argument leaves the list empty.
        this.subList.clear();

        if (subList != null) {
            this.subList = subList;
        }
    }

    public List<SubConversation> getSubList() {
        if (subList == null) {
            subList = new ArrayList<SubConversation>();
        }
        return subList;
    }

    private void sortList() {
        if (subList == null) {
            subList = new ArrayList<SubConversation>();
            return;
        }

        // Newest first by lastMsgTime. Collections.sort is stable, so rows with equal times keep
        // their order.
        Collections.sort(subList, (conversation, anotherConversation) -> {
            if (conversation.lastMsgTime > anotherConversation.lastMsgTime) {
                return -1;
            } else if (conversation.lastMsgTime < anotherConversation.lastMsgTime) {
                return 1;
            } else {
                return 0;
            }
        });
    }

    /**
     * 子会话列表未读取总数
     */
    public int getSubListUnreadCount() {
        int count = 0;
        if (subList != null) {
            for (SubConversation info : subList) {
                // Negative unread counts add nothing.
                count += info.unreadCount > 0 ? info.unreadCount : 0;
            }
        }
        return count;
    }

    public void onReceiveNewMessage(String content, Bundle extras) {
        long time = System.currentTimeMillis();

        // Both ids come from the current time, so two pushes in the same millisecond get the same
        // ids.
        IMMessage message = IMMessage.createReceiveMessage(1);
        message.mServerMsgID = System.currentTimeMillis();
        message.mMsgID = System.currentTimeMillis();
        message.mFromContact = mParticipant;
        message.mToContact = IMSessionManager.getInstance().getCurrentContact();
        message.mMsgTime = time;
        message.mMsgContent = new TextMsgContent(content);

        if (mRecentContact == null) {
            mRecentContact = new IMRecentContact(7070000000000000000L, 0L);
        }
        mRecentContact.mRcLastMessage = message;

        if (extras != null) {
            // Only pushes with imTopGroup == 1 touch the sub-list. Any other push updates just the
            // last message.
            int topGroup = extras.getInt("imTopGroup", 0);
            if (topGroup == 1) {
                String groupId = extras.getString("groupId");
                SubConversation subConversation = null;
                if (subList != null && !subList.isEmpty()) {
                    for (SubConversation subItem : subList) {
                        if (subItem != null
                                && subItem.groupId != null
                                && subItem.groupId.equals(groupId)) {
                            subItem.lastMsgTime = time;
                            //如果新消息的level更高，就需要显示这条消息
                            String labelText = extras.getString("labelText");
                            int labelLevel = extras.getInt("labelLevel");
                            String labelColor = extras.getString("labelColor");
                            // A push with a lower labelLevel than the stored one only updates the
                            // time and moves the row to the top. Its text and unread count stay
                            // unchanged. An equal level replaces them.
                            if (labelLevel >= subItem.labelLevel) {
                                subItem.labelLevel = labelLevel;
                                subItem.unreadCount++;
                                SpannableStringBuilder spannableStringBuilder =
                                        new SpannableStringBuilder();
                                if (!TextUtils.isEmpty(labelText)) {
                                    spannableStringBuilder.append(labelText);
                                    if (TextUtils.isEmpty(labelColor)) {
                                        // Default color for a label sent without one.
                                        // Color.parseColor throws IllegalArgumentException on a
                                        // malformed value.
                                        labelColor = "#F53939";
                                    }
                                    // The span covers only the label prefix, e.g. label "[VIP]"
                                    // gives span 0..5, and the content appended after it stays
                                    // uncolored.
                                    spannableStringBuilder.setSpan(
                                            new ForegroundColorSpan(Color.parseColor(labelColor)), 0,
                                            labelText.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                spannableStringBuilder.append(content);
                                subItem.lastMessageText = spannableStringBuilder;
                            }
                            subConversation = subItem;
                            break;
                        }
                    }
                }
                // A group not yet in the list becomes a new row with one unread message.
                if (subConversation == null) {
                    subConversation = new SubConversation();
                    subConversation.groupId = groupId;
                    subConversation.groupName = extras.getString("groupName");
                    subConversation.groupImg = extras.getString("groupHeadImg");
                    subConversation.spaceId = "";
                    subConversation.lastMsgId = extras.getLong("serverMsgId");
                    subConversation.lastMsgTime = time;
                    subConversation.unreadCount = 1;
                    subConversation.official = 0;
                    subConversation.discuss = 0;
                    subConversation.noDisturb = 0;

                    String labelText = extras.getString("labelText");
                    int labelLevel = extras.getInt("labelLevel");
                    String labelColor = extras.getString("labelColor");
                    SpannableStringBuilder spannableStringBuilder =
                            new SpannableStringBuilder();
                    if (!TextUtils.isEmpty(labelText)) {
                        spannableStringBuilder.append(labelText);
                        if (TextUtils.isEmpty(labelColor)) {
                            labelColor = "#F53939";
                        }
                        spannableStringBuilder.setSpan(
                                new ForegroundColorSpan(Color.parseColor(labelColor)), 0,
                                labelText.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    spannableStringBuilder.append(content);
                    subConversation.lastMessageText = spannableStringBuilder;
                } else {
                    // Removing and re-adding at index 0 moves the existing row to the top. remove
                    // uses equals, so it drops the first element equal to this one.
                    subList.remove(subConversation);
                }

                subList.add(0, subConversation);
            }
        }
    }

    /**
     * Resets only the sub-row counts. The conversation's own unread count in mRecentContact is
     * untouched.
     */
    public void clearAllUnread() {
        if (subList != null) {
            for (SubConversation subItem : subList) {
                subItem.unreadCount = 0;
            }
        }
    }

    private boolean forceRefresh = true;
    private long clearTime;

    public long getClearTime() {
        return clearTime;
    }

    public void setClearTime(long clearTime) {
        this.clearTime = clearTime;

        // Stored as decimal text and parsed back in the constructor.
        ImStorage.writePref("new_spase_clear_time", "" + clearTime);
    }

    //返回展示用的未读数
    private int getShowUnreadCount() {
        return getRealUnreadCount();
    }

    @Override
    public int getRemindFlag() {
        // Always 1, regardless of the rows' noDisturb values.
        return 1;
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

    /**
     * Does nothing when no fetch is pending. The callback runs at most once, in onResponse. A
     * second call before the response replaces the earlier callback.
     */
    public void checkAndUpdate(NewSpaseRefreshCallback callback) {
        if (!needRefresh) {
            return;
        }
        this.callback = callback;
        UserImListRefresher.getInstance().refreshUserImList(7070000000000000000L, refreshGroupId, refreshMsgId);
    }

    /**
     * A null response or a missing spaceMergeContact leaves everything unchanged, including
     * needRefresh and the pending callback.
     */
    private void onResponse(UserImListRes rsp) {
        if (rsp == null || rsp.spaceMergeContact == null) {
            return;
        }
        UserImListRes.SpaceMergeContact spaceInfo = rsp.spaceMergeContact;
        if (spaceInfo != null && !TextUtils.isEmpty(spaceInfo.name)) {
            mParticipant.mName = spaceInfo.name; //合并空间帖子名称
            if (mParticipant instanceof IMChatContact) {
                ((IMChatContact) mParticipant).mMemo = spaceInfo.name;
            }
        }
        this.forceRefresh = false;
        IMMessage message = IMMessage.createReceiveMessage(1);
        message.mServerMsgID = System.currentTimeMillis();
        message.mMsgID = System.currentTimeMillis();
        message.mFromContact = mParticipant;
        message.mToContact = IMSessionManager.getInstance().getCurrentContact();
        if (spaceInfo.lastMessage != null) {
            message.mMsgTime = spaceInfo.lastMessage.msgTime;
            String content = spaceInfo.lastMessage.msgBody;
            // A last message from another user is shown as "name:body". The user's own messages
            // show the body alone.
            if (!IMSessionManager.getInstance().getCurLoginInfo().userID
                    .equals(spaceInfo.lastMessage.senderInfo.userId)) {
                content = spaceInfo.lastMessage.senderInfo.userName
                        + ":" + content;
            }
            message.mMsgContent = new TextMsgContent(content);
        } else {
            message.mMsgTime = System.currentTimeMillis();
            message.mMsgContent = new TextMsgContent("");
        }
        if (mRecentContact == null) {
            mRecentContact = new IMRecentContact(7070000000000000000L, 0L);
        }
        mRecentContact.mRcLastMessage = message;

        // The server's unread count overwrites the local one.
        mRecentContact.mUnreadCount = spaceInfo.unreadCnt;
        setInnerGroupCount(rsp.spaceMergeContact.innerGroupCount);

        if (rsp.contactList != null && !rsp.contactList.isEmpty()) {
            // A new list is built rather than mutating the old one, so holders of the previous
            // list keep its contents.
            this.subList = new ArrayList<SubConversation>();
            for (UserImListRes.SubContactInfo subContactInfo : rsp.contactList) {
                SubConversation subConversation = new SubConversation();
                subConversation.groupId = subContactInfo.groupId;
                subConversation.groupName = subContactInfo.groupName;
                subConversation.groupImg = subContactInfo.groupImg;
                subConversation.spaceId = subContactInfo.spaceId;
                subConversation.lastMsgId = subContactInfo.lastMsgId;
                subConversation.lastMsgTime = subContactInfo.lastMsgTime;
                subConversation.unreadCount = subContactInfo.unReadCount;
                subConversation.official = subContactInfo.official;
                subConversation.discuss = subContactInfo.discuss;
                subConversation.noDisturb = subContactInfo.noDisturb;

                //处理带颜色或者等级的最后一条消息
                SpannableStringBuilder spannableStringBuilder =
                        new SpannableStringBuilder();
                if (subContactInfo.specialInfoList != null && !subContactInfo.specialInfoList.isEmpty()) {
                    // start tracks the running offset, e.g. texts "[A]" and "[Hot]" give spans
                    // 0..3 and 3..8. labelLevel ends as the last entry's level, and lastMsg is
                    // appended uncolored.
                    int start = 0;
                    for (UserImListRes.SubContactSpacialInfo spInfo : subContactInfo.specialInfoList) {
                        subConversation.labelLevel = spInfo.labelLevel;
                        spannableStringBuilder.append(spInfo.text);
                        spannableStringBuilder.setSpan(
                                new ForegroundColorSpan(Color.parseColor(spInfo.color)), start,
                                start + spInfo.text.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        start += spInfo.text.length();
                    }
                }
                spannableStringBuilder.append(subContactInfo.lastMsg);
                subConversation.lastMessageText = spannableStringBuilder;

                this.subList.add(subConversation);
            }
            sortList();
        } else {
            // An empty or missing contact list clears the rows.
            if (this.subList != null) {
                this.subList.clear();
            }
        }

        // Cleared only after a response has been applied, so an ignored response leaves the fetch
        // pending.
        needRefresh = false;
        if (this.callback != null) {
            callback.onRefresh();
            callback = null;
        }
    }
}
