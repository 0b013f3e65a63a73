/*
 * Shows the user's recent conversations as share targets and sends the shared item to the one they
 * tap. onCreate reads the share item from the fragment arguments and registers two broadcast
 * receivers, which onDestroy unregisters: one reloads the list when conversations change, the
 * other finishes the host activity once a share completes. conversationFilter narrows and sorts
 * the conversation list for the first fill and for every refresh, and onLoad pulls more from the
 * loaders. A tap on a normal conversation opens a confirm dialog that sends a card message plus an
 * optional text message. When the mix strategy is on, a tap on a group whose groupType is 13 skips
 * the dialog and jumps to a URL carrying the share data.
 */
package com.fenvolin.lib.im.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.RecentContactLoader;
import com.fenvolin.lib.im.extension.base.TextMsgContent;
import com.fenvolin.lib.im.extension.common.CardMsgContent;
import com.fenvolin.lib.im.group.GroupDataLoader;
import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.ui.costomview.GroupHeaderView;
import com.fenvolin.lib.im.ui.costomview.widget.RefreshLoadHelper;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.DensityUtil;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;
import com.fenvolin.lib.im.wire.msg.EConstMsgMediaTypes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import melrelor.im.NewSpaceStrategy;

/**
 * 分享选择
 */
public class ShareFragment extends IMFragment implements AdapterView.OnItemClickListener, RefreshLoadHelper.OnRefreshLoadListener {

    private ListView mListView;
    private RelativeLayout mLoadEmptyView;
    private SwipeRefreshLayout mRefreshLayout;
    private ShareContactAdapter mAdapter;
    private ShareMsgSendReceiver mShareSendReceiver;
    private ConversationChangeReceiver mConversationChangeReceiver;
    /**
     * Bit flags for what is listed: bit 1 adds one-to-one contacts and bit 2 adds groups, so 3
     * shows both; -1 turns off all filtering and sorting in conversationFilter.
     */
    private int mShowType = 1 << 0;
    private RefreshLoadHelper mRLHelper;

    //share item info
    private String title = "";
    private String imageUrl = "";
    private String shareContent = "";
    private String subContent = "";
    private String jumpUrl = "";
    private String extension = "";
    private String tempPageTitle = "";
    /**
     * -1 means groups of any type are kept; otherwise only groups of this type pass, further
     * narrowed by groupIdentify, a JSON array of identity integers.
     */
    private int groupType = -1;
    private String groupIdentify = "";
    private int shareType = 0;

    /**
     * Receives taps on temporary conversations in place of the share dialog; while it is null such
     * taps do nothing.
     */
    private ITempirtualVContactClickListener tempirtualVContactClickListener;

