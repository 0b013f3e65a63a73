/*
 * Extends IMChatGroup with group-specific data: notice, nickname, extension JSON, membership and
 * group status codes, last-read message ids, a member map and a list of portrait URLs. Group
 * classification reads groupType and, for type 13, the "groupType" key inside mGroupExtension;
 * getContactType combines that with NewSpaceStrategy's mix flag. Portrait URLs move between a JSON
 * array string and mPortraitList through parseGroupPortrait and groupPoraitToJson, with mHeadUrl
 * as the single fallback entry. copyFrom pulls these fields from another instance and builds a new
 * member object for each member entry.
 */
package com.fenvolin.lib.im.group;

import android.text.TextUtils;

import com.fenvolin.lib.im.IMChatGroup;
import com.fenvolin.lib.im.IMContact;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import melrelor.im.NewSpaceStrategy;

public class IMChatGroupInfo extends IMChatGroup {
    public String mGroupNickName;
    public String mGroupNotice;
    public int mGroupNoticeTop;
    public String mGroupExtension;
    public String ownerShopId;

    /**
     * A snapshot of lastReadMessageId taken only by initInnerRadMsgId; later setLastReadMessageId
     * calls and copyFrom do not move it.
     */
    public long innerlastReadMsgId;
    public long lastReadMessageId;

    public String lastMessageSenderUserName;
    public int identity;
    public int memberStatus;
    public int groupStatus;
    public int memberCount;
    public int groupType;
    /**
     * Concurrent map keyed by member id; copyFrom adds entries into it without clearing the ones
     * already present.
     */
    public Map<Long, IMChatGroupMemberInfo> mGroupMemberMap = new ConcurrentHashMap<>();

    //谁@了我
    public String atMessage;
    //是否需要检测加载历史消息
    public boolean mNeedCheckLoadHistory;

    public boolean isNeedCheckLoadHistory() {
        return mNeedCheckLoadHistory;
    }

    public void setNeedCheckLoadHistory(boolean mNeedCheckLoadHistory) {
        this.mNeedCheckLoadHistory = mNeedCheckLoadHistory;
    }

    public void initInnerRadMsgId(){
        this.innerlastReadMsgId = this.lastReadMessageId;
    }

    public void setLastReadMessageId(long lastReadMsgId) {
        this.lastReadMessageId = lastReadMsgId;
    }

    public IMChatGroupInfo(long id) {
        super(id);
        this.identity = 0;
        this.memberStatus = 0;
        this.groupStatus = 0;
    }

    /**
     * True only when memberStatus is 1; every other code counts as still a member.
     */
    public boolean isExitGroup() {
        return this.memberStatus == 1;
    }

    public boolean isDisband() {
        return this.groupStatus == 1;
    }

    //melrelor 混合体类型
    public boolean isNewSpaceType() {
        return groupType == 13;
    }

    //melrelor 混合体中的紫色精灵类型（扩展字段中 groupType 为 8）
    public boolean isPurpleChatGroup() {
        if (!isNewSpaceType()) {
            return false;
        }

        // Needs both groupType 13 and an extension whose "groupType" is 8. For example,
        // {"groupType":8} gives true, {} reads the default 0 and gives false, and malformed JSON
        // also gives false.
        if (TextUtils.isEmpty(mGroupExtension)) {
            return false;
        }

        JSONObject obj;
        try {
            obj = new JSONObject(mGroupExtension);
            int type = obj.optInt("groupType", 0);
            return type == 8;
        } catch (Exception ignored) {}
        return false;
    }

    @Override
    public int getContactType() {
        // Gives 10102 only when the mix strategy is on and groupType is 13, and 3 in every other
        // case.
        return NewSpaceStrategy.INSTANCE.isMixStrategyEnabled() && isNewSpaceType() ?
                10102 : 3;
    }

    //群聊头像列表
    private ArrayList<String> mPortraitList;

    public void setGroupPortrait(ArrayList<String> imageUrlStringList) {
        // Null or empty input is ignored and the previous list kept; the given list is stored by
        // reference.
        if (imageUrlStringList != null && !imageUrlStringList.isEmpty()) {
            mPortraitList = imageUrlStringList;
        }
    }

    public ArrayList<String> getGroupPortrait() {
        if (mPortraitList != null && !mPortraitList.isEmpty()) {
            return mPortraitList;
        }
        // The fallback list is built fresh on each call, so adding to it does not change the
        // group's portraits.
        ArrayList<String> list = new ArrayList<>();
        list.add(mHeadUrl);
        return list;
    }

    public void parseGroupPortrait(String jsonStr) {
        // Empty input leaves the current list untouched.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {

        }

        // Input such as "[]" or text that is not an array ends here as [mHeadUrl], so any
        // non-empty jsonStr replaces mPortraitList.
        if (list.isEmpty()) {
            list.add(mHeadUrl);
        }
        if (!list.isEmpty()) {
            mPortraitList = list;
        }
    }

    public String groupPoraitToJson() {
        if (mPortraitList != null && !mPortraitList.isEmpty()) {
            JSONArray array = new JSONArray();
            for (String v : mPortraitList) {
                array.put(v);
            }

            return array.toString();
        }
        // parseGroupPortrait ignores this empty result, so a round trip with no list keeps
        // whatever list the reader already holds.
        return "";
    }

    @Override
    public void copyFrom(IMContact contact) {
        // Superclass fields are copied first; group fields follow only when the source is also an
        // IMChatGroupInfo.
        super.copyFrom(contact);
        if (contact instanceof IMChatGroupInfo) {
            IMChatGroupInfo fromChatGroupInfo = (IMChatGroupInfo) contact;
            mGroupNotice = fromChatGroupInfo.mGroupNotice;
            mGroupNoticeTop = fromChatGroupInfo.mGroupNoticeTop;
            mGroupExtension = fromChatGroupInfo.mGroupExtension;
            mGroupNickName = fromChatGroupInfo.mGroupNickName;
            lastMessageSenderUserName = fromChatGroupInfo.lastMessageSenderUserName;
            lastReadMessageId = fromChatGroupInfo.lastReadMessageId;
            identity = fromChatGroupInfo.identity;
            memberStatus = fromChatGroupInfo.memberStatus;
            groupStatus = fromChatGroupInfo.groupStatus;
            groupType = fromChatGroupInfo.groupType;
            atMessage = fromChatGroupInfo.atMessage;
            memberCount = fromChatGroupInfo.memberCount;
            // Shares the source's list object, so changes made inside that list show in both
            // instances.
            mPortraitList = fromChatGroupInfo.mPortraitList;

            if (!fromChatGroupInfo.mGroupMemberMap.isEmpty()) {
                for (long key : fromChatGroupInfo.mGroupMemberMap.keySet()) {
                    // A new member object is bound to this group's mId and filled from the source
                    // entry by its own copyFrom.
                    IMChatGroupMemberInfo cloneGroupMember = new IMChatGroupMemberInfo(mId, key);
                    cloneGroupMember.copyFrom(fromChatGroupInfo.mGroupMemberMap.get(key));
                    mGroupMemberMap.put(key, cloneGroupMember);
                }
            }
            ownerShopId = fromChatGroupInfo.ownerShopId;
        }
    }


}
