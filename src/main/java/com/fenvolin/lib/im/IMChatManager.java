package com.fenvolin.lib.im;

import android.text.TextUtils;

import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.http.bean.RecentContactListBean;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.util.ImLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import melrelor.imdb.ImStorage;

/**
 * 单聊（mChatType 0）的联系人与会话操作：资料的读取与请求、未读数、拉黑、置顶、标为未读，以及客服相关的请求
 */
public class IMChatManager extends AbsContactCommonOperator {

    /**
     * 联系人被移出（如转给了别的客服）
     */
    public interface IChatContactRemove {
        void onRemove(long userId);
    }

    /**
     * 会话列表检查更新后的结果
     */
    public interface UpdateCallback {
        void onUpdate(List<IMConversation> conversationList);
    }

    private static final IMChatManager sInstance = new IMChatManager();

    private final List<IChatContactRemove> mRemoveListeners = new CopyOnWriteArrayList<IChatContactRemove>();

    /** 客服状态：1 在线，0 离线 */
    private volatile int mCustomerServiceStatus = 1;

    private IMChatManager() {
    }

    public static IMChatManager getInstance() {
        return sInstance;
    }

    /**
     * 登录后初始化：客服状态回到在线
     */
    public void init() {
        mCustomerServiceStatus = 1;
    }

    public void onLogout() {
        mRemoveListeners.clear();
        mCustomerServiceStatus = 1;
    }

    private static boolean counts(IMConversation conversation) {
        return conversation.mChatType == 0 && conversation.mParticipant != null
                && conversation.mRecentContact != null
                && (conversation.mParticipant.mChatConfig == null || !conversation.mParticipant.mChatConfig.isDisturb);
    }

    /**
     * 单聊会话的未读总数，免打扰的不算
     */
    @Override
    public int getUnreadCount() {
        int count = 0;
        for (IMConversation conversation : IMConversationManager.getAllConversation()) {
            if (counts(conversation)) {
                count += conversation.mRecentContact.mUnreadCount;
            }
        }
        return count;
    }

    /**
     * 只算咨询来源在 sourceTypes 里的会话；列表为空时同 getUnreadCount()
     */
    public int getUnreadCount(List<Integer> sourceTypes) {
        if (sourceTypes == null || sourceTypes.isEmpty()) {
            return getUnreadCount();
        }
        int count = 0;
        for (IMConversation conversation : IMConversationManager.getAllConversation()) {
            if (counts(conversation) && sourceTypes.contains(conversation.mRecentContact.mConsultSourceFrom)) {
                count += conversation.mRecentContact.mUnreadCount;
            }
        }
        return count;
    }

    @Override
    public int getUnreadCount(long id) {
        IMRecentContact rc = IMRecentContactManager.getRecentContact(id);
        if (rc != null) {
            return rc.mUnreadCount;
        }
        return ImStorage.getUnreadCount(id);
    }

    @Override
    protected IMContact loadContact(long id) {
        return ImStorage.getContact(id);
    }

    public List<IMChatContact> loadChatContacts(long[] ids) {
        return ImStorage.getContacts(ids);
    }

    /**
     * 服务端的联系人资料：uid、userName、headUrl、userId、realUid、shopName、memo 等
     */
    static IMChatContact parseContact(JSONObject json) {
        IMChatContact contact = new IMChatContact(json.optLong("uid"));
        contact.mName = json.optString("userName", null);
        contact.mHeadUrl = json.optString("headUrl", null);
        contact.mUserID = json.optString("userId", null);
        contact.mRealUid = json.optLong("realUid");
        contact.mShopName = json.optString("shopName", null);
        contact.mMemo = json.optString("memo", null);
        contact.mBuyerId = json.optString("buyerId", null);
        contact.mSubAccountName = json.optString("subAccountName", null);
        contact.mDealCount = json.optInt("dealCount");
        contact.mUdcName = json.optString("udcName", null);
        contact.setContactType(json.optInt("contactType"));
        contact.mChatConfig.mIsBlock = json.optInt("block") == 1;
        contact.mChatConfig.isDisturb = json.optInt("disturb") == 1;
        return contact;
    }

