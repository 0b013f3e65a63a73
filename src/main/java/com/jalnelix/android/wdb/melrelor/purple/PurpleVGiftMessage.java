/*
 * Holds one gift broadcast as it is read from and written to JSON with fastjson. The sender is
 * stored once, in sendUserId, userName and avatar. The from* accessors read and write those same
 * fields, as getType and setType do for msgType, so setting either name changes both views.
 * isVGiftMessageType tells whether a message type is one of the two V-gift codes.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 送礼消息模型。
 * fromUserId/fromUserName/fromHeadUrl 是 sendUserId/userName/avatar 的别名访问器，
 * fastjson 序列化/反序列化时跳过这些别名。
 */
public class PurpleVGiftMessage {

    public static final int TYPE_PURPLE_V_GIFT = 205;
    public static final int TYPE_PURPLE_V_GIFT_ALT = 207;

    /**
     * New objects are of type 205 until a type is set.
     */
    private int msgType = TYPE_PURPLE_V_GIFT;
    private String liveId;
    private String sendUserId;
    private String userName;
    private String avatar;
    private String giftId;
    private String giftName;
    private String giftImage;
    /**
     * Zero after the no-argument constructor; the full constructor sets 1.
     */
    private int giftCount;
    private String parentGiftId;
    private String giftTier;
    /**
     * Maps the flag to the JSON key isPurpleVMember; the getter and setter carry the same name so
     * reading and writing agree.
     */
    @JSONField(name = "isPurpleVMember")
    private boolean purpleVMember;
    private String purpleVIconUrl;

    public PurpleVGiftMessage() {
    }

    /**
     * Sets the sender, gift and membership fields with a count of 1; liveId, giftImage,
     * parentGiftId and giftTier stay null.
     */
    public PurpleVGiftMessage(int messageType, String giftId, String giftName,
                              String userId, String nickname, String headUrl,
                              boolean vipFlag, String vipIconUrl) {
        this.msgType = messageType;
        this.giftId = giftId;
        this.giftName = giftName;
        this.sendUserId = userId;
        this.userName = nickname;
        this.avatar = headUrl;
        this.giftCount = 1;
        this.purpleVMember = vipFlag;
        this.purpleVIconUrl = vipIconUrl;
    }

    /**
     * msgType 的别名访问器，fastjson 序列化/反序列化时跳过。
     */
    @JSONField(deserialize = false, serialize = false)
    public int getType() {
        return msgType;
    }

    @JSONField(deserialize = false, serialize = false)
    public void setType(int type) {
        this.msgType = type;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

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
     * Returns the empty string for null, so callers need no null check; getGiftTier does the same.
     */
    public String getParentGiftId() {
        return parentGiftId == null ? "" : parentGiftId;
    }

    public void setParentGiftId(String parentGiftId) {
        this.parentGiftId = parentGiftId;
    }

    public String getGiftTier() {
        return giftTier == null ? "" : giftTier;
    }

    public void setGiftTier(String giftTier) {
        this.giftTier = giftTier;
    }

    // ---- aliases of sendUserId/userName/avatar, skipped by fastjson ----

    @JSONField(deserialize = false, serialize = false)
    public String getFromUserId() {
        return sendUserId;
    }

    @JSONField(deserialize = false, serialize = false)
    public void setFromUserId(String fromUserId) {
        // Writing through an alias overwrites the primary field: after setFromUserId("a"),
        // getSendUserId() returns "a".
        this.sendUserId = fromUserId;
    }

    @JSONField(deserialize = false, serialize = false)
    public String getFromUserName() {
        return userName;
    }

    @JSONField(deserialize = false, serialize = false)
    public void setFromUserName(String fromUserName) {
        this.userName = fromUserName;
    }

    @JSONField(deserialize = false, serialize = false)
    public String getFromHeadUrl() {
        return avatar;
    }

    @JSONField(deserialize = false, serialize = false)
    public void setFromHeadUrl(String fromHeadUrl) {
        this.avatar = fromHeadUrl;
    }

    // ---- JSONField(name="isPurpleVMember") 提供 JSON key 映射 ----

    @JSONField(name = "isPurpleVMember")
    public boolean isPurpleVMember() {
        return purpleVMember;
    }

    @JSONField(name = "isPurpleVMember")
    public void setPurpleVMember(boolean purpleVMember) {
        this.purpleVMember = purpleVMember;
    }

    public String getPurpleVIconUrl() {
        return purpleVIconUrl;
    }

    public void setPurpleVIconUrl(String purpleVIconUrl) {
        this.purpleVIconUrl = purpleVIconUrl;
    }

    /**
     * 精确匹配 205/207
     */
    public static boolean isVGiftMessageType(int type) {
        // Only these two exact codes match; every other value, including zero and negatives,
        // returns false.
        return type == TYPE_PURPLE_V_GIFT || type == TYPE_PURPLE_V_GIFT_ALT;
    }
}
