/*
 * Holds one chat or gift message as a flat bean of strings, ints, booleans and a list of ids, with
 * one getter and one setter per field so fastjson and Java serialization can move it as a whole.
 * Only toString does more than read or write a single field: it joins a fixed subset of fields
 * into text. The JSONField annotations fix the JSON keys of the two boolean flags. Every other key
 * follows fastjson's default naming from the accessors, so renaming a getter changes the JSON key.
 * SetCommentTopRequest serializes this class through a property filter keyed by those names.
 */
package com.jalnelix.android.wdb.melrelor.bean.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class WDMsg implements Serializable {
    private String text;
    private String groupid;
    private String fromHeadUrl;
    private String fromUserId;
    private String fromUserName;
    private String giftId;
    private String giftName;
    private String giftImage;

    private String userName;
    private String avatar;

    /**
     * type, sendMessageType, msgType and compatMsgType are four independent int codes. None is
     * derived from another here, so each must be set on its own, and each is 0 until set.
     */
    private int type;
    private int sendMessageType;
    private int msgType;
    private int giftCount;
    /**
     * Defaults to 0 and is one of the fields toString leaves out.
     */
    private int mergeNum;

    private String platform;
    private String version;
    private String content;
    private String popularitySync;

    public String getPopularitySync() {
        return popularitySync;
    }

    public void setPopularitySync(String popularitySync) {
        this.popularitySync = popularitySync;
    }

    /**
     * Stays 0 unless set. Nothing in this class compares it to a clock.
     */
    private long expireTime = 0L;


    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    private String wdId;
    public String getWdId() {
        return wdId;
    }

    public void setWdId(String wdId) {
        this.wdId = wdId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Kept as a String, so no parsing or numeric ordering happens here. Its JSON key comes from
     * the getter as "timeStamp".
     */
    private String timeStamp;
    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromId) {
        this.fromUserId = fromId;
    }

    /**
     * A single id. It has no link to msgIds: setting one leaves the other unchanged.
     */
    private String msgId;
    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show through this
     * object.
     */
    public void setMsgIds(List<String> msgIds) {
        this.msgIds = msgIds;
    }

    public List<String> getMsgIds() {
        return msgIds;
    }

    private List<String> msgIds;

    /**
     * The getter name gives the JSON key "groupid" in all lower case, unlike toGroupId and
     * originalGroupId.
     */
    public String getGroupid() {
        return this.groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromName) {
        this.fromUserName = fromName;
    }

    public String getFromHeadUrl() {
        return this.fromHeadUrl;
    }

    public void setFromHeadUrl(String fromHeadUrl) {
        this.fromHeadUrl = fromHeadUrl;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    /**
     * parentGiftId and giftTier are plain strings. Nothing here checks them against giftId or
     * giftCount.
     */
    private String parentGiftId;

    public String getParentGiftId() {
        return parentGiftId;
    }

    public void setParentGiftId(String parentGiftId) {
        this.parentGiftId = parentGiftId;
    }

    private String giftTier;

    public String getGiftTier() {
        return giftTier;
    }

    public void setGiftTier(String giftTier) {
        this.giftTier = giftTier;
    }


    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int type) {
        this.msgType = type;
    }

    private String liveId;
    public String getLiveId() {
        return liveId;
    }
    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    private String sendUserId;
    public String getSendUserId() {
        return sendUserId;
    }
    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getMergeNum() {
        return mergeNum;
    }

    public void setMergeNum(int num) {
        this.mergeNum = num;
    }

    private String toUserId;
    private String toGroupId;
    private String toUserName;
    public void setToUserId(String id){
        this.toUserId = id;
    }
    public String getToUserId(){
        return toUserId;
    }
    public void setToGroupId(String id){
        this.toGroupId = id;
    }
    public String getToGroupId(){
        return toGroupId;
    }

    public void setToUserName(String name) {
        this.toUserName = name;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setSendMessageType(int sendType) {
        this.sendMessageType = sendType;
    }

    public int getSendMessageType() {
        return this.sendMessageType;
    }

    /**
     * adminFlag is an int code that defaults to 0. adminUrl is a separate string that is not tied
     * to it.
     */
    private int adminFlag;
    private String adminUrl;

    public int getAdminFlag() {
        return adminFlag;
    }

    public void setAdminFlag(int type) {
        this.adminFlag = type;
    }

    public String getAdminUrl() {
        return adminUrl;
    }

    public void setAdminUrl(String adminUrl) {
        this.adminUrl = adminUrl;
    }

    /**
     * Pins the key to "toOldApp", the same name fastjson would derive from the isToOldApp getter.
     */
    @JSONField(name = "toOldApp")
    private boolean toOldApp;
    public boolean isToOldApp() {
        return toOldApp;
    }
    public void setToOldApp(boolean toOldApp) {
        this.toOldApp = toOldApp;
    }

    /**
     * The same name on the field, the getter and the setter makes fastjson write and read the key
     * "isPurpleVMember", not the "purpleVMember" it would otherwise derive from the is-prefixed
     * getter.
     */
    @JSONField(name = "isPurpleVMember")
    private boolean purpleVMember;

    private int compatMsgType;
    public int getCompatMsgType() {
        return compatMsgType;
    }
    public void setCompatMsgType(int compatMsgType) {
        this.compatMsgType = compatMsgType;
    }

    @JSONField(name = "isPurpleVMember")
    public boolean isPurpleVMember() {
        return purpleVMember;
    }

    @JSONField(name = "isPurpleVMember")
    public void setPurpleVMember(boolean purpleVMember) {
        this.purpleVMember = purpleVMember;
    }


    private String purpleVIconUrl;
    public String getPurpleVIconUrl() {
        return purpleVIconUrl;
    }
    public void setPurpleVIconUrl(String purpleVIconUrl) {
        this.purpleVIconUrl = purpleVIconUrl;
    }

    public void setOriginalGroupId(String originalId) {
        this.originalGroupId = originalId;
    }

    public String getOriginalGroupId() {
        return this.originalGroupId;
    }

    private String originalGroupId;

    /**
     * Prints 24 fields. sendMessageType, mergeNum, popularitySync, expireTime, wdId, msgIds,
     * toUserId, toGroupId, toUserName, adminFlag, adminUrl, purpleVMember, purpleVIconUrl and
     * originalGroupId are left out, so the text is not a full dump. A null string prints as null
     * between the quotes.
     */
    @Override
    public String toString() {
        return "WDMsg{" +
                "type=" + type +
                ", timeStamp='" + timeStamp + '\'' +
                ", fromUserId='" + fromUserId + '\'' +
                ", msgId='" + msgId + '\'' +
                ", groupid='" + groupid + '\'' +
                ", fromUserName='" + fromUserName + '\'' +
                ", fromHeadUrl='" + fromHeadUrl + '\'' +
                ", content='" + content + '\'' +
                ", text='" + text + '\'' +
                ", giftId='" + giftId + '\'' +
                ", giftName='" + giftName + '\'' +
                ", giftImage='" + giftImage + '\'' +
                ", giftCount=" + giftCount +
                ", parentGiftId='" + parentGiftId + '\'' +
                ", giftTier='" + giftTier + '\'' +
                ", msgType=" + msgType +
                ", liveId='" + liveId + '\'' +
                ", sendUserId='" + sendUserId + '\'' +
                ", userName='" + userName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", platform='" + platform + '\'' +
                ", version='" + version + '\'' +
                ", toOldApp=" + toOldApp +
                ", compatMsgType=" + compatMsgType +
                '}';
    }
}