    public ShareFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any argument missing from the bundle keeps its default, so a fragment created without
        // arguments lists contacts only and shares empty text.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mShowType = bundle.getInt("key_show_type", 1 << 0);
            title = bundle.getString("key_share_title", "");
            shareContent = bundle.getString("key_share_content", "");
            imageUrl = bundle.getString("key_share_img", "");
            subContent = bundle.getString("key_share_subcontent", "");
            jumpUrl = bundle.getString("key_share_jumpurl", "");
            shareType = bundle.getInt("key_share_type", 0);
            extension = bundle.getString("key_share_extension", "");
            tempPageTitle = bundle.getString("key_share_temp_page_title", "");
            groupType = bundle.getInt("key_share_group_type", groupType);
            groupIdentify = bundle.getString("key_share_group_identify", "");
        }

        // Gives the shared helper the application context when none is set yet, because later
        // sends and loads go through that helper.
        if (IMHelper.getInstance().getAppContext() == null) {
            IMHelper.getInstance().initContext(this.getActivity().getApplication());
        }

        // Holds the activity weakly and finishes it on the close-share broadcast; it must stay
        // registered until onDestroy unregisters it.
        mShareSendReceiver = new ShareMsgSendReceiver(getActivity());
        IntentFilter intentFilter = new IntentFilter(IMUtils.ActionUtil.getCloseShareActivityAction(getActivity()));
        getActivity().registerReceiver(mShareSendReceiver, intentFilter);

        // Any conversation-change broadcast triggers refresh, which reloads the whole filtered
        // list rather than patching single rows.
        mConversationChangeReceiver = new ConversationChangeReceiver();
        IntentFilter receiverFilter = new IntentFilter(IMUtils.ActionUtil.getConversationChangeAction(getActivity()));
        getActivity().registerReceiver(mConversationChangeReceiver, receiverFilter);
    }

    @Override
    public void createContentView(ViewGroup viewGroup) {
        LayoutInflater.from(getActivity()).inflate(R.layout.lib_im_share_fragment, viewGroup);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = view.findViewById(R.id.im_id_listview);
        mRefreshLayout = view.findViewById(R.id.im_id_refresh_layout);
        mRLHelper = new RefreshLoadHelper(mRefreshLayout, mListView);
        // Pull-to-refresh is disabled, so new data comes only from onLoad or from the change
        // broadcast.
        mRLHelper.setLoading(0);
        mRLHelper.setEnableRefresh(false);
        mLoadEmptyView = view.findViewById(R.id.im_chat_no_message_container);

        mAdapter = new ShareContactAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mRLHelper.setOnRefreshLoadListener(this);
        TextView tvTitle = view.findViewById(R.id.title);
        // Only the exact value 1 gets the contact title; 2, 3 and -1 all show the group-chat
        // title.
        if (mShowType == 1) {
            tvTitle.setText(R.string.chat_contact_text);
        } else {
            tvTitle.setText(R.string.group_chat_contact_text);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the view and adapter from onViewCreated exist, so initData can fill the
        // adapter directly.
        initData();
    }

    private void initData() {
        // Reads and filters on the calling thread, unlike refresh, which does the same work in the
        // background.
        List<IMConversation> conversationList = conversationFilter(IMConversationManager.getAllConversation());
        mAdapter.resetData(conversationList);
        checkEmptyDataUIStatus();
        mRLHelper.setLoading(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mShareSendReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mShareSendReceiver);
        }
        if (mConversationChangeReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mConversationChangeReceiver);
        }
    }

    /**
     * refresh conversation data
     */
    public void refresh() {
        ImLog.logRoaming("recent fragment begin to refreshInUIThread");
        // The adapter is null until onViewCreated, so broadcasts that arrive earlier are ignored.
        // Otherwise the list is read and filtered through AppUtils2.executePacket and the result
        // is handed to the UI thread.
        if (mAdapter != null) {
            AppUtils2.executePacket(() -> {
                refreshInUIThread( conversationFilter(IMConversationManager.getAllConversation()));
            });
        }
    }

    private void refreshInUIThread(final List<IMConversation> conversationList) {
        // The adapter and the empty view are changed only inside this posted block, on the UI
        // thread.
        SystemUtils.runInUIThread(() -> {
            mAdapter.resetData(conversationList);
            checkEmptyDataUIStatus();
        });
    }

    private void checkEmptyDataUIStatus() {
        // Refreshes can land after the view is destroyed; without this guard mLoadEmptyView would
        // be touched with no view behind it.
        if (mAdapter == null || getView() == null) {
            return;
        }
        boolean emptyData = (mAdapter.getCount() == 0);
        if (emptyData) {
            mLoadEmptyView.setVisibility(View.VISIBLE);
        } else {
            mLoadEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Splits conversations into contacts and groups, keeps the kinds whose bits are set in
     * mShowType, and sorts the result. For example, mShowType 2 with groupType -1 returns every
     * group conversation and no one-to-one chats.
     */
    private List<IMConversation> conversationFilter(List<IMConversation> list) {
        if(mShowType == -1) {
            return list;
        }
        List contactConversations = new ArrayList<>();
        List groupConversations = new ArrayList<>();
        List liveChatConversations = new ArrayList<>();
        List<IMConversation> showList = new ArrayList<>();

        for (IMConversation conversation : list) {
            // A participant id of 100 is always counted as a group, before the chat-type checks,
            // so the purple-group and groupType filters below never drop it.
            if (conversation.mParticipant.mId == 100) {
                groupConversations.add(conversation);
                continue;
            }
            // Only chat type 0 with contact type 0 counts as a contact; any other combination that
            // is not chat type 1 is dropped.
            if (conversation.mChatType == 0
                    && conversation.getParticipant().getContactType() == 0) {
                //聊天
                contactConversations.add(conversation);
            } else if (conversation.mChatType == 1) {
                //群会话
                IMChatGroupInfo group = (IMChatGroupInfo) conversation.mParticipant;
                // Purple groups are hidden while the new-space mix strategy is on, before any
                // groupType filtering.
                if (NewSpaceStrategy.isMixStrategyEnabled() && group.isPurpleChatGroup()) {
                    continue;
                }
                // With no type filter, every group that is not hidden as purple is kept.
                if(groupType == -1) {
                    groupConversations.add(conversation);
                    continue;
                }

                // groupIdentify is parsed again for each matching group. An empty array keeps
                // every group of this type, a non-empty one keeps only groups whose identity is
                // listed, and text that does not parse as a JSON array drops the group.
                if (groupType == group.groupType) {
                    try {
                        JSONArray jsonArray = new JSONArray(groupIdentify);
                        List<Integer> identifyList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // optInt turns entries that are not numbers into 0, so such entries
                            // only match groups whose identity is 0.
                            identifyList.add(jsonArray.optInt(i));
                        }
                        if(identifyList.size() == 0) {
                            groupConversations.add(conversation);
                        }else {
                            if(identifyList.contains(group.identity)) {
                                groupConversations.add(conversation);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Contacts are added before groups, but the sort below decides the final order.
        if((mShowType & 1) == 1) {
            //联系人
            showList.addAll(contactConversations);
        }
        if((mShowType & 2) == 2) {
            //群聊
            showList.addAll(groupConversations);
        }
        // 根据时间排序
        IMConversationManager.sort(showList);
        return showList;
    }

    private List<IMConversation> filterByRelationType(List<IMConversation> list) {
        List conversationList = new ArrayList<>();
        ImLog.debug("UserFriendRelation: begin to filter relation ");
        for (IMConversation conversation : list) {
            conversationList.add(conversation);
        }
        ImLog.debug("UserFriendRelation: filter relation type end and size is " + conversationList.size());
        return conversationList;
    }

    private void sortByMessageTime(List<IMConversation> list) {
        //sort by time order
        try {
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(list, (o1, o2) -> {
                if (o2.getLastMsgTime() < o1.getLastMsgTime()) {
                    return -1;
                } else if (o2.getLastMsgTime() > o1.getLastMsgTime()) {
                    return 1;
                } else {
                    return 0;
                }
            });
        } catch (IllegalArgumentException e) {
            ImLog.debug("get all conversation fail");
        }
    }

    private class ConversationChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    }

    /**
     * The weak reference keeps the host activity from being held alive by the registered receiver;
     * finish is skipped if it is already finishing.
     */
    private class ShareMsgSendReceiver extends BroadcastReceiver {

        private WeakReference<Activity> mAcitivtyRecerence;

        public ShareMsgSendReceiver(Activity activity) {
            mAcitivtyRecerence = new WeakReference<Activity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAcitivtyRecerence.get() != null && !mAcitivtyRecerence.get().isFinishing()) {
                mAcitivtyRecerence.get().finish();
            }
        }
    }

    /**
     * Returns null when the tap is handled by the new-space URL jump instead of a dialog;
     * onItemClick checks for this before calling show.
     */
    private Dialog createShareDialog(final IMConversation conversation) {
        if (NewSpaceStrategy.isMixStrategyEnabled() && isNewSpaceGroup(conversation)) {
            handleNewSpaceGroupShare(conversation);
            return null;
        }
        View v = getActivity().getLayoutInflater().inflate(
                R.layout.lib_im_share_dialog, null);
        final Dialog mShareDialog = new Dialog(getActivity(),
                R.style.lib_im_default_dialog);
        mShareDialog.setContentView(v);
        mShareDialog.setCanceledOnTouchOutside(true);

        TextView tvTitle = v.findViewById(R.id.share_title);
        TextView tvContent = v.findViewById(R.id.share_content);
        final EditText tvInput = v.findViewById(R.id.share_input);
        final RelativeLayout ivImage = v.findViewById(R.id.share_image);
        final ImageView image = IMLoadImageUtil.getImageLoader().createImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setBackgroundResource(R.drawable.lib_im_default_contact_icon);
        final GroupHeaderView ivGroupImage = v.findViewById(R.id.share_group_iv);
        final Button cancel = v.findViewById(R.id.share_cancle);
        final Button positive = v.findViewById(R.id.share_positive);
        // One-to-one chats show the participant's avatar in a 48dp image view added at runtime,
        // cached on disk. Group participants use the group portrait view instead.
        if (conversation.mChatType == 0) {
            int size = DensityUtil.dip2px(getContext(), 48f);
            ivImage.addView(image, new RelativeLayout.LayoutParams(size, size));
            ImageOptions imageOptions = new ImageOptions.ImageOptionsBuilder().setUrl(conversation.mParticipant.mHeadUrl).setWidth(ivImage.getWidth()).setHeight(ivImage.getHeight())
                    .setCacheOnDisk(true).build();
            IMLoadImageUtil.getImageLoader().loadImage(image, imageOptions, null);
        } else if (conversation.mParticipant instanceof IMChatGroupInfo) {
            ivGroupImage.setImage(((IMChatGroupInfo) conversation.mParticipant).getGroupPortrait());
        }
        tvTitle.setText(conversation.mParticipant.getName());
        cancel.setOnClickListener(v1 -> mShareDialog.cancel());
        // Confirming reports a click, sends the card built from the fragment arguments, and sends
        // an optional text message. It then closes the dialog, shows a toast, and broadcasts
        // close-share so ShareMsgSendReceiver finishes the activity.
        positive.setOnClickListener(v12 -> {
            IMReportManager.getInstance().simpleReportWithoutPage(
                    IMReportManager.getInstance().getClickEventID(),
                    "au2a3g.xgDb3ZT1YcS9sBuJy4m2.O5KpWTndDQ.0"
            );

            // The card message is created with media type 8, and the extension attribute is added
            // only when a non-empty extension was passed in.
            IMMessage message = IMMessage.createSendMessage(8);
            message.mChatType = conversation.mChatType;
            message.mToContact = conversation.mParticipant;
            CardMsgContent.CardBean cardBean = new CardMsgContent.CardBean();
            cardBean.cardType = shareType;
            cardBean.msgTitle = title;
            cardBean.msgContent = shareContent;
            cardBean.msgSub = subContent;
            cardBean.msgIcon = imageUrl;
            cardBean.jumpUrl = jumpUrl;
            CardMsgContent cardMsgContent = new CardMsgContent(cardBean);
            if (!TextUtils.isEmpty(extension)) {
                cardMsgContent.addAttributeToDetail("extension", extension);
            }
            message.mMsgContent = cardMsgContent;
            message.mMsgSendSourceTag = IMMessage.SendSourceTag.RHARE;
            IMHelper.getInstance().sendMessage(message);

            // 如果填写了自用描述，需要另发一条文本消息
            String inputText = tvInput.getText().toString().trim();
            // Trimmed whitespace-only input sends nothing; otherwise the text is sent after the
            // card, as a plain text message to the same participant.
            if (!TextUtils.isEmpty(inputText)) {
                IMMessage extraMessage = IMMessage.createSendMessage(
                        EConstMsgMediaTypes.MSG_MEDIA_TYPE_TEXT.getValue());
                extraMessage.mChatType = conversation.mChatType;

                TextMsgContent textMsg = new TextMsgContent(inputText);
                extraMessage.mMsgContent = textMsg;
                extraMessage.mToContact = conversation.mParticipant;
                extraMessage.mMsgSendSourceTag = IMMessage.SendSourceTag.NORMAL;
                IMHelper.getInstance().sendMessage(extraMessage);
            }

            mShareDialog.cancel();
            // shareType 1 has its own toast text; every other type shows the generic success
            // string.
            if (shareType == 1) {
                ToastUtil2.showToast(getActivity(), "红包已发送至聊天");
            } else {
                ToastUtil2.showToast(getActivity(), R.string.share_success);
            }
            Intent intent = new Intent(IMUtils.ActionUtil.getCloseShareActivityAction(getActivity()));
            AppUtils2.sendBroadcastSafely(getActivity(), intent);

        });
        // The preview line prefers the title, falls back to shareContent, and keeps the layout's
        // own text when both are empty.
        if (!TextUtils.isEmpty(title)) {
            tvContent.setText(title);
        } else if (!TextUtils.isEmpty(shareContent)) {
            tvContent.setText(shareContent);
        }
        return mShareDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on list headers are ignored, and the adapter position is shifted by the header
        // count; with one header, list position 3 maps to adapter item 2.
        if (position < mListView.getHeaderViewsCount()) {
            return;
        }
        IMConversation conversation = mAdapter.getItem(position - mListView.getHeaderViewsCount());
        if (conversation == null) {
            return;
        }
        // Temporary conversations never get the share dialog; they go only to the registered
        // listener.
        if (conversation.isTempConversation()) {
            if(tempirtualVContactClickListener != null) {
                tempirtualVContactClickListener.onclick(conversation);
            }
        }else {
            Dialog dialog = createShareDialog(conversation);
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoad() {
        // Without a login nothing is fetched; the loading state is just reset.
        if (!IMSessionManager.getInstance().isLogin()) {
            mRLHelper.setLoading(1);
            return;
        }

        // If the adapter is empty, it is first filled from the locally held conversations.
        // Reaching 20 or more of them ends the load here, so with 25 cached results no remote
        // request is made.
        if (mAdapter.getCount() == 0) {
            List<IMConversation> conversations = conversationFilter(IMConversationManager.getAllConversation());
            refreshInUIThread(conversations);
            if (conversations.size() >= 20) {
                mRLHelper.setLoading(1);
                return;
            }
        }

        // Each enabled kind is loaded separately with the keys of the conversations already held,
        // so with both bits set there are two requests, and each one's completion updates the
        // loading state on its own.
        if ((mShowType & 1) == 1) {
            RecentContactLoader.getInstance().loadConversations(0, getHashLoadData(0), () -> {
                onLoadMoreSuccess(RecentContactLoader.getInstance().hasMoreConversationsOfType(0));
            });
        }
        if ((mShowType & 2) == 2) {
            GroupDataLoader.getInstance().loadConversationsByIds(getHashLoadData(1), () -> {
                // Completion of the group load still asks RecentContactLoader whether more remain,
                // using type 1.
                onLoadMoreSuccess(RecentContactLoader.getInstance().hasMoreConversationsOfType(1));
            });
        }
    }

    /**
     * 加载更多结束
     * @param hasMore 加载结果是否还有更多
     */
    private void onLoadMoreSuccess(boolean hasMore) {
        // The loading state is changed only on the UI thread; 1 is passed while more data remains
        // and 0 when none does.
        SystemUtils.runInUIThread(() -> mRLHelper.setLoading(hasMore ? 1 : 0));
    }

    public void setTempirtualVContactClickListener(ITempirtualVContactClickListener listener) {
        this.tempirtualVContactClickListener = listener;
    }

    /**
     * Type 0 selects contact conversation keys and type 1 group keys, as onLoad uses them.
     */
    private Set<Long> getHashLoadData(int type) {
        return IMConversationManager.getConvesationKeyByType(type);
    }

    /**
     * Implemented by the host to take over taps on temporary conversations.
     */
    public interface ITempirtualVContactClickListener {
        void onclick(IMConversation conversation);
    }
    
    /**
     * 判断是否为新空间群
     */
    private boolean isNewSpaceGroup(final IMConversation conversation) {
        // True only for chat type 1 with a group participant whose groupType equals 13; every
        // other case goes through the normal dialog.
        if (conversation.mChatType != 1) {
            return false;
        }
        if (!(conversation.mParticipant instanceof IMChatGroupInfo)) {
            return false;
        }
        IMChatGroupInfo groupInfo = (IMChatGroupInfo) conversation.mParticipant;
        return groupInfo.groupType == 13;
    }
    
    /**
     * 处理新空间群的分享
     * @param conversation 群会话
     */
    private void handleNewSpaceGroupShare(final IMConversation conversation) {
        // Builds a JSON payload from the share fields, reads the space group id from the group's
        // extension JSON, and jumps to a URL carrying both ids. It then closes the share page with
        // no transition. A JSON build failure shows an error toast and nothing is sent.
        try {
            // 1. 构造spaceGroup参数
            JSONObject spaceGroupJson = new JSONObject();
            spaceGroupJson.put("msgType", convertShareTypeToMsgType(shareType));
            spaceGroupJson.put("title", title);
            spaceGroupJson.put("subTitle", shareContent);
            spaceGroupJson.put("image", imageUrl);
            spaceGroupJson.put("jumpUrl", jumpUrl);
            
            // 2. 构造跳转URL
            String imGroupId = null;
            String spaceGroupId = null;
            
            // 从IM群信息获取IM群ID
            if (conversation.mParticipant instanceof IMChatGroupInfo) {
                IMChatGroupInfo groupInfo = (IMChatGroupInfo) conversation.mParticipant;
                imGroupId = String.valueOf(groupInfo.mId);
                
                // 从群扩展字段获取新空间群ID
                if (!TextUtils.isEmpty(groupInfo.mGroupExtension)) {
                    try {
                        JSONObject ext = new JSONObject(groupInfo.mGroupExtension);
                        // A missing or non-positive groupId, or an extension that fails to parse,
                        // leaves spaceGroupId empty, and the share stops with the failure toast
                        // below.
                        long groupId = ext.optLong("groupId", 0);
                        if (groupId > 0) {
                            spaceGroupId = String.valueOf(groupId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            
            if (TextUtils.isEmpty(spaceGroupId)) {
                ToastUtil2.showToast(getActivity(), "群信息获取失败");
                return;
            }
            
            // 构造URL
            String jumpUrl = "shopbuyer://app.example/talk_share_dialog?" +
                    "spaceGroup=" + Uri.encode(spaceGroupJson.toString()) +
                    "&spaceGroupId=" + spaceGroupId +
                    "&imGroupId=" + imGroupId;
            
            // 3. 跳转
            if (IMChatConfig.mOnCustomIntentCallback != null) {
                IMChatConfig.mOnCustomIntentCallback.jumpByUrl(jumpUrl);
            }
            
            // 4. 关闭页面
            Intent intent = new Intent(IMUtils.ActionUtil.getCloseShareActivityAction(getActivity()));
            AppUtils2.sendBroadcastSafely(getActivity(), intent);
            
            // 5. 去掉跳转动画，直接关闭
            if (getActivity() != null) {
                // Zero for both animations makes the activity close without a transition.
                getActivity().overridePendingTransition(0, 0);
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil2.showToast(getActivity(), "分享数据构造失败");
        }
    }
    
    /**
     * 转换分享类型到msgType
     */
    private int convertShareTypeToMsgType(int shareType) {
        // Maps shareType to the payload's msgType: 26 gives 103, 36 gives 104, and any other
        // value, such as 0 or 1, gives 102.
        switch (shareType) {
            case 26:
                return 103;
            case 36:
                return 104;
            default:
                return 102;
        }
    }
}
