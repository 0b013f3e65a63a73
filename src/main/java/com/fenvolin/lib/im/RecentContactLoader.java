/*
 * Pulls the recent-contact list from the server page by page and applies each page to local
 * contacts, recent contacts, conversations and stored messages. loadContactList reads the saved
 * load time and starts at page 1. fetchContactPage sends the request, and parseContactList turns
 * the response into a ContactLoadResult. While a page carries any change, it is wrapped in a
 * ContactLoadTask, run on the single daemon executor and awaited before the next page is
 * requested, so pages are applied strictly in order. The first page with no changes, or the first
 * changed page for a special account, ends the chain in finishContactLoad, which stores the time
 * and notifies the callback. Separate helpers load conversations from ImStorage and compare stored
 * counts with in-memory conversations.
 */
package com.fenvolin.lib.im;

import android.content.ContentValues;
import android.text.TextUtils;

import com.fenvolin.lib.im.extension.ExtensionConfigManager;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.RecentContactListBean;
import com.fenvolin.lib.im.ui.subaccount.OfflineMsgFolderConversation;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.MessageResender;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.SystemUtils;

import melrelor.chatdb.ContactRecord;
import melrelor.chatdb.RoamingCache;
import melrelor.im.NewSpaceStrategy;
import melrelor.imdb.ImStorage;
import melrelor.message.MessageFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class RecentContactLoader {
    /**
     * Preference key whose value is the load time as a decimal string. loadContactList reads it
     * and finishContactLoad writes it, so the next load sends the last saved time.
     */
    public static final String LOAD_TIME_KEY = "load_conversation_time";
    private static final int UNUSED_FLAG = 0;
    public static RecentContactLoader instance;
    /**
     * One daemon thread named saveContactList runs every ContactLoadTask submitted through
     * execute. Page results are therefore applied one at a time, and the thread does not keep the
     * process alive.
     */
    private Executor executor = Executors.newSingleThreadExecutor(runnable -> createDaemonThread(runnable));

    private RecentContactLoader() {
    }

    private static Thread createDaemonThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setName("saveContactList");
        thread.setDaemon(true);
        return thread;
    }

    /**
     * Created lazily on the first call and reused afterwards; the paging code reaches the shared
     * executor only through this instance.
     */
    public static RecentContactLoader getInstance() {
        if (instance == null) {
            instance = new RecentContactLoader();
        }
        return instance;
    }

    /**
     * Queues the task on the single save thread; the caller then blocks on the task's get() to
     * read the FutureResult.
     */
    public void execute(ContactLoadTask task) {
        Executor exec = this.executor;
        if (exec != null) {
            exec.execute(task);
        }
    }

    /**
     * Wraps the request in a callable whose call() runs applyContactChanges, so running the
     * returned task applies one page.
     */
    public ContactLoadTask newFutureTask(LoadRequest request) {
        ContactLoadCallable callable = new ContactLoadCallable(request);
        return new ContactLoadTask(callable);
    }

    /**
     * Entry point for a full load. On the main thread it only hands itself to
     * AppUtils2.executeSingle and returns; the re-entered call takes the else branch. That branch
     * treats a missing or unparsable stored value as 0, resets has_load_top_contact to false and
     * requests page 1 with saveTime true. Example: a stored "500" sends loadTime 500 for every
     * page of this chain.
     */
    public static void loadContactList(LoadCallback callback){
        if (AppUtils2.isMainThread()){
            AppUtils2.executeSingle(() -> loadContactListOnWorker(callback));
        }else {
            String value = ImStorage.readPrefString(LOAD_TIME_KEY);
            long lastLoadTime = 0L;
            if (!TextUtils.isEmpty(value)) {
                try {
                    lastLoadTime = Long.parseLong(value);
                } catch (NumberFormatException e) {
                    lastLoadTime = 0;
                }
            }
            IMUtils.getPreferenceEntry().putBoolean("has_load_top_contact", false);
            requestContactPage(1, lastLoadTime, IMUtils.getSourceTypeValue(IMHelper.getInstance().getAppContext()), true, callback);
        }
    }

    /**
     * Calling back into loadContactList lets its thread check choose the loading branch when this
     * runs off the main thread.
     */
    private static void loadContactListOnWorker(LoadCallback callback){
        loadContactList(callback);
    }

    /**
     * Fixes the page size at 100 for every page request.
     */
    private static void requestContactPage( int relation, long time,int sourceType ,boolean saveTime, LoadCallback callback){
        fetchContactPage(relation, 100,time, sourceType, saveTime, callback);
    }

    /**
     * Requests one page. When logged out it returns without calling the callback, so the chain
     * simply stops. loadTime stays the value read at the start for every page; only relation
     * changes from page to page.
     */
    private static void fetchContactPage(int relation, int pageSize, final long loadTime, final int sourceType, boolean saveTime, LoadCallback callback){
        if (!IMSessionManager.getInstance().isLogin()) return;

        RequestManager.sendThorRequest(HttpRequestFactory.createGetContactListByRelation(relation, pageSize, loadTime, 3, sourceType), new IRespCallback() {
            @Override
            public void onSuccess(Object result) {
                // The response is cast without a check, so the request built above must deliver a
                // RecentContactListBean.
                handleContactList((RecentContactListBean) result);
            }

            @Override
            public void onError(int code, String msg) {
                // A request failure goes straight to the callback with the server's code and
                // message; the chain stops and no load time is saved.
                ImLog.debug("拉取最近联系人列表失败 "+ code +", "+ msg);
                if (callback != null) {
                    callback.onLoadFail(code, msg);
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            // Chooses between two outcomes. If parsing produced any non-empty list or any folder
            // or sub-account entry, the page is applied and the next page is requested; otherwise
            // the chain ends. If the user logged out, nothing is done and the callback is not
            // called.
            public void handleContactList(RecentContactListBean bean) {
                RecentContactLoader.ContactLoadResult result;
                if (!IMSessionManager.getInstance().isLogin()) {
                }else {
                    result = parseContactList(bean);
                    // A null list and an empty list both count as no change. A response that
                    // failed to parse has every field null, so it ends the chain like an empty
                    // page.
                    if ((result.updateContacts != null && !result.updateContacts.isEmpty())
                            || (result.deleteContacts != null && !result.deleteContacts.isEmpty())
                            || (result.topContacts != null && !result.topContacts.isEmpty())
                            || (result.specialContacts != null && !result.specialContacts.isEmpty())
                            || (result.modifyContacts != null && !result.modifyContacts.isEmpty())
                            || (result.customizedContacts != null && !result.customizedContacts.isEmpty())
                            || result.subAccountEntry != null || result.folderEntry7800 != null
                            || result.folderEntry7810 != null || result.offlineFolderEntry != null) {
                        if (result.updateContacts != null) {
                            ImLog.logRoaming("update Contact:" + result.updateContacts.size());
                        }
                        if (result.deleteContacts != null) {
                            ImLog.logRoaming("delete Contact:" + result.deleteContacts.size());
                        }
                        // The page is applied off this callback: the packet worker submits the
                        // task to the save thread and blocks on get(), so the next request is sent
                        // only after this page is stored.
                        AppUtils2.executePacket(new Runnable() {
                            @Override
                            public void run() {
                                LoadRequest request = new LoadRequest();
                                request.result = result;
                                ContactLoadTask task = RecentContactLoader.getInstance().newFutureTask(request);
                                RecentContactLoader.getInstance().execute(task);
                                FutureResult futureResult;
                                try {
                                    // Blocks until applyContactChanges returns; an interrupt or an
                                    // exception thrown inside it leaves futureResult null, which
                                    // is reported below as a local timeout.
                                    futureResult = task.get();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    futureResult = null;
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                    futureResult = null;
                                }
                                if (futureResult != null && futureResult.success) {
                                    // hasMore turns false when inserting the last messages fails,
                                    // and saveTime is carried forward, so once one page fails to
                                    // store its messages, no later page in this chain saves the
                                    // load time.
                                    boolean saveFlag = futureResult.hasMore && saveTime;
                                    ImLog.debug("IMMsgRoaming:" + "has exec futureTask success,delList size:" + result.deleteContacts.size());
                                    // For accounts listed in specialAccountIds, the chain ends
                                    // after the first page that carries changes. It finishes on
                                    // the UI thread with that page's result instead of requesting
                                    // relation + 1.
                                    IMClientConfManager.ConfigInfo configInfo = IMClientConfManager.getConfigInfo();
                                    long currentUid = IMSessionManager.getInstance().getCurrentUid();
                                    if (!configInfo.specialAccountIds.isEmpty() && configInfo.specialAccountIds.contains(currentUid)) {
                                        ImLog.debug("这是一个特殊联系人，这里不进行下一页联系人拉取，直接完成 " + currentUid);
                                        SystemUtils.runInUIThread(new Runnable() {
                                            public void run() {
                                                finishContactLoad(result, relation, saveTime, loadTime, callback);
                                            }
                                        });
                                    } else {
                                        // Each step adds one page. Example: pages 1 and 2 with
                                        // changes and an empty page 3 end in finishContactLoad
                                        // with relation 3 and page 3's time.
                                        RecentContactLoader.requestContactPage(relation + 1, loadTime, sourceType, saveFlag, callback);
                                    }
                                } else if (callback != null) {
                                    // Covers both a null result and success false, which comes
                                    // from a missing request or from a logout before or after
                                    // applying.
                                    SystemUtils.runInUIThread(new Runnable() {
                                        public void run() {
                                            callback.onLoadFail(1, "local timeout");
                                        }
                                    });
                                }
                            }
                        });
                        return;
                    } else {
                        // No changes: finish on the thread that delivered onSuccess, using this
                        // page's result.
                        finishContactLoad(result, relation, saveTime, loadTime, callback);
                        return;
                    }
                }
            }

        });

    }

    /**
     * Ends a load chain. On relation 1 a leftover conversation with id 7900000000000000000L is
     * deleted here; when the first page is empty, no apply ran to remove it.
     */
    private static void finishContactLoad(ContactLoadResult result, int relation, boolean saveTime, final long loadTime, LoadCallback callback){
        if (relation == 1 && IMConversationManager.hasConversation(7900000000000000000L)) {
            List<Long> deletedIds = new ArrayList<>();
            deletedIds.add(7900000000000000000L);
            IMConversationManager.deleteConversationList(deletedIds, UNUSED_FLAG);
        }
        // The time comes from the last page's response, not from the request. It is stored only
        // when positive and when saveTime survived the chain. Example: bean.time 900 with saveTime
        // true writes "900"; a parse failure leaves 0 and writes nothing.
        if (result.loadTime > 0 && saveTime) {
            ImStorage.writePref(LOAD_TIME_KEY, String.valueOf(result.loadTime));
        }
        // A positive clear-all time from the final page clears every unread count locally.
        if (result.clearUnreadTime > 0) {
            IMChatManager.getInstance().clearAllUnreadByLocal(UNUSED_FLAG);
        }
        if (callback != null) {
            callback.onLoadContactComplete();
        }
        // After the callback, message resending starts and listeners are told the history contact
        // load succeeded.
        MessageResender.getInstance().start2();
        IMConversationManager.notifyLoadHistoryContactSuccess(3);
    }

    /**
     * Turns one response into a ContactLoadResult. Contacts, top contacts and customized contacts
     * go through buildContactInfos. Deletions are the delContacts that are not also in contacts.
     * Three fixed ids are picked out of the customized list and become single entries. Fields are
     * assigned only after all building succeeds, so an IOException leaves every list and entry
     * null and both times 0.
     */
    private static ContactLoadResult parseContactList(final RecentContactListBean bean){
        ContactLoadResult result = new ContactLoadResult();
        try {
            ContactRecord specContact = null;
            ContactRecord offlineFolderContact = null;
            ContactRecord folderContact_7810 = null;
            List<RecentContactListBean.ContactBean> contacts = bean.contacts;
            List<RecentContactListBean.ContactBean> topContacts = bean.topContacts;
            List<RecentContactListBean.ContactBean> delContacts = bean.delContacts;
            List<RecentContactListBean.ContactBean> specialContacts = bean.specialContacts;
            List<RecentContactListBean.ContactBean> modifyContacts = bean.modifyContacts;
            List<RecentContactListBean.ContactBean> customizedContacts = bean.customizedContacts;
            RecentContactListBean.ContactBean subAccountMessage = bean.subAccountMessage;
            // A uid present in both contacts and delContacts is kept as an update and dropped from
            // deletion.
            List<RecentContactListBean.ContactBean> deletedContacts = diffContacts(bean.contacts, bean.delContacts);
            List<ContactRecord> updateRecords = buildContactInfos(contacts, true);
            List<ContactRecord> deleteRecords = buildDeleteContacts(deletedContacts);
            List<ContactRecord> topRecords = buildContactInfos(topContacts, true);
            List<ContactRecord> specialContactInfos = null;
            List<ContactRecord> modifiedRecords = buildModifiedContacts(modifyContacts);
            RecentContactListBean.ContactBean folderBean_7800 = null;
            RecentContactListBean.ContactBean offlineFolderBean = null;
            RecentContactListBean.ContactBean folderBean_7810 = null;
            // Picks out customized beans with ids 7800000000000000000L, 7810000000000000000L and
            // 7900000000000000000L; if one of these ids repeats, the last bean with it wins, and
            // all other beans stay in the list.
            for (RecentContactListBean.ContactBean cus : customizedContacts) {
                if (Long.valueOf(cus.uid) == 7800000000000000000L) {
                    folderBean_7800 = cus;
                    continue;
                }
                if (Long.valueOf(cus.uid) != 7810000000000000000L) {
                    if (Long.valueOf(cus.uid) == 7900000000000000000L) {
                        offlineFolderBean = cus;
                        continue;
                    }
                    if (Long.valueOf(cus.uid) != 7810000000000000000L) {
                        continue;
                    }
                }
                folderBean_7810 = cus;
            }
            // Each picked bean is removed from customizedContacts, so it reaches
            // applyContactChanges only as its own entry. It is built with buildContactInfo
            // directly, which skips the last-message and type checks, and gets contact type 10090,
            // 10091 or 10092.
            if (folderBean_7800 != null) {
                customizedContacts.remove(folderBean_7800);
                specContact = buildContactInfo(folderBean_7800, true);
                if (specContact != null) {
                    specContact.contact.setContactType(10090);
                }
            }
            if (offlineFolderBean != null) {
                customizedContacts.remove(offlineFolderBean);
                offlineFolderContact = buildContactInfo(offlineFolderBean, true);
                if (offlineFolderContact != null) {
                    offlineFolderContact.contact.setContactType(10091);
                }
            }
            if (folderBean_7810 != null) {
                customizedContacts.remove(folderBean_7810);
                folderContact_7810 = buildContactInfo(folderBean_7810, true);
                if (folderContact_7810 != null) {
                    folderContact_7810.contact.setContactType(10092);
                }
            }
            // Built after the removals above, so the picked beans do not appear twice.
            List<ContactRecord> customizedRecords = buildContactInfos(customizedContacts, true);
            ContactRecord subRecord = null;
            // The sub-account entry is also built directly, without the buildContactInfos filters,
            // and marked with contact type 5.
            if (subAccountMessage != null) {
                subRecord = buildContactInfo(subAccountMessage, true);
                if (subRecord != null) {
                    subRecord.contact.setContactType(5);
                }
            }
            result.loadTime = IMUtils.convertLong(bean.time);
            result.clearUnreadTime = IMUtils.convertLong(bean.clearAllUnreadTime);
            result.updateContacts = updateRecords;
            result.deleteContacts = deleteRecords;
            result.topContacts = topRecords;
            result.specialContacts = specialContactInfos;
            result.modifyContacts = modifiedRecords;
            result.customizedContacts = customizedRecords;
            result.subAccountEntry = subRecord;
            result.folderEntry7800 = specContact;
            result.offlineFolderEntry = offlineFolderContact;
            result.folderEntry7810 = folderContact_7810;
        } catch (IOException ex) {
            ImLog.error("parse follow contact info error ", ex);
        }
        return result;
    }

    /**
     * Builds bare records for relation changes: only the uid and friendType are kept, converted
     * as-is without the 1-or-2 normalisation buildContactInfo applies. A null or empty list gives
     * an empty list.
     */
    private static List<ContactRecord> buildModifiedContacts(List<RecentContactListBean.ContactBean> list) {
        List<ContactRecord> result = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return result;
        }

        for (int i = 0; i < list.size(); i++) {
            RecentContactListBean.ContactBean item = list.get(i);
            long uid = IMUtils.convertLong(item.uid);
            IMRecentContact recentContact = new IMRecentContact(uid);
            IMChatContact chatContact = new IMChatContact(uid);
            recentContact.mUserFriendRelation = IMUtils.convertInteger(item.friendType);
            ContactRecord cr = new ContactRecord();
            cr.contact = chatContact;
            cr.message = recentContact;
            result.add(cr);
        }
        return result;
    }

    /**
     * Skips beans without a last message, beans with deleteFlag 1 and beans whose type
     * ExtensionConfigManager does not support. Every returned record therefore has mRcLastMessage
     * set, which applyContactChanges relies on when it reads the server id.
     */
    private static List<ContactRecord>  buildContactInfos(List<RecentContactListBean.ContactBean> list, boolean updateTopStatus) throws IOException {
        List<ContactRecord> result = new ArrayList();
        if (list == null || list.isEmpty()) {
            return result;
        }

        int len = list.size();
        for (int i = 0; i < len; i++) {
            RecentContactListBean.ContactBean item = list.get(i);
            if (item.lastMessage != null && item.deleteFlag != 1) {
                if (ExtensionConfigManager.getInstance().supportContactType(IMUtils.convertInteger(item.type))) {
                    ContactRecord cr = buildContactInfo(item, updateTopStatus);
                    result.add(cr);
                    ImLog.logContact("FollowContactInfoHandler-obtain update follow contact info:[" + cr.contact.toString() + "]");
                    ImLog.logUnread("server-follow contact list unread:" + cr.message.mUnreadCount);
                }
            }
        }
        return result;
    }

    /**
     * Maps one bean onto a new IMChatContact and IMRecentContact pair held in a ContactRecord. Top
     * status changes only when updateTopStatus is set: relationType 1 sets top status 1, 2 sets 0,
     * and any other value leaves the default.
     */
    private static ContactRecord buildContactInfo(RecentContactListBean.ContactBean item, boolean updateTopStatus) throws IOException {
        long imId = IMUtils.convertLong(item.uid);

        IMMessage lastMsg = null;
        IMRecentContact recentContact = new IMRecentContact(imId);
        IMChatContact chatContact = new IMChatContact(imId);
        // realUid arrives as a string; a null or empty value leaves mRealUid untouched.
        if (!TextUtils.isEmpty(item.realUid)) {
            chatContact.mRealUid = IMUtils.convertLong(Long.valueOf(item.realUid));
        }
        chatContact.mFirstShopName = item.firstSellerName;
        chatContact.mFirstUid = item.firstSellerUid;
        chatContact.mConsultSourceFrom = item.fromSource;
        chatContact.mUserSourceType = item.userSourceType;
        chatContact.mName = item.name;
        chatContact.mHeadUrl = item.headImg;
        chatContact.mSid = item.sid;
        chatContact.mBuyerId = item.buyerId;
        chatContact.mMemo = item.name;
        chatContact.mUdcName = item.udcName;
        chatContact.setContactType(IMUtils.convertInteger(item.type));
        chatContact.pressExInfo(item.exInfo);
        if (updateTopStatus) {
            int relationType = IMUtils.convertInteger(item.relationType);

            if (relationType == 1) {
                recentContact.changeTopStatus(1);
            } else if (relationType == 2) {
                recentContact.changeTopStatus(0);
            }
        }
        chatContact.mShopName = item.shopName;
        chatContact.mDealCount = IMUtils.convertInteger(item.transaction);
        if (item.lastMessage != null) {
            lastMsg = convertLastMessage(imId, item.lastMessage);
            recentContact.mLastMsgId = lastMsg.mMsgID;
        } else {
            lastMsg = null;
        }
        recentContact.mConsultSourceFrom = item.fromSource;
        recentContact.mUserSourceType = item.userSourceType;
        // The unread count is not copied for ids 7070000000000000000L and 7090000000000000000L,
        // leaving the new recent contact's default.
        if (imId != 7070000000000000000L && imId != 7090000000000000000L) {
            recentContact.mUnreadCount = IMUtils.convertInteger(item.unread);
        }
        // Any friendType other than 1, including a missing one, becomes 2.
        int friendType = 2;
        if (IMUtils.convertInteger(item.friendType) == 1) {
            friendType = 1;
        }
        // With no minUnreadMsgId from the server, the read marker is placed one past the last
        // message's server id. For example, servMsgid 41 gives mReadMsgId 42.
        recentContact.mReadMsgId = IMUtils.convertLong(item.minUnreadMsgId);
        if (lastMsg != null && recentContact.mReadMsgId == 0) {
            recentContact.mReadMsgId = lastMsg.mServerMsgID + 1;
        }
        recentContact.mUserFriendRelation = friendType;
        recentContact.tagUnread = item.markUnread == 1;
        ContactRecord cr = new ContactRecord();
        cr.contact = chatContact;
        cr.message = recentContact;
        cr.message.mRcLastMessage = lastMsg;
        // remindFlag travels in cr.type and is later set on the conversation.
        cr.type = item.remindFlag;
        // Ids 7800000000000000000L and 7810000000000000000L carry a clear time and sender name for
        // the folder handling in applyContactChanges. Id 7900000000000000000L carries
        // contactsCount in unreadCount for the offline folder count.
        if (imId == 7800000000000000000L) {
            cr.timestamp = item.clearUnreadTime;
            cr.content = item.lastMsgSenderName;
        }
        if (imId == 7810000000000000000L) {
            cr.timestamp = item.clearUnreadTime;
            cr.content = item.lastMsgSenderName;
        }
        if (imId == 7900000000000000000L) {
            cr.unreadCount = item.contactsCount;
        }
        return cr;
    }

    /**
     * Deletion records carry only an IMRecentContact with the uid; contact is left unset.
     */
    private static List<ContactRecord> buildDeleteContacts(List<RecentContactListBean.ContactBean> list) {
        List<ContactRecord> result = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return result;
        }

        int len = list.size();
        for (int i = 0; i < len; i++) {
            RecentContactListBean.ContactBean item = list.get(i);
            IMRecentContact contact = new IMRecentContact(IMUtils.convertLong(item.uid));
            ContactRecord cr = new ContactRecord();
            cr.message = contact;
            result.add(cr);
            ImLog.logContact("obtain delete follow contact info:[" + contact.toString() + "]");
        }
        return result;
    }

    /**
     * Builds a stored history message from the server's last-message summary. A message whose
     * sender is the contact itself is created as received; anything else is created as sent. Zero
     * ids and times are replaced by the current time in milliseconds.
     */
    static IMMessage convertLastMessage(final long uid, final RecentContactListBean.LastMessage message) {
        IMMessage msg;
        if (IMUtils.convertLong(message.fromUid) == uid) {
            msg = IMMessage.createReceiveMessage(IMUtils.convertInteger(message.msgMediaType));
        } else {
            msg = IMMessage.createSendMessage(IMUtils.convertInteger(message.msgMediaType));
        }
        msg.mFromContact = new IMContact(IMUtils.convertLong(message.fromUid));
        msg.mToContact = new IMContact(IMUtils.convertLong(message.toUid));
        long msgId = IMUtils.convertLong(message.msgid);
        if (msgId == 0) {
            msgId = System.currentTimeMillis();
        }
        msg.mMsgID = msgId;
        msg.mMsgType = IMUtils.convertInteger(message.msgType);
        msg.mMsgShowType = IMUtils.convertInteger(message.msgMediaType);
        msg.mChatType = 0;

        // When the converted time is non-zero, the raw message.time is used as the message time.
        long msgTime = IMUtils.convertLong(message.time) == 0 ? System.currentTimeMillis() : message.time;
        msg.mMsgTime = msgTime;
        msg.mMsgStatus = 1;
        msg.mToSourceType = IMUtils.getSourceType(IMHelper.getInstance().getAppContext()).getValue();
        // Content is built by MessageFactory from the type, the media type, the raw data and the
        // parsed detail attributes.
        msg.mMsgContent = MessageFactory.createMessage(msg.mMsgType, IMUtils.convertInteger(message.msgMediaType), message.msgData, IMUtils.parseAttributes(message.detail));

        msg.mIsHistoryMsg = true;
        msg.mServerMsgID = IMUtils.convertLong(message.servMsgid);
        msg.mInnerUid = IMUtils.convertLong(message.innerUid);
        msg.mUserData = message.userData;
        msg.setBlockFlag(message.blockFlag);
        if (IMUtils.isMsgLog()) {
            ImLog.logRoaming("child:" + "FollowContactListHandler:" + "fromd_uid:" + msg.mFromContact.mId + "-to_uid:" + msg.mToContact.mId + "-inner_uid:" + msg.mInnerUid);
        }

        ImLog.debug("user_data from followContactListHandler:" + message.userData);
        return msg;
    }

    /**
     * Returns the beans of list2 whose uid is absent from list1, keeping list2's order; with an
     * empty list1 all of list2 is returned.
     */
    private static List<RecentContactListBean.ContactBean> diffContacts(
            List<RecentContactListBean.ContactBean> list1, List<RecentContactListBean.ContactBean> list2){
        Set<Long> uidSet = new HashSet<>();
        for (RecentContactListBean.ContactBean item1 : list1){
            uidSet.add(item1.uid);
        }
        List<RecentContactListBean.ContactBean> diffList = new ArrayList<>();
        for (RecentContactListBean.ContactBean item2 : list2) {
            if (!uidSet.contains(item2.uid)) {
                diffList.add(item2);
            }
        }
        return diffList;
    }

    /**
     * Loads one contact type with no extra type list.
     */
    public static void loadConversations(int type, Set<Long> uids, IMConversationManager.LoadCompleteListener listener) {
        loadConversationsAsync(type, null, uids, listener);
    }

    /**
     * Runs on the packet worker; the listener is called there once the conversations are built.
     */
    public static void loadConversationsAsync(int contactType, List<Integer> contactTypes, Set<Long> uids, IMConversationManager.LoadCompleteListener listener) {
        AppUtils2.executePacket(() -> createConversationsFromDb(contactType, contactTypes, uids, listener));
    }

    /**
     * The listener is called only after createConversationFromDb returns, so it sees the new
     * conversations.
     */
    private static void createConversationsFromDb(int contactType, List contactTypes, Set uids, IMConversationManager.LoadCompleteListener listener) {
        IMConversationManager.createConversationFromDb(ImStorage.queryItemsFiltered(contactType, contactTypes, uids, 20), contactType);
        if (listener != null) {
            listener.onLoadComplete();
        }
    }

    /**
     * True when the storage queue holds more entries than there are conversations in memory.
     */
    public boolean hasMoreConversations() {
        boolean hasMore = false;
        if (ImStorage.getQueueSize() > IMConversationManager.getAllConversation().size()) {
            hasMore = true;
        }
        return hasMore;
    }

    /**
     * Counts in-memory conversations whose mChatType equals type and compares that with the stored
     * count for the type. Example: 30 stored and 20 in memory gives true.
     */
    public boolean hasMoreConversationsOfType(int type) {
        boolean hasMore = false;
        int total = ImStorage.getCountByType(type);
        int count = 0;
        Iterator<IMConversation> iterator = IMConversationManager.getAllConversation().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().mChatType == type) {
                count++;
            }
        }
        if (total > count) {
            hasMore = true;
        }
        return hasMore;
    }

    /**
     * Only when the mixed strategy is enabled, removes records with ids 7070000000000000000L and
     * 7090000000000000000L; the caller's list is changed in place.
     */
    private static void removeSpecialContacts(List<ContactRecord> list) {
        if (list != null && NewSpaceStrategy.INSTANCE.isMixStrategyEnabled()) {
            Iterator<ContactRecord> itr = list.iterator();
            while (itr.hasNext()) {
                long uid = itr.next().message.uid;
                if (uid == 7070000000000000000L || uid == 7090000000000000000L) {
                    itr.remove();
                }
            }
        }
    }

    /**
     * Carries one parsed page to the callable; result must be set before the task runs.
     */
    public static class LoadRequest {
        public int mode = 0;
        public ContactLoadResult result;
        public LoadRequest() {
            super();
        }
    }

    /**
     * Runs ContactLoadCallable on the save executor; get() blocks the packet worker until the page
     * is applied.
     */
    public static class ContactLoadTask extends FutureTask<FutureResult>{
        public ContactLoadTask(ContactLoadCallable callable){
            super(callable);
        }
    }

    /**
     * The defaults describe a successful, complete apply: a page with nothing to store returns
     * success and hasMore true. saveSucceeded turns false on any failed contact write, while the
     * paging code reads only success and hasMore.
     */
    public static class FutureResult {
        public boolean success = true;
        public boolean saveSucceeded = true;
        public boolean hasMore = true;
        public FutureResult() {
            super();
        }
    }

    public interface LoadCallback {
        void onLoadContactComplete();

        void onLoadFail(int code, String msg);
    }

    /**
     * After a failed parse the lists and entries stay null, and loadTime and clearUnreadTime stay
     * 0.
     */
    public static class ContactLoadResult {
        public long loadTime;
        public List<ContactRecord> updateContacts;
        public List<ContactRecord> deleteContacts;
        public List<ContactRecord> topContacts;
        public List<ContactRecord> specialContacts;
        public List<ContactRecord> modifyContacts;
        public List<ContactRecord> customizedContacts;
        public ContactRecord subAccountEntry;
        public ContactRecord folderEntry7800;
        public ContactRecord offlineFolderEntry;
        public ContactRecord folderEntry7810;
        public long clearUnreadTime;
        public ContactLoadResult() {
        }
    }

    public static class ContactLoadCallable implements Callable {
        private LoadRequest request;
        public ContactLoadCallable(LoadRequest request) {
            this.request = request;
        }
        @Override
        public Object call() throws Exception {
            return applyContactChanges();
        }

        /**
         * Runs on the save thread and applies one page in a fixed order: clear unread, deletions,
         * relation changes, top contacts, updates with their last messages, then folder and
         * sub-account entries. Top contacts come before updates because topMap records their uids,
         * and the update step then skips saving those contacts again. Login is checked before and
         * after; a logout at either point clears the conversation and recent-contact caches and
         * reports failure.
         */
        public FutureResult applyContactChanges() throws Exception {
            FutureResult result = new FutureResult();
            if (this.request == null) {
                result.success = false;
                return result;
            } else if (!IMSessionManager.getInstance().isLogin()) {
                IMConversationManager.clear();
                IMRecentContactManager.clearCache();
                result.success = false;
                return result;
            } else {
                ImLog.logRoaming("wf-request-list:in callable to exec");
                ContactLoadResult loadResult = this.request.result;

                List<ContactRecord> updates = loadResult.updateContacts;
                List<ContactRecord> deleteContacts = loadResult.deleteContacts;
                List<ContactRecord> topContact = loadResult.topContacts;
                List<ContactRecord> specialContact = loadResult.specialContacts;
                List<ContactRecord> modifyUserInfos = loadResult.modifyContacts;
                List<ContactRecord> khContacts = loadResult.customizedContacts;
                ContactRecord sub = loadResult.subAccountEntry;
                ContactRecord khFolder_7800 = loadResult.folderEntry7800;
                ContactRecord khFolder_7810 = loadResult.folderEntry7810;
                ContactRecord offlineFolder = loadResult.offlineFolderEntry;
                if (loadResult.clearUnreadTime > 0) {
                    IMChatManager.getInstance().clearAllUnreadByLocal(UNUSED_FLAG);
                }

                List<Long> deleteIds;
                // Deleted conversations are removed in one batch call.
                if (deleteContacts != null && !deleteContacts.isEmpty()) {
                    deleteIds = new ArrayList<>();
                    for (ContactRecord item : deleteContacts) {
                        ImLog.logRoaming("wf-request-list:delete-contact:" + item.message.uid);
                        if (item.message != null) {
                            deleteIds.add(item.message.uid);
                        }
                    }
                    IMConversationManager.deleteConversationList(deleteIds, UNUSED_FLAG);
                }
                // For relation changes, uids whose new relation is 2 are looked up with
                // ImStorage.countByIds, and the returned map decides whether rc_top_status is
                // written below.
                if (modifyUserInfos != null && modifyUserInfos.size() > 0) {
                    Map<Long, Integer> recentContactTops = new HashMap<>();
                    Map<Long, Integer> recentContactRelations = new HashMap<>();
                    List<Long> ids = new ArrayList<>();
                    Iterator<ContactRecord> it = modifyUserInfos.iterator();
                    while (it.hasNext()) {
                        ContactRecord item = it.next();
                        if (item.message.mUserFriendRelation == 2) {
                            ids.add(item.message.uid);
                        }
                    }
                    Map<Long, Integer> stateMap = ImStorage.countByIds(ids);
                    it = modifyUserInfos.iterator();
                    while (it.hasNext()) {
                        ContactRecord item = it.next();
                        long uid = item.message.uid;
                        if (stateMap.containsKey(uid) && stateMap.get(uid).intValue() == 1) {
                            recentContactTops.put(uid, UNUSED_FLAG);
                        }
                        recentContactRelations.put(uid, item.message.mUserFriendRelation);
                        // The recent contact is saved only when the contact already exists as an
                        // IMChatContact in memory or in the database.
                        IMContact imContact = IMContactManager.getContactOnlyFromMemoryAndDb(uid, UNUSED_FLAG);
                        IMRecentContact recentContact = IMRecentContactManager.loadRecentContact(uid, UNUSED_FLAG);
                        if (imContact != null && (imContact instanceof IMChatContact)) {
                            recentContact.mUserFriendRelation = item.message.mUserFriendRelation;
                            ImLog.debug("-lz-saveContent-1- friendChangeContactInfoList 1" + modifyUserInfos.toString());
                            if (!IMRecentContactManager.saveRecentContact(recentContact)) {
                                ImLog.debug("-lz-saveContent-1- friendChangeContactInfoList 2");
                                result.saveSucceeded = false;
                            }
                        }
                    }

                    // One row update per modified uid then goes through ImStorage.updateGroups.
                    // Example: uid 5 with relation 2 and countByIds returning {5=1} gives
                    // rc_user_friend_relation 2 and rc_top_status 1; a uid with relation 1 gets
                    // only rc_user_friend_relation.
                    Map<Long, ContentValues> recentMap = new HashMap();
                    for (ContactRecord item : modifyUserInfos) {
                        long imId = item.message.uid;
                        ContentValues cValue = new ContentValues();
                        cValue.put("rc_user_friend_relation", recentContactRelations.get(Long.valueOf(imId)));
                        if ( stateMap.containsKey(imId)) {
                            cValue.put("rc_top_status", stateMap.get( imId));
                        }
                        recentMap.put( imId, cValue);
                    }
                    ImLog.debug("-lz-saveContent-1- recentMap 1" + recentMap.toString());
                    if (!ImStorage.updateGroups(recentMap)) {
                        ImLog.debug("-lz-saveContent-1- recentMap 2");
                        result.saveSucceeded = false;
                    }
                }

                Map<Long, Integer> topMap = new HashMap();
                IMRecentContact recentContact;
                // Top contacts are saved as contacts and as recent contacts in two batches, then
                // getConversation is called for each one.
                if (topContact != null && !topContact.isEmpty()) {
                    RecentContactLoader.removeSpecialContacts(topContact);
                    List<IMChatContact> topContacts = new ArrayList<>();
                    List<IMRecentContact> topRecents = new ArrayList<>();
                    for (ContactRecord item : topContact) {
                        ImLog.logRoaming("wf-request-list:top-contact:" + item.message.uid);
                        // topMap lists the uids already saved here so the update loop below skips
                        // them.
                        topMap.put(item.message.uid, item.message.mTopStatus);
                        topContacts.add(item.contact);
                        topRecents.add(item.message);
                    }
                    ImLog.debug("-lz-saveContent-1- topContactList 1" + topContacts.toString());
                    if (!IMContactManager.addOrUpdateContact(topContacts, UNUSED_FLAG)) {
                        ImLog.debug("-lz-saveContent-1- topContactList 2");
                        result.saveSucceeded = false;
                    }
                    if (!IMRecentContactManager.saveRecentContacts(topRecents)) {
                        ImLog.debug("-lz-saveContent-1- topContactList 3");
                        result.saveSucceeded = false;
                    }
                    Iterator<IMChatContact> iterator = topContacts.iterator();
                    while (iterator.hasNext()) {
                        IMConversationManager.getConversation(iterator.next().mId, UNUSED_FLAG, false);
                    }
                }
                // customized contacts are merged into the update list when both are present
                List<ContactRecord> allUpdates = khContacts;
                // With no customized contacts only the plain updates are applied; with customized
                // contacts but null updates, only the customized ones are applied.
                if (khContacts != null && !khContacts.isEmpty()) {
                    if (updates != null) {
                        updates.addAll(khContacts);
                        allUpdates = updates;
                    }
                } else {
                    allUpdates = updates;
                }
                if (allUpdates != null && !allUpdates.isEmpty()) {
                    RecentContactLoader.removeSpecialContacts(allUpdates);
                    List<RoamingCache.RoamingPoint> pointList = new ArrayList<>();
                    List<IMChatContact> chatContacts = new ArrayList<>();
                    List<IMRecentContact> recentContacts = new ArrayList<>();
                    // Each update not already saved as a top contact goes into the save lists.
                    // Every update, top or not, gets a roaming point built from its last message's
                    // server id.
                    for (ContactRecord item : allUpdates) {
                        ImLog.logRoaming("wf-request-list:change-contact:" + item.contact.mId);
                        if (!topMap.containsKey(item.message.uid)) {
                            chatContacts.add(item.contact);
                            recentContact = item.message;
                            if (IMContactManager.getContactOnlyFromMemoryAndDb(item.contact.mId, UNUSED_FLAG) == null) {
                                IMContactManager.addOrUpdateContactOnlyInMemory(item.contact.mId, item.contact);
                            }
                            IMConversation conversation = IMConversationManager.getConversation(recentContact.uid, UNUSED_FLAG, false);
                            conversation.setRemindFlag(item.type);
                            // Keeps the newer last message: if the local conversation's last
                            // message has a higher server id, it replaces the server one. For
                            // example, server 90 and local 95 keep 95.
                            if (!(recentContact.mRcLastMessage == null || conversation.getLastMsg() == null || recentContact.mRcLastMessage.mServerMsgID >= conversation.getLastMsg().mServerMsgID)) {
                                recentContact.mRcLastMessage = conversation.getLastMsg();
                            }
                            recentContacts.add(recentContact);
                        }
                        pointList.add(new RoamingCache.RoamingPoint(item.message.uid, item.message.mRcLastMessage.mServerMsgID));
                    }
                    if (!pointList.isEmpty()) {
                        RoamingCache.getInstance().addPoints(pointList);
                    }
                    ImLog.debug("-lz-saveContent-1- contactList 1" + chatContacts.toString());
                    if (!IMContactManager.addOrUpdateContact(chatContacts, UNUSED_FLAG)) {
                        ImLog.debug("-lz-saveContent-1- contactList 2");
                        result.saveSucceeded = false;
                    }
                    // Recent contacts are only cached here; they are written together with the
                    // messages in insertMessages below.
                    IMRecentContactManager.cacheRecentContacts(recentContacts);
                    List<IMMessage> messages = new ArrayList<>();
                    List<Long> uids = new ArrayList<>();
                    int len = allUpdates.size();
                    for (int i = 0; i < len; i++) {
                        ContactRecord item = allUpdates.get(i);
                        recentContact = item.message;
                        uids.add(recentContact.uid);
                        IMConversation conversation = IMConversationManager.getConversation(recentContact.uid, UNUSED_FLAG, false);
                        List<IMMessage> createMsgs = new ArrayList<>();
                        if (item.message.mRcLastMessage != null) {
                            // Only a server last message at least as new as the conversation's
                            // goes into the insert, but every last message is passed to
                            // getConversation for the conversation.
                            if (conversation.getLastMsg() == null || item.message.mRcLastMessage.mServerMsgID >= conversation.getLastMsg().mServerMsgID) {
                                messages.add(item.message.mRcLastMessage);
                            }
                            createMsgs.add(item.message.mRcLastMessage);
                        }
                        IMConversationManager.getConversation(recentContact.uid, UNUSED_FLAG, createMsgs, false);
                    }
                    // A negative return from insertMessages sets hasMore false, which the caller
                    // combines with saveTime.
                    if (ImStorage.insertMessages(messages, recentContacts) < 0) {
                        result.hasMore = false;
                        ImLog.logRoaming("wf-request-list:changeContactList save last message error");
                    } else {
                        result.hasMore = true;
                        ImLog.logRoaming("wf-request-list:changeContactList save last message success");
                    }
                }
                // Folder entries set their conversation's clear time, remind flag and sender name,
                // then cache the recent contact and save the contact.
                if (khFolder_7800 != null) {
                    WeChatFolderConversation conversation = (WeChatFolderConversation) IMConversationManager.getConversation(khFolder_7800.message.uid, UNUSED_FLAG, false);
                    if (conversation instanceof WeChatFolderConversation) {
                        conversation.setClearTime(khFolder_7800.timestamp);
                        conversation.setRemindFlag(khFolder_7800.type);
                        conversation.setSenderName(khFolder_7800.content);
                    }

                    recentContact = khFolder_7800.message;
                    IMChatContact chatContact = khFolder_7800.contact;
                    IMRecentContactManager.cacheRecentContact(recentContact);
                    if (!IMContactManager.addOrUpdateContact(chatContact, UNUSED_FLAG)) {
                        result.saveSucceeded = false;
                    }
                }
                if (khFolder_7810 != null) {
                    WeChatFolderConversation conversation = (WeChatFolderConversation) IMConversationManager.getConversation(khFolder_7810.message.uid, UNUSED_FLAG, false);
                    if (conversation instanceof WeChatFolderConversation) {
                        conversation.setClearTime(khFolder_7810.timestamp);
                        conversation.setRemindFlag(khFolder_7810.type);
                        conversation.setSenderName(khFolder_7810.content);
                    }

                    recentContact = khFolder_7810.message;
                    IMChatContact chatContact = khFolder_7810.contact;
                    IMRecentContactManager.cacheRecentContact(recentContact);
                    if (!IMContactManager.addOrUpdateContact(chatContact, UNUSED_FLAG)) {
                        result.saveSucceeded = false;
                    }
                }
                // The offline folder's conversation gets the contact count. When a page carries no
                // offline folder entry, an existing 7900000000000000000L conversation is deleted.
                if (offlineFolder != null) {
                    OfflineMsgFolderConversation conversation = (OfflineMsgFolderConversation) IMConversationManager.getConversation(offlineFolder.message.uid, UNUSED_FLAG, false);
                    if (conversation instanceof OfflineMsgFolderConversation) {
                        conversation.setContactCount(offlineFolder.unreadCount);
                    }

                    recentContact = offlineFolder.message;
                    IMChatContact chatContact = offlineFolder.contact;
                    IMRecentContactManager.cacheRecentContact(recentContact);
                    if (!IMContactManager.addOrUpdateContact(chatContact, UNUSED_FLAG)) {
                        result.saveSucceeded = false;
                    }
                } else if (IMConversationManager.hasConversation(7900000000000000000L)) {
                    deleteIds = new ArrayList<>();
                    deleteIds.add(7900000000000000000L);
                    IMConversationManager.deleteConversationList(deleteIds, UNUSED_FLAG);
                }
                if (sub != null) {
                    recentContact = sub.message;
                    IMChatContact chatContact = sub.contact;
                    // The sub-account entry is cached with its unread count forced to 0.
                    recentContact.mUnreadCount = 0;
                    IMRecentContactManager.cacheRecentContact(recentContact);
                    if (!IMContactManager.addOrUpdateContact(chatContact, UNUSED_FLAG)) {
                        result.saveSucceeded = false;
                    }
                }
                // A conversation change is announced when the 7800 folder, the sub-account entry
                // or the 7810 folder was present; the offline folder alone does not trigger it.
                if (!(khFolder_7800 == null && sub == null && khFolder_7810 == null)) {
                    IMConversationManager.notifyConversationChange();
                }
                ImLog.logRoaming("wf-request-list:in callable to exec end!");
                // Login is checked again because the session may have ended while this page was
                // applied.
                if (!IMSessionManager.getInstance().isLogin()) {
                    IMConversationManager.clear();
                    IMRecentContactManager.clearCache();
                    result.success = false;
                }
                return result;
            }
        }
    }
}
