/*
 * Holds a group's mention state as one of four codes, where TYPE_BOTH stands for TYPE_SELF and
 * TYPE_ALL together, and saves it per contact id into the recent-contact group column through
 * ImStorage. parseAtType derives a code from a message's "atMessage" id array. updateAtType merges
 * such a code into the held value unless the caller marks it as new. resetAtType, and updateAtType
 * when asked to save, write the current value through saveAtType.
 */
package com.fenvolin.lib.im.group;

import android.content.ContentValues;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMSessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import melrelor.chatdb.ChatDbSchema;
import melrelor.imdb.ImStorage;
import com.fenvolin.lib.im.util.ImLog;

public class AtState {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_SELF = 1;
    public static final int TYPE_ALL = 2;
    public static final int TYPE_BOTH = 3;

    private int atType = TYPE_NONE;

    public AtState() {
    }

    public AtState(int atType){
        this.atType = atType;
    }

    public int getAtType() {
        return atType;
    }

    public boolean hasAtType(){
        return atType != TYPE_NONE;
    }

    public void resetAtType(long contactId) {
        // Same value as TYPE_NONE; it is saved at once.
        atType = 0;
        saveAtType(contactId);
    }

    public boolean isAtAll() {
        return atType == TYPE_ALL || atType == TYPE_BOTH;
    }

    public boolean isAtSelf() {
        return atType == TYPE_SELF || atType == TYPE_BOTH;
    }

    public void updateAtType(long contactId, int atType, boolean newAdd, boolean save) {

        // Merging keeps an earlier mention kind: current ALL plus incoming SELF, or current SELF
        // plus incoming ALL, becomes BOTH, and current BOTH stays BOTH for any non-NONE input.
        // Incoming NONE, or newAdd true, simply overwrites.
        if (!newAdd) {
            if (this.atType == TYPE_BOTH && atType != TYPE_NONE) {
                atType = TYPE_BOTH;
            }

            if (this.atType == TYPE_ALL && atType == TYPE_SELF) {
                atType = TYPE_BOTH;
            }

            if (this.atType == TYPE_SELF && atType == TYPE_ALL) {
                atType = TYPE_BOTH;
            }
        }
        this.atType = atType;

        // Without save only the in-memory value changes; the stored column keeps its old code.
        if (save) {
            saveAtType(contactId);
        }
    }

    private void saveAtType(long contactId) {
        ContentValues values = new ContentValues();
        values.put(ChatDbSchema.RecentContactTable.COLUMN_USER_GROUP_AT_TYPE, atType);
        ImStorage.updateGroup(contactId, values);
        ImLog.logGroup("save to db atType:" + atType);
    }

    //解析消息，判断其中是否包含@了我或者@了全部
    public static int parseAtType(IMMessage imMessage, JSONObject jsonObject) {

        if (jsonObject == null) {
            return AtState.TYPE_NONE;
        }

        // A message whose mMsgDirect is 1 never yields a mention state.
        if (imMessage == null || imMessage.mMsgDirect == 1) {
            return AtState.TYPE_NONE;
        }

        long cuirentUid = IMSessionManager.getInstance().getCurrentUid();

        try {
            JSONArray atMessageArray = jsonObject.optJSONArray("atMessage");
            if (atMessageArray != null && atMessageArray.length() > 0) {

                long shopId;
                boolean isAtMe = false;
                boolean isAtAll = false;
                for (int i = 0; i < atMessageArray.length(); i++) {
                    // Each element must be a numeric string, as buildAtMessageJson writes it; a
                    // non-string element throws ClassCastException, and the whole parse returns
                    // TYPE_NONE even after earlier matches.
                    shopId = Long.parseLong((String) atMessageArray.get(i));
                    if (cuirentUid == shopId) {
                        isAtMe = true;
                    } else if (shopId == AtMentionUtils.AT_ALL_ID) {
                        isAtAll = true;
                    }

                }

                // For example, an array holding the current uid and AT_ALL_ID gives TYPE_BOTH, and
                // one holding only other ids gives TYPE_NONE.
                if (isAtMe && isAtAll) {
                    return AtState.TYPE_BOTH;
                } else if (isAtAll) {
                    return AtState.TYPE_ALL;
                } else if (isAtMe) {
                    return AtState.TYPE_SELF;
                }

            }
        } catch (JSONException | ClassCastException e) {

        }

        return AtState.TYPE_NONE;
    }
}
