/*
 * Backs a group chat screen: it reads the group and space ids from launch parameters, opens the
 * conversation through ConversationManager, fetches group, user and panel state from TalkService,
 * and publishes results through lazily created LiveData that the screen observes. Message traffic
 * comes back through the Conversation listener callbacks, which repackage message lists for the
 * UI. A queue of GroupConfigBean entries, each pointing at a server message id, lets the screen
 * page back through history until that message is found or a scan limit is reached. The expected
 * order of calls is getInitData, then enterConversationPage, and leaveConversationPage when done;
 * changeGroup performs the leave and enter for a new id. Most callbacks post with setValue and so
 * assume the main thread.
 */
package com.jalnelix.android.wdb.talk.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.fenvolin.lib.utils.SystemUtils;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.TalkConfigHolder;
import com.jalnelix.android.wdb.talk.conversation.Conversation;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.conversation.GroupInfo;
import com.jalnelix.android.wdb.talk.conversation.GroupMemberInfo;
import com.jalnelix.android.wdb.talk.conversation.message.AbsMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.BigEmojiMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.IMessageChangeListener;
import com.jalnelix.android.wdb.talk.conversation.message.ImageMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.TextMessageContent;
import com.jalnelix.android.wdb.talk.model.GroupAtBean;
import com.jalnelix.android.wdb.talk.model.GroupConfigBean;
import com.jalnelix.android.wdb.talk.model.GroupState;
import com.jalnelix.android.wdb.talk.model.PanelConfigBean;
import com.jalnelix.android.wdb.talk.model.UIAction;
import com.jalnelix.android.wdb.talk.model.UserIdentify;
import com.jalnelix.android.wdb.talk.recent.RecentTalkLoader;
import com.jalnelix.android.wdb.talk.thor.TalkService;
import com.jalnelix.android.wdb.talk.thor.bean.BaseStatusRes;
import com.jalnelix.android.wdb.talk.thor.bean.GetUserInfoBean;
import com.jalnelix.android.wdb.talk.thor.bean.GroupExtraInfoBean;
import com.jalnelix.android.wdb.talk.thor.bean.HistoryMessageList;
import com.jalnelix.android.wdb.talk.thor.bean.LiveMessageList;
import com.jalnelix.android.wdb.talk.thor.bean.OpenConversation;
import com.jalnelix.android.wdb.talk.thor.bean.RecallMessageRes;
import com.jalnelix.android.wdb.talk.thor.bean.RelationInfoRes;
import com.jalnelix.android.wdb.talk.thor.bean.SpaceGroupBean;
import com.jalnelix.android.wdb.talk.thor.bean.SpaceGroupRes;
import com.jalnelix.android.wdb.talk.thor.bean.SpaceSettingInfoBean;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.jalnelix.android.wdb.talk.util.MentionUtil;
import com.jalnelix.android.wdb.talk.util.UserSession;
import com.jalnelix.android.wdb.talk.util.TalkEventReporter;
import com.qualator.wdimage.imagelib.util.ImageBlurUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import melrelor.talkdb.TalkDataStore;

