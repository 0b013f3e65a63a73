package com.fenvolin.lib.im;

import com.fenvolin.lib.im.group.GroupMemberRequestMerger;
import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.lib.im.group.IMChatGroupMemberInfo;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.util.ImLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melrelor.imdb.ImStorage;

/**
 * 群聊（mChatType 1）的群资料与群成员：内存、数据库与服务端之间的读取和保存
 */
public class IMChatGroupManager extends AbsContactCommonOperator {

    /**
     * 群成员资料加载结果
     */
    public interface GroupMemberLoadListener {
        void loadSuccess();

        void loadFail();
    }

    private static final IMChatGroupManager sInstance = new IMChatGroupManager();

    private IMChatGroupManager() {
    }

    public static IMChatGroupManager getInstance() {
        return sInstance;
    }

    public void init() {
    }

    @Override
    public int getUnreadCount() {
        int count = 0;
        for (IMConversation conversation : IMConversationManager.getAllConversation()) {
            if (conversation.mChatType == 1 && conversation.mRecentContact != null
                    && !conversation.isGroupSetDisturb()) {
                count += conversation.mRecentContact.mUnreadCount;
            }
        }
        return count;
    }

    @Override
    public int getUnreadCount(long id) {
        IMRecentContact rc = IMRecentContactManager.getRecentContact(id);
        return rc == null ? ImStorage.getUnreadCount(id) : rc.mUnreadCount;
    }

    @Override
    protected IMContact loadContact(long id) {
        return ImStorage.getGroup(id);
    }

    /**
     * 服务端的群资料：gid、name、headUrl、groupType、memberCount、notice、identity、memberStatus、disturb
     */
    static IMChatGroupInfo parseGroup(long gid, JSONObject json) {
        IMChatGroupInfo group = new IMChatGroupInfo(json.optLong("gid", gid));
        group.mName = json.optString("name", null);
        group.mHeadUrl = json.optString("headUrl", null);
        group.groupType = json.optInt("groupType");
        group.memberCount = json.optInt("memberCount");
        group.mGroupNotice = json.optString("notice", null);
        group.identity = json.optInt("identity");
        group.memberStatus = json.optInt("memberStatus");
        group.groupStatus = json.optInt("groupStatus");
        group.mChatConfig.isDisturb = json.optInt("disturb") == 1;
        group.lastMessageSenderUserName = json.optString("lastMessageSenderName", null);
        JSONArray portraits = json.optJSONArray("portraits");
        if (portraits != null) {
            group.parseGroupPortrait(portraits.toString());
        }
        return group;
    }

    @Override
    protected void requestChatContact(long groupId, IMContactManager.ILoadContactListener listener) {
        requestChatContactWithGroupType(groupId, -1, listener);
    }

    /**
     * groupType 不小于 0 时写进拿到的群资料
     */
    public void requestChatContactWithGroupType(final long groupId, final int groupType,
                                                final IMContactManager.ILoadContactListener listener) {
        RequestManager.sendThorRequest(HttpRequestFactory.createGetGroupInfo(groupId), new IRespCallback<String>() {
            @Override
            public void onSuccess(String result) {
                IMChatGroupInfo group;
                try {
                    group = parseGroup(groupId, new JSONObject(result));
                } catch (JSONException e) {
                    onError(-1, "bad group info");
                    return;
                }
                if (groupType >= 0) {
                    group.groupType = groupType;
                }
                ImStorage.saveGroup(group);
                if (listener != null) {
                    listener.onSuccess(group);
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                ImLog.logGroup("request group " + groupId + " failed: " + code + " " + errMsg);
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    @Override
    protected boolean saveContact(IMContact contact) {
        return contact instanceof IMChatGroupInfo && ImStorage.saveGroup((IMChatGroupInfo) contact);
    }

    @Override
    protected boolean saveContact(List contactList) {
        List<IMChatGroupInfo> groups = new ArrayList<IMChatGroupInfo>();
        if (contactList != null) {
            for (Object o : contactList) {
                if (o instanceof IMChatGroupInfo) {
                    groups.add((IMChatGroupInfo) o);
                }
            }
        }
        return groups.isEmpty() || ImStorage.saveGroups(groups);
    }

    @Override
    protected void deleteContact(List<Long> contactIdList) {
        if (contactIdList != null && !contactIdList.isEmpty()) {
            ImStorage.deleteGroups(contactIdList);
        }
    }

    private IMChatGroupInfo groupOf(long groupId) {
        IMContact contact = IMContactManager.getContactOnlyFromMemoryAndDb(groupId, 1);
        return contact instanceof IMChatGroupInfo ? (IMChatGroupInfo) contact : null;
    }

    public IMChatGroupMemberInfo getGroupMemberInfo(long groupId, long uid) {
        return getGroupMemberInfo(groupId, uid, true);
    }

    /**
     * 先查群的成员表，再查数据库；都没有且 loadIfMissing 时向服务端请求，这次返回 null
     */
    public IMChatGroupMemberInfo getGroupMemberInfo(long groupId, long uid, boolean loadIfMissing) {
        IMChatGroupInfo group = groupOf(groupId);
        IMChatGroupMemberInfo member = group == null ? null : group.mGroupMemberMap.get(uid);
        if (member != null) {
            return member;
        }
        member = ImStorage.getGroupMember(groupId, uid);
        if (member != null) {
            if (group != null) {
                group.mGroupMemberMap.put(uid, member);
            }
            return member;
        }
        if (loadIfMissing) {
            GroupMemberRequestMerger.getInstance().requestMemberInfo(groupId, Collections.singletonList(uid), null);
        }
        return null;
    }

    /**
     * 本地没有的成员向服务端要；都已在本地时立即 loadSuccess
     */
    public void syncGetGroupMemberInfo(long groupId, List<Long> uids, GroupMemberLoadListener listener) {
        List<Long> missing = new ArrayList<Long>();
        if (uids != null) {
            for (Long uid : uids) {
                if (uid != null && getGroupMemberInfo(groupId, uid, false) == null && !missing.contains(uid)) {
                    missing.add(uid);
                }
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.loadSuccess();
            }
            return;
        }
        GroupMemberRequestMerger.getInstance().requestMemberInfo(groupId, missing, listener);
    }

    public void addOrUpdateMember(IMChatGroupInfo group, List<IMChatGroupMemberInfo> members) {
        if (members == null || members.isEmpty()) {
            return;
        }
        if (group != null) {
            for (IMChatGroupMemberInfo member : members) {
                IMChatGroupMemberInfo exist = group.mGroupMemberMap.get(member.mId);
                if (exist != null) {
                    exist.copyFrom(member);
                } else {
                    group.mGroupMemberMap.put(member.mId, member);
                }
            }
        }
        ImStorage.saveGroupMembers(members);
    }
}
