package com.jalnelix.android.wdb.melrelor.bean.result;

import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;
import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class CommentBean implements Serializable {
    private WDMsg commentMessage;
    private String name;
    private String fromUserId;
    private String fromUserName;
    private String msgId;
    private String groupId;
    private String replyUserId;
    private String replyUserName;
    private int adminFlag;
    private String adminUrl;
    private boolean purpleVMember;
    private String purpleVIconUrl;
    private String originalGroupId;
    private String popularitySync;
    private boolean mergedNotice;
    private int itemType;
    private boolean localGiftPending;
    private String giftId;
    private String noticeText;
    private String noticeColor;
    private boolean noticeEnterAnimationPlayed;
    private String comment;
    private String giftName;
    private int giftCount;
    private String giftImage;
    private int fontResId;
    private boolean viewer;
    private String parsingMemberType;
    private boolean showDynamicSlot;

    /** Item types the comment list tells apart: 0 a comment, 1 a share/follow notice (shown above the list), 2 a gift. */
    public static CommentBean createShareFollowNotice(String text, int fontResId, boolean isViewer, String parsingMemberType) {
        CommentBean bean = new CommentBean();
        bean.itemType = 1;
        bean.noticeText = text;
        bean.comment = text;
        bean.fontResId = fontResId;
        bean.viewer = isViewer;
        bean.parsingMemberType = parsingMemberType;
        return bean;
    }

    public static CommentBean createGiftMessage(String giftId, String giftName, String giftImage, int giftCount,
                                                String fromUserId, String fromUserName, boolean purpleVMember,
                                                String purpleVIconUrl, boolean showDynamicSlot) {
        CommentBean bean = new CommentBean();
        bean.itemType = 2;
        bean.giftId = giftId;
        bean.giftName = giftName;
        bean.giftImage = giftImage;
        bean.giftCount = giftCount;
        bean.fromUserId = fromUserId;
        bean.fromUserName = fromUserName;
        bean.name = fromUserName;
        bean.purpleVMember = purpleVMember;
        bean.purpleVIconUrl = purpleVIconUrl;
        bean.showDynamicSlot = showDynamicSlot;
        return bean;
    }

    public WDMsg getCommentMessage() {
        return commentMessage;
    }

    public void setCommentMessage(WDMsg commentMessage) {
        this.commentMessage = commentMessage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public int getAdminFlag() {
        return adminFlag;
    }

    public void setAdminFlag(int adminFlag) {
        this.adminFlag = adminFlag;
    }

    public String getAdminUrl() {
        return adminUrl;
    }

    public void setAdminUrl(String adminUrl) {
        this.adminUrl = adminUrl;
    }

    public boolean isPurpleVMember() {
        return purpleVMember;
    }

    public void setPurpleVMember(boolean purpleVMember) {
        this.purpleVMember = purpleVMember;
    }

    public String getPurpleVIconUrl() {
        return purpleVIconUrl;
    }

    public void setPurpleVIconUrl(String purpleVIconUrl) {
        this.purpleVIconUrl = purpleVIconUrl;
    }

    public String getOriginalGroupId() {
        return originalGroupId;
    }

    public void setOriginalGroupId(String originalGroupId) {
        this.originalGroupId = originalGroupId;
    }

    public String getPopularitySync() {
        return popularitySync;
    }

    public void setPopularitySync(String popularitySync) {
        this.popularitySync = popularitySync;
    }

    public boolean isMergedNotice() {
        return mergedNotice;
    }

    public void setMergedNotice(boolean mergedNotice) {
        this.mergedNotice = mergedNotice;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean isLocalGiftPending() {
        return localGiftPending;
    }

    public void setLocalGiftPending(boolean localGiftPending) {
        this.localGiftPending = localGiftPending;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getNoticeText() {
        return noticeText;
    }

    public void setNoticeText(String noticeText) {
        this.noticeText = noticeText;
    }

    public String getNoticeColor() {
        return noticeColor;
    }

    public void setNoticeColor(String noticeColor) {
        this.noticeColor = noticeColor;
    }

    public boolean isNoticeEnterAnimationPlayed() {
        return noticeEnterAnimationPlayed;
    }

    public void setNoticeEnterAnimationPlayed(boolean noticeEnterAnimationPlayed) {
        this.noticeEnterAnimationPlayed = noticeEnterAnimationPlayed;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    public int getFontResId() {
        return fontResId;
    }

    public void setFontResId(int fontResId) {
        this.fontResId = fontResId;
    }

    public boolean getViewer() {
        return viewer;
    }

    public void setViewer(boolean viewer) {
        this.viewer = viewer;
    }

    public String getParsingMemberType() {
        return parsingMemberType;
    }

    public void setParsingMemberType(String parsingMemberType) {
        this.parsingMemberType = parsingMemberType;
    }

    public boolean getShowDynamicSlot() {
        return showDynamicSlot;
    }

    public void setShowDynamicSlot(boolean showDynamicSlot) {
        this.showDynamicSlot = showDynamicSlot;
    }
}