public class ConversationViewModel extends ViewModel implements Conversation.IConnectListener,
    Conversation.IConversationListener, IMessageChangeListener, Serializable {
    private static final int MOCK_SCENE = 0;
    /**
     * Every LiveData field starts null and is created by its getter on first call, so methods call
     * the getter for its side effect before touching the field directly.
     */
    private MutableLiveData<Bitmap> themeBitmapLD;
    private MutableLiveData<RelationInfoRes> relationInfoLD;
    private MutableLiveData<PanelConfigBean> panelConfigLD;
    private MutableLiveData<OpenConversation> openConversationLD;
    private MutableLiveData<Integer> conversationStateLD;
    private MutableLiveData<GroupState> inGroupLD;
    private MutableLiveData<Boolean> dispersedLD;
    private MutableLiveData<Boolean> isPurpleTalk;
    private MutableLiveData<Message> messageQuoteLD;
    private MutableLiveData<Message> messageUpdateLD;
    private MutableLiveData<Boolean> messageRefreshLD;
    private MutableLiveData<LiveMessageList> messageLiveLD;
    private MutableLiveData<HistoryMessageList> messageHistoryLD;
    private MutableLiveData<UIAction> uiLD;
    private MutableLiveData<GroupAtBean> groupAtLD;
    private MutableLiveData<List<SpaceGroupBean>> talkGroupLD;
    private MutableLiveData<GroupExtraInfoBean> groupExtraInfoLD;

    /**
     * Defaults for groupId, groupType, spaceId and createActivity; getInitData overwrites them,
     * and a successful open also replaces groupType and, when non-empty, spaceId.
     */
    public String groupId = "";
    public int groupType = TalkConfigHolder.counter;
    public String spaceId = "";
    public int createActivity = 0; // 0-非活动创建的群聊 1-活动创建的群
    /**
     * Page size shared by the open-conversation request and the space group list request.
     */
    private final int groupPageSize = 20;
    public Map<String, String> mParams;
    public boolean fromRecentList;
    public Conversation conversation;
    public boolean inGroup = false;
    public boolean inMasterGroup = false;
    public boolean reConnect = false;
    /**
     * Alpha 0 makes this a fully transparent white; it is reset to the same value each time the
     * conversation opens.
     */
    public int tgColor = TalkUtils.getColorWithAlpha(Color.WHITE, 0);
    public OpenConversation openConversation;
    /**
     * Mentions picked with groupAt since the last clear; each text send attaches all of them, and
     * duplicates are kept.
     */
    private List<GroupAtBean> groupAtList = new ArrayList<>();
    /**
     * Queue of reference points returned by the server; index 0 is always the next one to look
     * for. It is only filled when the user is in the group.
     */
    List<GroupConfigBean> configList = new ArrayList<>();
    /**
     * The reference point currently being searched for, or null; its allLimit counts messages
     * loaded during the search and its position holds the last index found.
     */
    GroupConfigBean groupConfigBean;
    private GroupState groupState;
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, the minimum gap between two open requests that ask for the
     * UDC refresh.
     */
    private final long OND_DAY_MILLIS = 24 * 3600 * 1000;

    public ConversationViewModel() {
    }

    public MutableLiveData<PanelConfigBean> getPanelConfigLD() {
        if (panelConfigLD == null) {
            panelConfigLD = new MutableLiveData<>();
        }
        return panelConfigLD;
    }

    public LiveData<RelationInfoRes> getRelationInfoLD() {
        if (relationInfoLD == null) {
            relationInfoLD = new MutableLiveData<>();
        }
        return relationInfoLD;
    }

    public LiveData<Boolean> getMessageRefreshLD() {
        if (messageRefreshLD == null) {
            messageRefreshLD = new MutableLiveData<>();
        }
        return messageRefreshLD;
    }

    public LiveData<Boolean> getDispersedLD() {
        if (dispersedLD == null) {
            dispersedLD = new MutableLiveData<>();
        }
        return dispersedLD;
    }

    public LiveData<UIAction> getUiLD() {
        if (uiLD == null) {
            uiLD = new MutableLiveData<>();
        }
        return uiLD;
    }

    public LiveData<GroupAtBean> getGroupAtLD() {
        if (groupAtLD == null) {
            groupAtLD = new MutableLiveData<>();
        }
        return groupAtLD;
    }

    public LiveData<Integer> getConversationStateLD() {
        if (conversationStateLD == null) {
            conversationStateLD = new MutableLiveData<>();
        }
        return conversationStateLD;
    }

    public LiveData<OpenConversation> getOpenConversationLD() {
        if (openConversationLD == null) {
            openConversationLD = new MutableLiveData<>();
        }
        return openConversationLD;
    }

    public LiveData<GroupState> getInGroupLD() {
        if (inGroupLD == null) {
            inGroupLD = new MutableLiveData<>();
        }
        return inGroupLD;
    }

    public LiveData<Bitmap> getThemeBitmapLD() {
        if (themeBitmapLD == null) {
            themeBitmapLD = new MutableLiveData<>();
        }
        return themeBitmapLD;
    }

    public LiveData<Message> getMessageQuoteLD() {
        if (messageQuoteLD == null) {
            messageQuoteLD = new MutableLiveData<>();
        }
        return messageQuoteLD;
    }

    public LiveData<Message> getMessageUpdateLD() {
        if (messageUpdateLD == null) {
            messageUpdateLD = new MutableLiveData<>();
        }
        return messageUpdateLD;
    }

    public LiveData<LiveMessageList> getMessageLiveLD() {
        if (messageLiveLD == null) {
            messageLiveLD = new MutableLiveData<>();
        }
        return messageLiveLD;
    }

    public LiveData<HistoryMessageList> getMessageHistoryLD() {
        if (messageHistoryLD == null) {
            messageHistoryLD = new MutableLiveData<>();
        }
        return messageHistoryLD;
    }

    public LiveData<List<SpaceGroupBean>> getTalkGroupLD() {
        if (talkGroupLD == null) {
            talkGroupLD = new MutableLiveData<>();
        }
        return talkGroupLD;
    }

    public LiveData<GroupExtraInfoBean> getGroupExtraInfoLD() {
        if (groupExtraInfoLD == null) {
            groupExtraInfoLD = new MutableLiveData<>();
        }
        return groupExtraInfoLD;
    }

    public LiveData<Boolean> getIsPurpleTalk() {
        if (isPurpleTalk == null) {
            isPurpleTalk = new MutableLiveData<>();
        }
        return isPurpleTalk;
    }

    /**
     * Reads the params map first and the intent extras second, so an intent extra wins when both
     * carry the same key. A groupType that is missing or fails to parse leaves the previous value
     * in place. createActivity is parsed from a string in the map but read as an int extra from
     * the intent. isPurpleTalk gets false or true only for the two recognised group types; for any
     * other type it keeps its earlier value.
     */
    public void getInitData(Intent intent, Map<String, String> params, String entrance) {
        mParams = params;
        if (mParams != null) {
            if (mParams.containsKey("groupId")) {
                groupId = mParams.get("groupId");
            }
            if (mParams.containsKey("spaceId")) {
                spaceId = mParams.get("spaceId");
            }
            if (mParams.containsKey("groupType")) {
                try {
                    // requireNonNull turns a null value into an exception caught below, so a null
                    // entry keeps the previous groupType.
                    groupType = Integer.parseInt(Objects.requireNonNull(mParams.get("groupType")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mParams.containsKey("createActivity")) {
                try {
                    createActivity = Integer.parseInt(mParams.get("createActivity"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mParams.containsKey("fromRecentList")) {
                fromRecentList = "1".equals(mParams.get("fromRecentList"));
            }
        }
        if (intent.hasExtra("groupId")) {
            groupId = intent.getStringExtra("groupId");
        }
        if (intent.hasExtra("fromRecentList")) {
            fromRecentList = "1".equals(intent.getStringExtra("fromRecentList"));
        }
        if (intent.hasExtra("groupType")) {
            try {
                groupType = Integer.parseInt(Objects.requireNonNull(intent.getStringExtra("groupType")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (intent.hasExtra("spaceId")) {
            spaceId = intent.getStringExtra("spaceId");
        }

        if (intent.hasExtra("createActivity")) {
            createActivity = intent.getIntExtra("createActivity", 0);
        }

        // Ensures isPurpleTalk exists before the direct setValue calls below.
        getIsPurpleTalk();
        if (groupType == TalkConfigHolder.counter) {
            isPurpleTalk.setValue(false);
        }else if (groupType == TalkConfigHolder.defaultLimit) {
            isPurpleTalk.setValue(true);
        }
    }

    /**
     * Gets a Conversation for the current groupId and groupType from ConversationManager (the
     * pipeline variant when isPipeline is true) and attaches this view model as its message,
     * connect and conversation listener. The self info built from UserSession is a placeholder;
     * setupConversation later reuses the same object and fills in the role, name and image sent by
     * the server. getConversationInfo must come last because its success callback uses the
     * conversation field set here.
     */
    public void enterConversationPage(boolean isPipeline) {
        if (isPipeline) {
            conversation = ConversationManager.INSTANCE.pageEnterConversationPage(groupId, groupType);
        } else {
            conversation = ConversationManager.INSTANCE.enterConversationPage(groupId, groupType);
        }
        conversation.addMessageChangeListener(this);
        conversation.setMConnectListener(this);
        conversation.setConversationListener(this);

        GroupMemberInfo groupMemberInfo = new GroupMemberInfo(UserSession.instance.getUserId());
        groupMemberInfo.setName(UserSession.instance.getNickName());
        groupMemberInfo.setHeadUrl(UserSession.instance.getHeadImgUrl());
        conversation.setMSelfInfo(groupMemberInfo);

        getConversationInfo();
    }

    /**
     * Reports the read position to the server first, while the conversation still holds its last
     * message, then detaches the message listener and releases the page in ConversationManager
     * through the same pipeline or normal path used to enter.
     */
    public void leaveConversationPage(boolean isPipeline) {
        leaveConversation();
        if (conversation != null) {
            conversation.removeMessageChangeListener(this);
        }
        if (isPipeline) {
            ConversationManager.INSTANCE.pageLeaveConversationPage(groupId, groupType);
        } else {
            ConversationManager.INSTANCE.leaveConversationPage(groupId, groupType);
        }
    }

    /**
     * Re-selecting the current group does nothing. Otherwise pending mentions and the reference
     * queue are cleared, the page is left under the old id, and only then is groupId replaced, so
     * leaving uses the old id and entering uses the new one.
     */
    public void changeGroup(String groupId) {
        if (groupId.equals(this.groupId)) {
            return;
        }
        clearGroupAt();
        clearGroupConfig();
        leaveConversationPage(false);
        this.groupId = groupId;
        enterConversationPage(false);
    }

    /**
     * Asks ConversationManager for the next page; results arrive later through onMessageChange
     * with newChange false.
     */
    public void loadHistoryMessage(boolean isPipeline) {
        ConversationManager.INSTANCE.loadMoreMsg(groupId, isPipeline);
    }

    public GroupConfigBean getGroupConfig() {
        return groupConfigBean;
    }

    /**
     * Adds the number of newly loaded messages to the current reference's allLimit and then looks
     * for its referenceId in the full list. For example, allLimit 40 with a page of 20 gives 60,
     * and a match at index 7 stores position 7. Returns -1 for a null list, when there is no
     * current reference, or when the id is not loaded yet. referenceId must parse as a long.
     */
    public int findGroupConfigPosition(HistoryMessageList historyMessageList) {
        if (historyMessageList == null) return -1;
        int position = -1;
        if (groupConfigBean != null) {
            groupConfigBean.allLimit += historyMessageList.changeMessages.size();
            position = getPosition(historyMessageList.allMessages, Long.parseLong(groupConfigBean.referenceId));
            LogUtil.getLogger().d("@---onMessageChange" + position + ":" + groupConfigBean.toString());
            groupConfigBean.position = position;
        }
        return position;
    }

    /**
     * Empties the whole reference queue and drops the current reference, as done when switching
     * groups.
     */
    public void clearGroupConfig() {
        if (configList != null && configList.size() > 0) {
            configList.clear();
        }
        if (groupConfigBean != null) {
            groupConfigBean = null;
        }
    }

    /**
     * Pops the head of the queue, which getNextGroupConfig returned, and drops the current
     * reference so the next one can be picked up.
     */
    public void removeCurrentGroupConfig() {
        if (configList != null && configList.size() > 0) {
            configList.remove(0);
        }
        if (groupConfigBean != null) {
            groupConfigBean = null;
        }
    }

    /**
     * Peeks at the head of the queue without removing it and refreshes its position against the
     * messages loaded now; returns null when the queue is empty.
     */
    public GroupConfigBean getNextGroupConfig() {
        if (configList != null && configList.size() > 0) {
            GroupConfigBean groupConfigBean = configList.get(0);
            groupConfigBean.position = getPosition(Long.parseLong(groupConfigBean.referenceId));
            return groupConfigBean;
        }
        return null;
    }

    public void setCurrentGroupConfig(GroupConfigBean groupConfigBean) {
        this.groupConfigBean = groupConfigBean;
    }

    /**
     * Requires a current reference set through setCurrentGroupConfig. If the message is not loaded
     * (position < 0) and the scan is still at or under TalkConfigHolder.allLimit, one more page of
     * pageLimit size is requested and true tells the caller to wait for it. Once the scan is over
     * the limit, an event is reported and false ends the search. A found position within the limit
     * also returns false.
     */
    public boolean loadHistoryMessageByAT(int position, boolean isPipeline) {
        // 1、不在列表内-加载更多
        if (position < 0 && groupConfigBean.allLimit <= TalkConfigHolder.allLimit) {
            ConversationManager.INSTANCE.loadMoreMsg(groupId, isPipeline, TalkConfigHolder.pageLimit);
            return true;
        } else if (groupConfigBean.allLimit > TalkConfigHolder.allLimit) {
            TalkEventReporter.instance.reportAtOverLimit(groupConfigBean, groupId);
            return false;
        }
        return false;
    }

    /**
     * Sends one image message per URL, in list order; an empty list sends nothing. Each message is
     * addressed to the conversation's own group id.
     */
    public void sendImageMessage(List<String> imageList) {
        for (String imageUrl : imageList) {
            String sender = String.valueOf(UserSession.instance.getUserId());
            ImageMessageContent content = new ImageMessageContent("", imageUrl);
            Message message = new Message(sender, conversation.getMGroupId(), content);
            conversation.sendMessage(message);
        }
    }

    public void sendTextMessage(String message) {
        sendTextMessage(message, null);
    }

    /**
     * Any mentions collected by groupAt are attached under the "groupAt" extra when MentionUtil
     * builds a map for them. The list is not cleared here, so mentions stay attached to later
     * sends until clearGroupAt or a reload of the conversation info.
     */
    public void sendTextMessage(String message, Message quoteMessage) {
        String sender = String.valueOf(UserSession.instance.getUserId());
        TextMessageContent content = new TextMessageContent(message);
        Message textMessage = new Message(sender, conversation.getMGroupId(), content);
        if (quoteMessage != null) {
            textMessage.setQuoteMessage(quoteMessage);
        }
        Map groupAtMap = MentionUtil.buildGroupAtParams(groupAtList);
        if (groupAtMap != null) {
            textMessage.getMessageContent().setExtra("groupAt", groupAtMap);
        }
        conversation.sendMessage(textMessage);
    }

    public void sendBigMessage(FaceItem faceItem) {
        sendBigMessage(faceItem, null);
    }

    /**
     * A null item sends nothing, and a missing source only shows the rejection toast. The content
     * and message are built up front, but the send happens only inside the callback given to
     * FaceManager.sendIfAllowed, which passes in the face item it has loaded. When sendIfAllowed
     * returns false, the toast is shown instead.
     */
    public void sendBigMessage(FaceItem faceItem, String source) {
        if (faceItem == null) return;
        if (TextUtils.isEmpty(source)) {
            showFaceSendRejectedToast();
            return;
        }
        String sender = String.valueOf(UserSession.instance.getUserId());
        String key = faceItem.key;
        AbsMessageContent content = new BigEmojiMessageContent("[" + key + "]");
        HashMap msgDetail = new HashMap<>();
        // An animated URL, when present, takes priority over the static one, and the matching file
        // name goes with it.
        boolean isGif = !TextUtils.isEmpty(faceItem.loadAnimUrl);
        String faceUrl = isGif ? faceItem.loadAnimUrl : faceItem.loadUrl;
        String fileKey = isGif ? faceItem.fileAnimName : faceItem.fileName;
        msgDetail.put("faceItemUrl", faceUrl);
        msgDetail.put("faceGroupName", faceItem.groupName);
        msgDetail.put("faceKey", fileKey);
        content.setMsgDetail(msgDetail);
        Message message = new Message(sender, conversation.getMGroupId(), content);
        if (!TextUtils.isEmpty(source)) {
            // Strips the last extension to form the lookup key: "smile.png" becomes "smile",
            // "a.b.gif" becomes "a.b", and a name with no dot stays the same.
            String localFileKey = faceItem.fileName == null
                    ? null
                    : faceItem.fileName.replaceFirst("\\.[^.]*$", "");
            boolean sendAllowed = FaceManager.getInstance().sendIfAllowed(source, faceItem.groupName, localFileKey,
                    loadedFaceItem -> {
                        // Works on a copy of the original detail, so the group name is kept, and
                        // replaces the URL and key with those of the loaded item, preferring the
                        // animated pair and falling back to the static pair when the animated URL
                        // is empty.
                        HashMap refreshedMsgDetail = new HashMap<>(msgDetail);
                        String refreshedFaceUrl = loadedFaceItem.loadAnimUrl;
                        String refreshedFileKey = loadedFaceItem.fileAnimName;
                        if (TextUtils.isEmpty(refreshedFaceUrl)) {
                            refreshedFaceUrl = loadedFaceItem.loadUrl;
                            refreshedFileKey = loadedFaceItem.fileName;
                        }
                        refreshedMsgDetail.put("faceItemUrl", refreshedFaceUrl);
                        refreshedMsgDetail.put("faceKey", refreshedFileKey);
                        content.setMsgDetail(refreshedMsgDetail);
                        conversation.sendMessage(message);
                    });
            if (!sendAllowed) {
                showFaceSendRejectedToast();
            }
        }
    }

    /**
     * Wrapped in runInUIThread because it may be called from the FaceManager path as well as from
     * the main thread.
     */
    private void showFaceSendRejectedToast() {
        SystemUtils.runInUIThread(() -> ToastManager.appDefaultToast(
                AppUtil.getAppContext(),
                "表情列表已更新，请重新选择"
        ));
    }

    public void sendMessage(Message message) {
        conversation.sendMessage(message);
    }

    /**
     * Fetches the group's display settings and applies them to the OpenConversation already held
     * in openConversationLD. Nothing happens if that value is not set yet or the response is null;
     * failures are ignored.
     */
    public void refreshGroupSetting() {
        Map<String,Object> params = new HashMap<>(5);
        params.put("groupId", groupId);
        ThorManager.getInstance().getService(TalkService.class).getSpaceGroupSetting(params, new ThorCallback<SpaceSettingInfoBean>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, SpaceSettingInfoBean spaceSettingInfoBean) {
                applySpaceSetting(thorStatus,spaceSettingInfoBean);
            }

            @Override
            public void onFailure(ThorException e) {

            }

            public void applySpaceSetting(ThorStatus thorStatus, SpaceSettingInfoBean spaceSettingInfoBean) {
                getOpenConversationLD();
                if (spaceSettingInfoBean != null){
                    OpenConversation openConversation = openConversationLD.getValue();
                    if (openConversation == null) return;
                    openConversation.localGroupInfoVo.bgImg = spaceSettingInfoBean.localGroupInfoVo.bgImg;
                    // A non-empty alias takes the place of the group name for display; otherwise
                    // the server's group name is used.
                    if (!TextUtils.isEmpty(spaceSettingInfoBean.localGroupInfoVo.groupAlias)){
                        openConversation.localGroupInfoVo.groupName = spaceSettingInfoBean.localGroupInfoVo.groupAlias;
                    } else {
                        openConversation.localGroupInfoVo.groupName = spaceSettingInfoBean.localGroupInfoVo.groupName;
                    }
                    openConversation.userInfoVo.userName = spaceSettingInfoBean.localUserInfoVo.userName;
                    // The same object is changed in place and posted again so observers redraw.
                    // The chat background flag then follows whether bgImg is empty, and
                    // ConversationManager gets the new display names.
                    openConversationLD.setValue(openConversation);
                    conversation.setBChangeChatBg(! TextUtils.isEmpty(openConversation.localGroupInfoVo.bgImg));
                    ConversationManager.INSTANCE.refreshByAlias(groupId,openConversation.userInfoVo.userName,openConversation.localGroupInfoVo.groupName);
                }
            }
        });
    }

    /**
     * The first connection does nothing beyond logging. Only a connection that follows
     * onDisconnect reloads history, and the flag is then cleared, so each disconnect causes at
     * most one reload.
     */
    @Override
    public void onConnected() {
        if (reConnect) {
            loadHistoryMessage(true);
        }
        reConnect = false;
        UserSession.instance.getLogger().d("ConversationViewModel onConnected--" + groupId);
    }

    @Override
    public void onDisconnect() {
        reConnect = true;
        UserSession.instance.getLogger().d("ConversationViewModel onDisconnect--" + groupId);
    }

    /**
     * Ignores updateType and position and posts the whole current list with no change set, asking
     * the UI to scroll to the first item.
     */
    @Override
    public void onMessageUpdate(int updateType, int position) {
        getMessageLiveLD();
        LiveMessageList liveMessageList = new LiveMessageList();
        liveMessageList.allMessages = conversation.getAllMessage();
        liveMessageList.changeMessages = null;
        liveMessageList.scrollToFirst = true;
        messageLiveLD.setValue(liveMessageList);
    }

    @Override
    public void onMessageChange(List<Message> allMessage, List<Message> changeMessage, boolean newChange, boolean fImNeedScrollToBottom, boolean scrollToFirst) {
        if (newChange) {
            LogUtil.getLogger().d("<> onMessageChange isNew ");
            getMessageLiveLD();
            LiveMessageList liveMessageList = new LiveMessageList();
            liveMessageList.allMessages = allMessage;
            liveMessageList.changeMessages = changeMessage;
            liveMessageList.scrollToFirst = scrollToFirst;
            messageLiveLD.setValue(liveMessageList);
            setLastReadMsg();
        } else {
            LogUtil.getLogger().d("<> onMessageChange getMessageHistoryLD ");
            int position = -1;
            HistoryMessageList historyMessageList = new HistoryMessageList();
            historyMessageList.allMessages = allMessage;
            historyMessageList.changeMessages = changeMessage;
            historyMessageList.isFirstPage = fImNeedScrollToBottom;
            getMessageHistoryLD();
            // Updates the reference's allLimit and position before posting, so observers of the
            // history page see the result for this page; this matches findGroupConfigPosition.
            if (groupConfigBean != null) {
                groupConfigBean.allLimit += historyMessageList.changeMessages.size();
                position = getPosition(historyMessageList.allMessages, Long.parseLong(groupConfigBean.referenceId));
                LogUtil.getLogger().d("@---onMessageChange " + groupConfigBean.toString());
                groupConfigBean.position = position;
            }
            messageHistoryLD.setValue(historyMessageList);
        }
    }

    /**
     * Position of the current reference in the conversation's messages, or -1 when there is no
     * current reference.
     */
    public int getPosition() {
        if (groupConfigBean != null) {
            return getPosition(Long.parseLong(groupConfigBean.referenceId));
        }
        return -1;
    }

    public int getPosition(long referenceId) {
        return getPosition(conversation.getAllMessage(), referenceId);
    }

    /**
     * Linear scan that returns the first index whose server id matches; returns -1 for a null or
     * empty list or when nothing matches.
     */
    public int getPosition(List<Message> allMessage, long referenceId) {
        if (allMessage != null && allMessage.size() > 0) {
            for (int i = 0; i < allMessage.size(); i++) {
                if (allMessage.get(i).getServerMsgId() == referenceId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Resets the mention list and the reference queue, then calls openConversation and publishes
     * state codes around it. The UDC flag is asked for at most once a day: a stored time that is
     * missing or does not parse counts as due. For example, a last open at 10:00 and a reopen at
     * 09:59 the next day is 86,340,000 ms, which is under one day, so the flag is 0.
     */
    private void getConversationInfo() {
        configList.clear();
        groupAtList.clear();
        groupConfigBean = null;

        boolean needUpdateUdc = false;
        String lastOpenConversationTimeStr = TalkDataStore.INSTANCE.getConfig("lastOpenConversationTime");
        if (!TextUtils.isEmpty(lastOpenConversationTimeStr)) {
            try {
                long lastTime = Long.parseLong(lastOpenConversationTimeStr);
                needUpdateUdc = System.currentTimeMillis() - lastTime >= OND_DAY_MILLIS;
            } catch (Exception e) {
                needUpdateUdc = true;
            }
        } else {
            needUpdateUdc = true;
        }
        // Copied into a variable that is never reassigned so the anonymous callback can capture
        // it.
        boolean updateUdc = needUpdateUdc;
        Map<String, Object> params = new HashMap<>(5);
        params.put("spaceId", spaceId);
        params.put("groupId", groupId);
        params.put("pageSize", groupPageSize);
        params.put("pageNo", 1);
        params.put("updateUDCInfo", updateUdc ? 1 : 0);
        getConversationStateLD();
        conversationStateLD.setValue(2); //加载中

        ThorManager.getInstance().getService(TalkService.class).openConversation(params, new ThorCallback<OpenConversation>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, OpenConversation openConversation) {
                applyOpenConversation(thorStatus, openConversation);
            }

            @Override
            public void onFailure(ThorException e) {
                // On failure the group list is cleared to null as well, not only the state.
                getTalkGroupLD();
                talkGroupLD.setValue(null);
                getConversationStateLD();
                conversationStateLD.setValue(3); //失败
            }

            public void applyOpenConversation(ThorStatus thorStatus, OpenConversation openConversation) {
                // The timestamp is saved whenever the server answers, even with a null body, but
                // never when the request fails.
                if (updateUdc) {
                    TalkDataStore.INSTANCE.saveConfig("lastOpenConversationTime", "" + System.currentTimeMillis());
                }
                if (openConversation == null) {
                    getConversationStateLD();
                    conversationStateLD.setValue(3); //失败
                } else  {
                    // A dispersed group shows a toast and sets dispersedLD, but loading continues
                    // so the page can still render its last state.
                    if (openConversation.localGroupInfoVo.dispersed == 1) {
                        getUiLD();
                        UIAction uiAction = UIAction.TOAST;
                        uiAction.setMessage("群已解散");
                        uiLD.setValue(uiAction);
                        getDispersedLD();
                        dispersedLD.setValue(true);
                    }
                    // A default spaceInfoVo keeps the later reads of spaceInfoVo.spaceId (in
                    // setGroupState and others) from failing on a null.
                    if (openConversation.spaceInfoVo == null){
                        openConversation.spaceInfoVo = new OpenConversation.SpaceInfoBean();
                    }
                    ConversationViewModel.this.openConversation = openConversation;
                    if (openConversation.localGroupInfoVo != null) {
                        // The server's groupType replaces the launch value and is pushed into the
                        // conversation, and isPurpleTalk is re-evaluated with the same two-type
                        // rule as getInitData.
                        ConversationViewModel.this.groupType = openConversation.localGroupInfoVo.groupType;
                        getIsPurpleTalk();
                        if (ConversationViewModel.this.groupType == TalkConfigHolder.counter){
                            isPurpleTalk.setValue(false);
                        } else if (ConversationViewModel.this.groupType == TalkConfigHolder.defaultLimit) {
                            isPurpleTalk.setValue(true);
                        }
                        ConversationViewModel.this.conversation.setMGroupType(ConversationViewModel.this.groupType);
                    }
                    tgColor = TalkUtils.getColorWithAlpha(Color.WHITE, 0);
                    // A fresh open restarts the space group paging, and the first page arrives
                    // here inside groupInfoVo.
                    mSpaceGroupPage = 1;
                    if (openConversation.groupInfoVo != null && openConversation.groupInfoVo.size() > 0) {
                        getTalkGroupLD();
                        talkGroupLD.setValue(openConversation.groupInfoVo);
                    }
                    if (openConversation.spaceInfoVo != null && !TextUtils.isEmpty(openConversation.spaceInfoVo.spaceId)) {
                        spaceId = openConversation.spaceInfoVo.spaceId;
                    }
                    if (openConversation.localGroupInfoVo != null){
                        inGroup = openConversation.localGroupInfoVo.inGroup == 1;
                        inMasterGroup = openConversation.userInfoVo.inMasterGroup == 1;
                    }
                    // History loading starts once inGroup is known. The reference queue is then
                    // filled only for members, so non-members never scan for references.
                    loadHistoryMessage(true);
                    if (inGroup && openConversation.configList != null && openConversation.configList.size() > 0) {
                        configList.addAll(openConversation.configList);
                    }
                    getOpenConversationLD();
                    conversation.setGroupMaster(openConversation.localGroupInfoVo.groupMaster);
                    conversation.setBChangeChatBg(!TextUtils.isEmpty(openConversation.localGroupInfoVo.bgImg));
                    openConversationLD.setValue(openConversation);
                    conversation.setOwnerIdentityImg(openConversation.localGroupInfoVo.ownerIdentityImg);
                    // getConfig and getGroupExtraInfo run after spaceId and groupType were updated
                    // above, so they use the server's values. setGroupState posts inGroupLD before
                    // the success state is set.
                    getConfig();
                    getGroupExtraInfo();
                    setGroupState(openConversation);
                    getConversationStateLD();
                    conversationStateLD.setValue(1); //成功
                }
            }
        });
    }

    /**
     * Combines the ban flags with XOR into one bannedType for the conversation. For example, a
     * banned user (2) in a banned group gives 2 ^ 1 = 3. The unban time rounds forbiddenTime up in
     * steps of 24, with a minimum of 1: 25 gives ceil(25/24) = 2, 48 gives 2, 49 gives 3, and any
     * value of 24 or less gives 1.
     */
    private void setupConversation(OpenConversation openConversation) {
        int bannedType = 0;
        if (openConversation.userInfoVo.forbidden == 1) {
            bannedType = 2;
        }
        if (openConversation.userInfoVo.riskPunish == 1) {
            bannedType = bannedType ^ 8;
        }
        if (openConversation.localGroupInfoVo.forbidden == 1) {
            bannedType = bannedType ^ 1;
        }
        if (openConversation.localGroupInfoVo.riskPunish == 1) {
            bannedType = bannedType ^ 4;
        }
        if (openConversation.localGroupInfoVo.bizStatus == 2) {
            bannedType = bannedType ^ 22;
        }
        if (openConversation.localGroupInfoVo.bizStatus == 1) {
            bannedType = bannedType ^ 50;
        }
        if (openConversation.userInfoVo.bizStatus == 1) {
            bannedType = bannedType ^ 100;
        }
        conversation.setBannedType(bannedType);
        if (openConversation.userInfoVo.forbiddenTime > 24) {
            conversation.setUnBannedTime(Double.valueOf(Math.ceil(openConversation.userInfoVo.forbiddenTime*1.0/24)).intValue());
        } else {
            conversation.setUnBannedTime(1);
        }
        // Reuses the self info set in enterConversationPage when present, so the same object is
        // updated; a new one is created only when the conversation has none.
        GroupMemberInfo groupMemberInfo = conversation.getMSelfInfo();
        if (groupMemberInfo == null) {
            groupMemberInfo = new GroupMemberInfo(openConversation.userInfoVo.userId);
        }
        groupMemberInfo.setIdentify(openConversation.userInfoVo.userRole);
        groupMemberInfo.setName(openConversation.userInfoVo.nickName);
        groupMemberInfo.setHeadUrl(openConversation.userInfoVo.userImg);
        conversation.setMSelfInfo(groupMemberInfo);
    }

    /**
     * Runs setupConversation first and then rebuilds the shared GroupState from the response.
     * inGroup comes from the view model field, not the response, so a join can mark it before the
     * server reflects it. A GroupInfo copy is pushed into the conversation, and the state is
     * posted through inGroupLD.
     */
    private void setGroupState(OpenConversation openConversation) {
        setupConversation(openConversation);

        if (groupState == null) {
            groupState = new GroupState();
        }
        groupState.isUserRiskBanned = openConversation.userInfoVo.riskPunish == 1;
        groupState.isGroupRiskBanned = openConversation.localGroupInfoVo.riskPunish == 1;
        groupState.isUserBanned = openConversation.userInfoVo.forbidden == 1;
        groupState.isGroupBanned = openConversation.localGroupInfoVo.forbidden == 1;
        groupState.forbiddenTime = openConversation.userInfoVo.forbiddenTime;
        groupState.identify = openConversation.userInfoVo.userRole;
        groupState.inTalkGroup = openConversation.userInfoVo.inMasterGroup == 1;
        groupState.inGroup = inGroup;
        groupState.forbiddenJoin = openConversation.localGroupInfoVo.forbiddenJoin == 1;
        groupState.purpleCloseChat = openConversation.localGroupInfoVo.bizStatus == 2;
        groupState.purpleAuthExpired = openConversation.localGroupInfoVo.bizStatus == 1;
        groupState.purpleMemberExpired = openConversation.userInfoVo.bizStatus == 1;
        groupState.purpleTalk = openConversation.isPurpleTalk();
        // The pay URL and hint text are only replaced when bizInfoVo is present; otherwise the
        // previous values remain.
        if (openConversation.bizInfoVo != null) {
            groupState.purpleVPayUrl = openConversation.bizInfoVo.purpleVPayUrl;
            groupState.purpleHintText = openConversation.bizInfoVo.purpleVChatLimitTips;
        }

        GroupInfo groupInfo = new GroupInfo(openConversation.localGroupInfoVo.groupId);
        groupInfo.setSpaceId(openConversation.spaceInfoVo.spaceId);
        groupInfo.setDiscuss(openConversation.localGroupInfoVo.discuss);
        groupInfo.setMemberCount(openConversation.localGroupInfoVo.memberCount);
        groupInfo.setUserRole(openConversation.userInfoVo.userRole);
        groupInfo.setName(openConversation.localGroupInfoVo.groupName);
        groupInfo.setHeadUrl(openConversation.localGroupInfoVo.groupImg);

        conversation.setMGroupInfo(groupInfo);

        getInGroupLD();
        inGroupLD.setValue(groupState);
    }

    /**
     * Marks the conversation's last message as read in the recent list; does nothing while the
     * conversation has no messages.
     */
    public void setLastReadMsg() {
        if (conversation.lastMessage() != null) {
            RecentTalkLoader.Companion.getInstance().setReadMessage(conversation.lastMessage());
        }
    }

    /**
     * Tells the server the page was left, including the last message's server id as readMsgId when
     * there is one. The result is not used.
     */
    private void leaveConversation() {
        Map<String,Object> params = new HashMap<>(2);
        params.put("spaceId", spaceId);
        params.put("groupId", groupId);
        if (conversation != null && conversation.lastMessage() != null) {
            params.put("readMsgId", conversation.lastMessage().getServerMsgId());
        }
        ThorManager.getInstance().getService(TalkService.class).leaveConversation(params, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object result) {
                onLeaveResult(thorStatus, (BaseStatusRes) result);
            }

            @Override
            public void onFailure(ThorException e) {

            }

            public void onLeaveResult(ThorStatus thorStatus, BaseStatusRes info) {
            }
        });
    }

    /**
     * On success, and only when an opened conversation exists, the user is marked as a normal
     * member in the group, the updated conversation is posted, and the group state is rebuilt.
     * joinMaster only decides whether inMasterGroup is set locally. A failure shows the
     * exception's description, or its message when the description is empty.
     */
    public void joinGroup(boolean joinMaster) {
        Map<String,Object> params = new HashMap<>(2);
        params.put("spaceId", spaceId);
        params.put("groupId", groupId);
        params.put("joinMaster", "1");
        ThorManager.getInstance().getService(TalkService.class).joinGroup(params, new ThorCallback<BaseStatusRes>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BaseStatusRes res) {
                onJoinResult(thorStatus, res);
            }

            @Override
            public void onFailure(ThorException e) {
                getUiLD();
                UIAction uiAction = UIAction.TOAST;
                if (TextUtils.isEmpty(e.getDescription())) {
                    uiAction.setMessage(e.getMessage());
                } else {
                    uiAction.setMessage(e.getDescription());
                }
                uiLD.setValue(uiAction);
            }

            public void onJoinResult(ThorStatus thorStatus, BaseStatusRes res) {
                if (res != null && res.status && openConversation != null && openConversation.localGroupInfoVo != null) {
                    openConversation.localGroupInfoVo.inGroup = 1;
                    openConversation.userInfoVo.userRole = UserIdentify.NORMAL.code();
                    getOpenConversationLD();
                    openConversationLD.setValue(openConversation);
                    inGroup = true;
                    if (joinMaster) {
                        inMasterGroup = true;
                    }
                    setGroupState(openConversation);
                }
            }
        });
    }

    /**
     * Last space group page requested; open and refresh reset it to 1.
     */
    int mSpaceGroupPage = 1;

    public void refreshSpaceGroup() {
        mSpaceGroupPage = 1;
        getSpaceGroupList(1);
    }

    /**
     * Increments before requesting, so after a refresh (page 1) the first call asks for page 2.
     * The counter moves forward even if that request fails.
     */
    public void loadMoreSpaceGroup() {
        getSpaceGroupList(++mSpaceGroupPage);
    }

    /**
     * Without a spaceId, no request is made and null is posted. On success, a missing or empty
     * list posts an empty list, so observers can tell "no more groups" apart from the null posted
     * on failure.
     */
    private void getSpaceGroupList(int pageNo) {
        if (TextUtils.isEmpty(spaceId)) {
            getTalkGroupLD();
            talkGroupLD.setValue(null);
            return;
        }
        Map<String,Object> params = new HashMap<>(3);
        params.put("spaceId", spaceId);
        params.put("pageSize", groupPageSize);
        params.put("pageNo", pageNo);
        ThorManager.getInstance().getService(TalkService.class).getSpaceGroupList(params, new ThorCallback<SpaceGroupRes>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, SpaceGroupRes res) {
                applySpaceGroupList(thorStatus, res);
            }

            @Override
            public void onFailure(ThorException e) {
                getTalkGroupLD();
                talkGroupLD.setValue(null);
            }

            public void applySpaceGroupList(ThorStatus thorStatus, SpaceGroupRes res) {
                getTalkGroupLD();
                if (res == null || res.groupList == null || res.groupList.size() <= 0) {
                    talkGroupLD.setValue(new ArrayList<>());
                } else {
                    talkGroupLD.setValue(res.groupList);
                }
            }
        });
    }

    /**
     * A null bitmap passes through as null instead of being blurred.
     */
    private Bitmap getBlurBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            return ImageBlurUtils.fastBlur(bitmap, 0, true);
        }
        return bitmap;
    }

    /**
     * Uses postValue rather than setValue so it can be called from a background thread that
     * decodes the bitmap.
     */
    public void setBlurBackground(Bitmap bitmap) {
        getThemeBitmapLD();
        themeBitmapLD.postValue(getBlurBitmap(bitmap));
    }

    /**
     * Fills in the sender's name and identity from the conversation that ConversationManager holds
     * for groupId, when it has self info. banUser is 2 when closeBan is set and 0 otherwise. The
     * caller's callback receives the result directly.
     */
    public void requestRecallMessage(Message message, boolean closeBan, ThorCallback<RecallMessageRes> callback) {
        Map<String,Object> params = new HashMap<>();
        params.put("userId", UserSession.instance.getUserId());
        Conversation conversation = ConversationManager.INSTANCE.getConversation(groupId);
        if (conversation != null && conversation.getMSelfInfo() != null){
            params.put("userName", conversation.getMSelfInfo().getName());
            params.put("identity", conversation.getMSelfInfo().getIdentify());
        }
        params.put("groupId", groupId);
        params.put("msgInfo", message);
        params.put("banUser", closeBan ? 2 : 0);
        ThorManager.getInstance().getService(TalkService.class).messageRecall(params, callback);
    }

    /**
     * Skips the request when spaceId is empty. The getter call ensures the field exists before the
     * callback writes to it, and a null response leaves the previous value.
     */
    public void getRelationInfo() {
        if (TextUtils.isEmpty(spaceId)) {
            return;
        }
        Map<String,Object> params = new HashMap<>();
        params.put("spaceId", spaceId);
        getRelationInfoLD();
        ThorManager.getInstance().getService(TalkService.class).getRelationInfo(params, new ThorCallback<RelationInfoRes>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, RelationInfoRes infoRes) {
                applyRelationInfo(thorStatus, infoRes);
            }

            @Override
            public void onFailure(ThorException e) {

            }

            public void applyRelationInfo(ThorStatus thorStatus, RelationInfoRes infoRes) {
                if (infoRes != null) {
                    relationInfoLD.setValue(infoRes);
                }
            }
        });
    }

    /**
     * Sends the current spaceId, groupType and groupId. A failure still posts an empty
     * PanelConfigBean so observers always receive a value; success posts whatever the server
     * returned.
     */
    public void getConfig() {
        Map<String,Object> params = new HashMap<>();
        params.put("spaceId", spaceId);
        params.put("groupType", groupType);
        params.put("groupId", groupId);
        ThorManager.getInstance().getService(TalkService.class).getConfig(params, new ThorCallback<PanelConfigBean>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, PanelConfigBean infoRes) {
                applyPanelConfig(thorStatus, infoRes);
            }

            @Override
            public void onFailure(ThorException e) {
                getPanelConfigLD().setValue(new PanelConfigBean());
            }

            public void applyPanelConfig(ThorStatus thorStatus, PanelConfigBean infoRes) {
                getPanelConfigLD().setValue(infoRes);
            }
        });
    }

    /**
     * needDetail is true only for groups created by an activity (createActivity == 1). Success
     * posts the response as is, even null; failure posts nothing.
     */
    public void getGroupExtraInfo() {
        Map<String,Object> params = new HashMap<>();
        params.put("spaceId", spaceId);
        params.put("groupId", groupId);
        params.put("needDetail", createActivity == 1);
        ThorManager.getInstance().getService(TalkService.class).getGroupExtendInfo(params, new ThorCallback<GroupExtraInfoBean>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, GroupExtraInfoBean infoRes) {
                applyGroupExtraInfo(thorStatus, infoRes);
            }

            @Override
            public void onFailure(ThorException e) {
            }

            public void applyGroupExtraInfo(ThorStatus thorStatus, GroupExtraInfoBean infoRes) {
                getGroupExtraInfoLD();
                groupExtraInfoLD.setValue(infoRes);
            }
        });
    }

    public void requestUserInfo(String groupId, String userId, ThorCallback<GetUserInfoBean> callback) {
        Map<String,Object> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("targetUserId", userId);
        ThorManager.getInstance().getService(TalkService.class).getUserInfo(params, callback);
    }

    /**
     * Writes to the field directly, so getMessageUpdateLD must have been called first;
     * recallMessage is only the UI signal, not the server request made by requestRecallMessage.
     */
    public void recallMessage(Message message) {
        messageUpdateLD.setValue(message);
    }

    /**
     * Same precondition as recallMessage: getMessageQuoteLD must have created the field first.
     */
    public void quoteMessage(Message message) {
        messageQuoteLD.setValue(message);
    }

    /**
     * Adds the message's sender to the pending mention list and posts it so the input box can
     * insert it; choosing the same sender twice adds two entries.
     */
    public void groupAt(Message message) {
        GroupAtBean groupAtBean = new GroupAtBean();
        groupAtBean.id = message.getSenderId();
        groupAtBean.name = message.getSenderInfo().getName();
        groupAtList.add(groupAtBean);
        getGroupAtLD();
        groupAtLD.setValue(groupAtBean);
    }

    public void clearGroupAt() {
        groupAtList.clear();
    }

    /**
     * Returns false with no UI when no group state has loaded yet. Checks run in order and the
     * first match decides. Not being in the group and a risk-banned group block every type; the
     * other checks apply only to type 2. For example, a banned user trying type 2 passes only as
     * group owner and otherwise gets a toast. When the purple auth has expired, every role is
     * refused but only the owner sees the dialog; when the purple membership has expired, only
     * normal members see the dialog.
     */
    public boolean checkPermission(int type) {
        getUiLD();
        if (groupState != null) {
            if (!groupState.inGroup) {
                // A group that forbids joining gets an explanatory toast instead of the join
                // dialog.
                if (groupState.forbiddenJoin) {
                    UIAction uiAction = UIAction.TOAST;
                    uiAction.setMessage(groupState.checkPermissionDes(type, 1));
                    uiLD.setValue(uiAction);
                } else {
                    uiLD.setValue(UIAction.SHOW_ENTER_GROUP_DIALOG); // 加入群聊弹窗
                }
                return false;
            } else if (groupState.isGroupRiskBanned) {
                UIAction uiAction = UIAction.NORMAL_DIALOG;
                uiAction.setMessage(groupState.checkPermissionDes(type, 2));
                uiAction.setUrl(groupState.riskUrl);
                uiLD.setValue(uiAction);
                return false;
            } else if (groupState.isGroupBanned && type == 2) {
                if (groupState.identify == UserIdentify.ADMIN.code() || groupState.identify == UserIdentify.GROUP_OWNER.code()) {
                    return true;
                } else {
                    UIAction uiAction = UIAction.TOAST;
                    uiAction.setMessage(groupState.checkPermissionDes(type, 1));
                    uiAction.setUrl(groupState.riskUrl);
                    uiLD.setValue(uiAction);
                    return false;
                }
            } else if (groupState.isUserBanned && type == 2) {
                if (groupState.identify == UserIdentify.GROUP_OWNER.code()) {
                    return true;
                }
                UIAction uiAction = UIAction.TOAST;
                uiAction.setMessage(groupState.checkPermissionDes(type, 1));
                uiAction.setUrl(groupState.riskUrl);
                uiLD.setValue(uiAction);
                return false;
            } else if (groupState.isUserRiskBanned && type == 2) {
                UIAction uiAction = UIAction.NORMAL_DIALOG;
                uiAction.setMessage(groupState.checkPermissionDes(type, 2));
                uiAction.setUrl(groupState.riskUrl);
                uiLD.setValue(uiAction);
                return false;
            } else if (groupState.purpleAuthExpired && type == 2) {
                if (groupState.identify == UserIdentify.GROUP_OWNER.code()) {
                    UIAction uiAction = UIAction.NOTICE_DIALOG; //群主提醒——"知道了"
                    uiAction.setMessage(groupState.checkPermissionDes(type, 2));
                    uiAction.setRightBtnText("我知道了");
                    uiLD.setValue(uiAction);
                }
                return false;
            } else if (groupState.purpleMemberExpired && type == 2) {
                if (groupState.identify == UserIdentify.NORMAL.code()) {
                    UIAction uiAction = UIAction.NOTICE_DIALOG; //群员引导——"去开通"，"取消"
                    uiAction.setMessage(groupState.checkPermissionDes(type, 2));
                    uiAction.setLeftBtnText("取消");
                    uiAction.setRightBtnText("去开通");
                    uiAction.setUrl(groupState.purpleVPayUrl);
                    uiLD.setValue(uiAction);
                }
                return false;
            } else if (groupState.purpleCloseChat && type == 2) {
                UIAction uiAction = UIAction.NOTICE_DIALOG; //关闭聊天——"知道了"
                uiAction.setMessage(groupState.checkPermissionDes(type, 2));
                uiAction.setRightBtnText("我知道了");
                uiLD.setValue(uiAction);
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onBannedStateChanged(boolean isManager, String administratorId, boolean isForever, int status) {
        getConversationInfo();
    }

    @Override
    public void onLeaveGroup(int type) {
        if (type == 0) {
            getUiLD();
            UIAction uiAction = UIAction.TOAST;
            uiAction.setMessage("你已退出群聊");
            uiLD.setValue(uiAction);
            getDispersedLD();
            dispersedLD.setValue(true);
        } else if (type == 1) {
            getUiLD();
            UIAction uiAction = UIAction.TOAST;
            uiAction.setMessage("您已经被踢出群聊");
            uiLD.setValue(uiAction);
            getDispersedLD();
            dispersedLD.setValue(true);
        } else if (type == 2) {
            getUiLD();
            UIAction uiAction = UIAction.TOAST;
            uiAction.setMessage("群已解散");
            uiLD.setValue(uiAction);
            getDispersedLD();
            dispersedLD.setValue(true);
        }
    }

    @Override
    public void onUserInfoChange(GroupMemberInfo memberInfo) {
        getMessageRefreshLD();
        messageRefreshLD.setValue(true);
    }

    @Override
    public void onGroupMemberCountChange(int count) {
        if (openConversation != null) {
            getOpenConversationLD();
            openConversation.localGroupInfoVo.memberCount = count;
            openConversationLD.setValue(openConversation);
        }
    }

    @Override
    public void onGroupInfoChange(String name, String alias, String image) {
        if (openConversation != null && openConversation.spaceInfoVo != null) {
            openConversation.localGroupInfoVo.groupName = name;
            openConversation.localGroupInfoVo.groupImg = image;
            getOpenConversationLD();
            openConversationLD.setValue(openConversation);
        }
    }

    private GroupExtraInfoBean.ProgressInfo mockProgressInfo() {
        GroupExtraInfoBean.ProgressInfo progressInfo = new GroupExtraInfoBean.ProgressInfo();
        progressInfo.title = "王俊凯生日蛋糕";
        progressInfo.img = "https://img.example/progress_200_200.jpeg";
        progressInfo.jumpUrl = "https://h5.example/m/game-center/index.html";
        progressInfo.startTime = 1776664440;
        progressInfo.endTime = 1777561200;
        progressInfo.nowTime = 1777561170;
        progressInfo.percent = -1;
        return progressInfo;
    }
}