    private static JSONObject toJson(Object result) throws JSONException {
        if (result instanceof JSONObject) {
            return (JSONObject) result;
        }
        return new JSONObject(String.valueOf(result));
    }

    @Override
    protected void requestChatContact(final long userId, final IMContactManager.ILoadContactListener listener) {
        RequestManager.sendThorRequest(HttpRequestFactory.createGetContactInfo(userId), new IRespCallback<String>() {
            @Override
            public void onSuccess(String result) {
                IMChatContact contact;
                try {
                    contact = parseContact(toJson(result));
                } catch (JSONException e) {
                    onError(-1, "bad contact info");
                    return;
                }
                if (contact.mId == 0) {
                    contact.mId = userId;
                }
                ImStorage.saveContact(contact);
                if (listener != null) {
                    listener.onSuccess(contact);
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                ImLog.warn("request contact " + userId + " failed: " + code + " " + errMsg);
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    public void requestChatContacts(final long[] ids, final IMContactManager.ILoadChatContactArrayListener listener) {
        List<Long> uids = new ArrayList<Long>();
        if (ids != null) {
            for (long id : ids) {
                uids.add(id);
            }
        }
        RequestManager.sendThorRequest(HttpRequestFactory.createGetContactInfos(uids), new IRespCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<IMChatContact> contacts = new ArrayList<IMChatContact>();
                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            contacts.add(parseContact(item));
                        }
                    }
                } catch (JSONException e) {
                    onError(-1, "bad contact list");
                    return;
                }
                ImStorage.saveContacts(contacts);
                IMContactManager.addOrUpdateContact(contacts, 0);
                if (listener != null) {
                    listener.onSuccess(contacts);
                }
            }

            @Override
            public void onError(int code, String errMsg) {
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
        if (contact instanceof IMChatContact) {
            return ImStorage.saveContact((IMChatContact) contact);
        }
        return false;
    }

    @Override
    protected boolean saveContact(List contactList) {
        List<IMChatContact> list = new ArrayList<IMChatContact>();
        if (contactList != null) {
            for (Object o : contactList) {
                if (o instanceof IMChatContact) {
                    list.add((IMChatContact) o);
                }
            }
        }
        return list.isEmpty() || ImStorage.saveContacts(list);
    }

    @Override
    protected void deleteContact(List<Long> contactIdList) {
        if (contactIdList == null || contactIdList.isEmpty()) {
            return;
        }
        ImStorage.deleteByIds(contactIdList, 0);
        for (Long id : contactIdList) {
            for (IChatContactRemove l : mRemoveListeners) {
                l.onRemove(id);
            }
        }
    }

    /**
     * 本地清掉一个单聊会话的未读数
     */
    public void clearUnreadCound(long uid) {
        IMConversation conversation = IMConversationManager.hasConversation(uid)
                ? IMConversationManager.getConversation(uid, 0) : null;
        if (conversation != null && conversation.mRecentContact != null) {
            conversation.mRecentContact.mUnreadCount = 0;
        }
        IMRecentContactManager.clearUnreadCount(uid, 0);
    }

    /**
     * 本地清掉所有单聊会话的未读数
     */
    public void clearAllUnreadByLocal(int flag) {
        for (IMConversation conversation : IMConversationManager.getAllConversation()) {
            if (conversation.mChatType == 0 && conversation.mRecentContact != null
                    && conversation.mRecentContact.mUnreadCount > 0 && conversation.mParticipant != null) {
                conversation.mRecentContact.mUnreadCount = 0;
                IMRecentContactManager.clearUnreadCount(conversation.mParticipant.mId, 0);
            }
        }
        IMContactManager.notifyUnreadCountChange();
    }

    private void setBlock(final long uid, final boolean block, final IRespCallback callback) {
        RequestManager.sendThorRequest(block ? HttpRequestFactory.createAddBlock(uid) : HttpRequestFactory.createDeleteBlock(uid),
                new NetworkCallbackFactory.AbsRespDefaultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        IMContact contact = IMContactManager.getContactOnlyFromMemoryAndDb(uid, 0);
                        if (contact != null) {
                            contact.mChatConfig.mIsBlock = block;
                            IMContactManager.addOrUpdateContact(contact, 0);
                        }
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

    /**
     * 拉黑，成功后本地联系人记为已拉黑
     */
    public void addBlock(long uid, IRespCallback callback) {
        setBlock(uid, true, callback);
    }

    public void deleteBlock(long uid, IRespCallback callback) {
        setBlock(uid, false, callback);
    }

    /**
     * operation 1 置顶，2 取消；成功后改最近联系人的置顶状态并刷新列表
     */
    public void setTopContact(final long uid, final int operation, final IRespCallback callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createSetTopContact(uid, operation),
                new NetworkCallbackFactory.AbsRespDefaultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        IMRecentContact rc = IMRecentContactManager.getRecentContact(uid);
                        if (rc != null) {
                            rc.changeTopStatus(operation == 1 ? 1 : 0);
                            IMRecentContactManager.saveRecentContact(rc);
                        }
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

    public void setTagUnread(final long uid, long serverMsgId, final IRespCallback callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createSetTagUnread(uid, serverMsgId),
                new NetworkCallbackFactory.AbsRespDefaultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        IMRecentContactManager.setTagUnread(uid, true);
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

    /**
     * 店铺 id 或用户 id 换成聊天 uid，回调得到 Long
     */
    public void exchangeUid(String id, IMConstants.LoginUserType userType, final IRespCallback callback) {
        if (TextUtils.isEmpty(id)) {
            if (callback != null) {
                callback.onError(-1, "id is empty");
            }
            return;
        }
        RequestManager.sendThorRequest(HttpRequestFactory.createExchangeUid(id, userType.getValue()),
                new NetworkCallbackFactory.AbsRespDefaultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        long uid;
                        try {
                            uid = Long.parseLong(String.valueOf(result).trim());
                        } catch (NumberFormatException e) {
                            onError(-1, "bad uid: " + result);
                            return;
                        }
                        if (callback != null) {
                            callback.onSuccess(uid);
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

    /**
     * A message as the server sends it in a contact list, as the chat's message with uid as the
     * contact: received when it came from uid, sent otherwise.
     */
    public IMMessage parseChatMessage(long uid, RecentContactListBean.LastMessage message) {
        return RecentContactLoader.convertLastMessage(uid, message);
    }

    public void setCustomerServiceStatus(final int status, final IRespCallback callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createSetCustomerServiceStatus(status),
                new NetworkCallbackFactory.AbsRespDefaultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        mCustomerServiceStatus = status;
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

    /**
     * 子账号客服当前是否离线
     */
    public boolean isChildCustomServiceOffline() {
        return mCustomerServiceStatus == 0;
    }

    public void sendEvaluateInvite(long targetUid, long subAccount, IRespCallback callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createSendEvaluateInvite(targetUid, subAccount), callback);
    }

    public <T> void submitCustomerEvaluate(long chatId, long msgId, int level, IRespCallback<T> callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createSubmitCustomerEvaluate(chatId, msgId, level), callback);
    }

    /**
     * 把顾客转给另一位客服；成功后顾客移出本地联系人
     */
    public void changeCustomerService(final long userId, long hostId, final IRespCallback callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createChangeCustomerService(userId, hostId),
                new NetworkCallbackFactory.AbsRespDefaultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        for (IChatContactRemove l : mRemoveListeners) {
                            l.onRemove(userId);
                        }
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

    public void addChatContactRemoveListener(IChatContactRemove listener) {
        if (listener != null && !mRemoveListeners.contains(listener)) {
            mRemoveListeners.add(listener);
        }
    }

    public void removeChatContactRemoveListener(IChatContactRemove listener) {
        mRemoveListeners.remove(listener);
    }
}
