package com.fenvolin.lib.im;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 聊天的对方：用户、店铺或群，以 mId 区分
 */
public class IMContact implements Serializable {

    public long mId;

    public String mName;

    public String mHeadUrl;

    /** 简介（群的 im_group_memo） */
    public String mDescription;

    public long mRealUid;

    /**
     * 对这个联系人的聊天设置（免打扰、拉黑），总不为 null
     */
    public ChatConfig mChatConfig = new ChatConfig();

    private int mContactType;

    public IMContact(long id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public int getContactType() {
        return mContactType;
    }

    public void setContactType(int contactType) {
        this.mContactType = contactType;
    }

    public void copyFrom(IMContact o) {
        if (o == null) {
            return;
        }
        this.mId = o.mId;
        this.mName = o.mName;
        this.mHeadUrl = o.mHeadUrl;
        this.mDescription = o.mDescription;
        this.mRealUid = o.mRealUid;
        this.mContactType = o.mContactType;
        this.mChatConfig = o.mChatConfig == null ? new ChatConfig() : o.mChatConfig.copy();
    }

    /**
     * 聊天设置，存进数据库的 config 列
     */
    public static class ChatConfig implements Serializable {

        public boolean isDisturb;

        public boolean mIsBlock;

        public ChatConfig copy() {
            ChatConfig c = new ChatConfig();
            c.isDisturb = isDisturb;
            c.mIsBlock = mIsBlock;
            return c;
        }

        public String toJsonStr() {
            JSONObject json = new JSONObject();
            try {
                json.put("isDisturb", isDisturb);
                json.put("isBlock", mIsBlock);
            } catch (JSONException e) {
                return "";
            }
            return json.toString();
        }

        /**
         * 空或坏的 JSON 得到缺省设置
         */
        public static ChatConfig parse(String jsonStr) {
            ChatConfig config = new ChatConfig();
            if (TextUtils.isEmpty(jsonStr)) {
                return config;
            }
            try {
                JSONObject json = new JSONObject(jsonStr);
                config.isDisturb = json.optBoolean("isDisturb");
                config.mIsBlock = json.optBoolean("isBlock");
            } catch (JSONException e) {
            }
            return config;
        }
    }
}
