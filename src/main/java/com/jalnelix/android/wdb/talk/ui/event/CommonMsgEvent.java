/*
 * Handles clicks, long presses, head clicks and error clicks on one chat message. Each entry point
 * stores the context and the Message from the bundle key "key_message". Most entry points also
 * fetch the activity-scoped ConversationViewModel, and later steps read all three shared fields. A
 * long press builds a PopAction list from the enable* checks, sorts it by action code and shows it
 * as a horizontal RecyclerView inside a BubbleDialog anchored to the pressed view; picking an item
 * routes its code through onDialogItemClick. Recall first asks for confirmation in a bottom
 * dialog, then calls the view model and either updates the message or shows a failure dialog.
 */
package com.jalnelix.android.wdb.talk.ui.event;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.conversation.Conversation;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.conversation.GroupMemberInfo;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.homepage.model.BottomAction;
import com.jalnelix.android.wdb.talk.model.PopAction;
import com.jalnelix.android.wdb.talk.model.UserIdentify;
import com.jalnelix.android.wdb.talk.thor.bean.GetUserInfoBean;
import com.jalnelix.android.wdb.talk.thor.bean.RecallMessageRes;
import com.jalnelix.android.wdb.talk.ui.event.action.Delete;
import com.jalnelix.android.wdb.talk.ui.event.action.Quote;
import com.jalnelix.android.wdb.talk.ui.event.action.ReCall;
import com.jalnelix.android.wdb.talk.ui.fragment.ConversationViewModel;
import com.jalnelix.android.wdb.talk.ui.view.RightSpacingDecoration;
import com.jalnelix.android.wdb.talk.ui.view.bubble.Auto;
import com.jalnelix.android.wdb.talk.ui.view.bubble.BubbleDialog;
import com.jalnelix.android.wdb.talk.ui.view.bubble.BubbleLayout;
import com.jalnelix.android.wdb.talk.ui.view.dialog.ReCallBottomDialog;
import com.jalnelix.android.wdb.talk.ui.view.dialog.ReCallInvalidDialog;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.share.PopActionAdapter;

/**
 * The fields are overwritten by every event entry point, so menus and dialogs act on the message
 * from the most recent event unless a callback captured its own copy.
 */
public class CommonMsgEvent implements MsgEvent, Delete, Quote, ReCall {
    protected Message mMessage;
    protected Context mContext;
    protected ConversationViewModel mViewModel;
    /**
     * Kept as a field so the menu's item-click listener can dismiss the bubble after running the
     * chosen action.
     */
    BubbleDialog bubbleDialog;

    /**
     * Rebuilt on each long press: showPop clears it, then setupLongItem fills it, and subclasses
     * may add their items before calling the base setupLongItem.
     */
    List<PopAction> longItemList = new ArrayList<>();


    @Override
    public void onClick(Context context, Bundle params) {
        mContext = context;
        // May be null; onClick does not check it here, but cardTrackEvent returns early on null.
        mMessage = (Message) params.getSerializable("key_message");
        cardTrackEvent(mMessage);
    }


    public void cardTrackEvent(Message message) {
        if (message == null) {
            return;
        }
        String key = "cardMsg";
        WDUT.trackClickEvent(key, getTrackMap(message));
    }

    /**
     * Subclasses extend this map (EventCardMsgEvent adds msgId), so keep it mutable and keyed by
     * these names.
     */
    public HashMap<String, Object> getTrackMap(Message message) {
        HashMap<String, Object> map = new HashMap<>(5);
        map.put("msgType", message.getMessageType().getValue());
        map.put("subType", message.getMessageSubType());
        return map;
    }

    @Override
    public boolean onLongClick(Context context, View view, Bundle params) {
        mContext = context;
        // The provider is scoped to the activity, so this is the same view model instance the
        // conversation screen shares; the cast needs the context to be a FragmentActivity.
        mViewModel = new ViewModelProvider((FragmentActivity) mContext).get(ConversationViewModel.class);
        mMessage = (Message) params.getSerializable("key_message");
        if (mMessage == null) {
            return false;
        }
        // checkPermission reads mViewModel, so it must be assigned before this call.
        if (!checkPermission()) {
            return false;
        }
        showPop(view, mMessage.isSendDirect());
        // Returns false on every path, including after the menu has been shown.
        return false;
    }

    @Override
    public boolean onHeadLongClick(Context context, View view, Bundle params) {
        mContext = context;
        mViewModel = new ViewModelProvider((FragmentActivity) mContext).get(ConversationViewModel.class);
        mMessage = (Message) params.getSerializable("key_message");
        if (mMessage == null) {
            return true;
        }
        if (!checkPermission()) {
            return true;
        }

        if (Boolean.TRUE.equals(mViewModel.getIsPurpleTalk().getValue())) {
            return true;
        }
        // Only a message with status 2 whose isSendDirect is false reaches groupAt; purple-talk
        // conversations were already excluded above.
        if (mMessage.getStatus() != 2 || mMessage.isSendDirect()) {
            return true;
        }
        mViewModel.groupAt(mMessage);
        return true;
    }


    @Override
    public void onHeadClick(Context context, View view, Bundle params) {
        mContext = context;
        mViewModel = new ViewModelProvider((FragmentActivity) mContext).get(ConversationViewModel.class);
        mMessage = (Message) params.getSerializable("key_message");
        if (mMessage == null) {
            return;
        }
        if (TextUtils.isEmpty(mMessage.getSenderId())) {
            return;
        }
        Conversation conversation = ConversationManager.INSTANCE.getConversation(mMessage.getGroupId());
        if (conversation == null) {
            return;
        }
        // In a purple-talk conversation where the current user is group master, a head click on a
        // sender with NORMAL identity opens nothing.
        if (conversation.isPurpleTalk() && conversation.getMSelfInfo() != null && conversation.getMSelfInfo().isGroupMaster()
            && mMessage.getSenderInfo() != null
            && mMessage.getSenderInfo().getIdentify() == UserIdentify.NORMAL.code()) {
            return;
        }
        // The sender id is appended to the profile URI as is, and navigation happens before the
        // user-info refresh below.
        String userId = new StringBuffer().append("weidianbuyer://wdb/seller_profile?showChat=1&userId=").append(mMessage.getSenderId()).toString();
        Nav.from(mContext).toUri(userId);

        // Self info is needed to skip the refresh when the clicked sender is the current user.
        if (conversation.getMSelfInfo() == null) {
            return;
        }
        String mId = conversation.getMSelfInfo().getMId();
        if (mMessage.getSenderId().equals(mId)) {
            return;
        }
        // Asynchronous refresh: on success it updates the cached member's name and head URL in
        // place and notifies the view model; failures are ignored, so the profile page still opens
        // with no refresh.
        mViewModel.requestUserInfo(mMessage.getGroupId(), mMessage.getSenderId(), new ThorCallback<GetUserInfoBean>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, GetUserInfoBean getUserInfoBean) {
                if (getUserInfoBean == null) {
                    return;
                }
                if (TextUtils.isEmpty(getUserInfoBean.userId) || TextUtils.isEmpty(getUserInfoBean.groupId)) {
                    return;
                }
                // Looked up again by the group id in the response, not the one captured from the
                // message.
                Conversation conversation = ConversationManager.INSTANCE.getConversation(getUserInfoBean.groupId);
                if (conversation == null) {
                    return;
                }
                GroupMemberInfo groupMemberInfo = conversation.getGroupMemberInfo(getUserInfoBean.userId);
                if (groupMemberInfo == null) {
                    return;
                }
                groupMemberInfo.setName(getUserInfoBean.userName);
                groupMemberInfo.setHeadUrl(getUserInfoBean.userImg);
                mViewModel.onUserInfoChange(groupMemberInfo);
            }

            @Override
            public void onFailure(ThorException e) {

            }
        });
    }

    @Override
    public void onErrorClick(Context context, View view, Bundle params) {
        mContext = context;
        mViewModel = new ViewModelProvider((FragmentActivity) mContext).get(ConversationViewModel.class);
        mMessage = (Message) params.getSerializable("key_message");
        if (mMessage == null) {
            return;
        }
        if (!checkPermission()) {
            return;
        }
        // Resends the same Message object through the view model after the permission check.
        mViewModel.sendMessage(mMessage);
    }

    private void showPop(View view, boolean isSendRight) {

        // Clearing first stops repeated long presses from piling up duplicate actions.
        longItemList.clear();
        setupLongItem();

        // With no enabled action, no bubble is shown at all.
        if (longItemList.size() == 0) {
            return;
        }

        RecyclerView contentView = new RecyclerView(view.getContext());
        contentView.setBackgroundResource(R.color.wdb_talk_333);
        // leftRightSpacing (6dp) becomes the gap between items in the decoration, and
        // topBottomSpacing (3dp) becomes the left and right padding of the list.
        int leftRightSpacing = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 6);
        int topBottomSpacing = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3);
        contentView.setPadding(topBottomSpacing, 0, topBottomSpacing, 0);

        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
        contentView.setLayoutManager(layoutManager);
        PopActionAdapter adapter1 = new PopActionAdapter();
        contentView.setAdapter(adapter1);
        RightSpacingDecoration rightSpacingDecoration = new RightSpacingDecoration(view.getContext());
        int orange = view.getContext().getResources().getColor(R.color.wdb_talk_main_color);
        rightSpacingDecoration.setDividerColor(orange);
        rightSpacingDecoration.setSpacing(leftRightSpacing);
        contentView.addItemDecoration(rightSpacingDecoration);

        adapter1.setNewData(longItemList);
        adapter1.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Each item view's tag must hold its PopAction; a view without a tag is ignored.
                if (view.getTag() == null) {
                    return;
                }
                PopAction popAction = (PopAction) view.getTag();

                HashMap<String, Object> map = new HashMap<>(1);
                map.put("pressName", popAction.actionName);
                WDUT.trackClickEvent("press", map);

                // The action runs before the bubble is dismissed, so it sees the message fields as
                // they were when the menu opened.
                onDialogItemClick(popAction.action());
                if (bubbleDialog != null && bubbleDialog.isShowing()) {
                    bubbleDialog.dismiss();
                }
            }
        });

        BubbleLayout bubbleLayout = new BubbleLayout(view.getContext());
        bubbleLayout.setShadowRadius(0);
        bubbleLayout.setShadowX(0);
        bubbleLayout.setShadowY(0);
        bubbleLayout.setArrowDownLeftRadius(0);
        bubbleLayout.setArrowDownRightRadius(0);
        bubbleLayout.setBubbleColor(Color.parseColor("#333333"));
        // The bubble prefers to sit above the pressed view, then below it, repositions itself
        // vertically, and is offset 50dp from the view.
        bubbleDialog = new BubbleDialog(view.getContext())
                .setBubbleLayout(bubbleLayout)
                .setBubbleContentView(contentView)
                .setClickedView(view)
                .softShowUp()
                .autoPosition(Auto.UP_AND_DOWN)
                .setRelativeOffset(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 50))
                .setPosition(new BubbleDialog.Position[]{BubbleDialog.Position.TOP, BubbleDialog.Position.BOTTOM})
                .setSendRight(isSendRight)
                .setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, AppUtil.DensityUtil.dip2px(view.getContext(), 30));
        bubbleDialog.show();
    }

    /**
     * Unknown codes are ignored here; ImageMsgEvent adds the SAVE code on top of this dispatch.
     */
    public void onDialogItemClick(int type) {
        if (type == PopAction.DELETE.action()) {
            delete();
        } else if (type == PopAction.QUOTE.action()) {
            quote();
        } else if (type == PopAction.RECALL.action()) {
            recall();
        }
    }

    /**
     * Items are added as quote, recall, delete, then sorted by ascending action code, so the menu
     * order follows the codes and not the insertion order.
     */
    public void setupLongItem() {
        if (enableQuote()) {
            longItemList.add(PopAction.QUOTE);
        }
        if (enableRecall()) {
            longItemList.add(PopAction.RECALL);
        }
        if (enableDelete()) {
            longItemList.add(PopAction.DELETE);
        }
        Collections.sort(longItemList, new Comparator<PopAction>() {
            @Override
            public int compare(PopAction o1, PopAction o2) {
                return o1.action() - o2.action();
            }
        });
    }


    @Override
    public boolean enableDelete() {
        return false;
    }

    /**
     * Only messages with status 2 can be recalled. The group owner may recall any message when
     * purple talk is explicitly false. An admin may recall their own messages within 3 minutes,
     * and others' messages unless the sender is an admin or owner. Anyone else may recall their
     * own sent messages within 3 minutes. Example: an owner whose purple-talk value is null skips
     * the first branch, so only the isSendDirect time check can allow it.
     */
    @Override
    public boolean enableRecall() {
        boolean allow = false;
        if (mMessage.getStatus() == 2) {
            GroupMemberInfo mSelfInfo = ConversationManager.INSTANCE.getConversation(mMessage.getGroupId()).getMSelfInfo();
            if (mSelfInfo == null) {
                return false;
            }
            final int groupOwnerIdentify = UserIdentify.GROUP_OWNER.code();
            final int adminOwnerIdentify = UserIdentify.ADMIN.code();
            final int users = mSelfInfo.getIdentify();
            // Sender identity comes from the conversation's member list first, falling back to the
            // info embedded in the message.
            GroupMemberInfo senderInfo = ConversationManager.INSTANCE.getConversation(mMessage.getGroupId()).getGroupMemberInfo(mMessage.getSenderId());
            if (senderInfo == null) {
                senderInfo = mMessage.getSenderInfo();
            }
            if (senderInfo == null) {
                return false;
            }
            int senderIdentify = senderInfo.getIdentify();
            if (groupOwnerIdentify == users && Boolean.FALSE.equals(mViewModel.getIsPurpleTalk().getValue())) {
                allow = true;
            } else if (adminOwnerIdentify == users) {
                if (senderInfo.getMId().equals(mSelfInfo.getMId())) {
                    //时间限制3分钟
                    allow = Math.abs(mMessage.getTimestamp() - System.currentTimeMillis()) <= 3 * 60 * 1000;
                } else if (senderIdentify == adminOwnerIdentify || senderIdentify == groupOwnerIdentify) {
                    //如果对方是群管理员，或者群主
                    allow = false;
                } else {
                    allow = true;
                }
            } else if (mMessage.isSendDirect()) {
                allow = Math.abs(mMessage.getTimestamp() - System.currentTimeMillis()) <= 3 * 60 * 1000;
            }
        }
        return allow;
    }


    @Override
    public void recall() {
        // Only opens the confirmation dialog; the server request is made after the user picks a
        // recall option.
        recallSuccess();
    }

    @Override
    public void delete() {

    }

    /**
     * The list holds the prompt, the plain recall option, an optional recall-and-mute-for-7-days
     * option, and a final entry, in that order.
     */
    private void recallSuccess() {
        String recallToast = "是否撤回该条消息";
        List<BottomAction> actionList = new ArrayList<>();
        actionList.add(new BottomAction(recallToast, 3));
        actionList.add(new BottomAction("撤回", 1));
        // Captured so the callback recalls this message even if a later event replaces mMessage.
        final Message recallTarget = mMessage;
        final int belongType = ConversationManager.INSTANCE.getConversation(mMessage.getGroupId()).getMSelfInfo().getIdentify();
        // Example: an admin recalling another member's message sees the mute option, while the
        // same admin recalling their own message (isSendDirect) does not.
        boolean showRecallAndMute = (belongType == UserIdentify.GROUP_OWNER.code() || belongType == UserIdentify.ADMIN.code()) && !mMessage.isSendDirect();
        if (showRecallAndMute) {
            actionList.add(new BottomAction("撤回并同时禁言7天", 1));
        }
        actionList.add(new BottomAction("", 2));
        ReCallBottomDialog bottomDialog = new ReCallBottomDialog();
        bottomDialog.setActionList(actionList);
        bottomDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "bottomDialog");
        bottomDialog.setOnItemClickListener(new ReCallBottomDialog.ItemClickListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onItemClick(BottomAction item, int position) {
                // Options are matched by label text, so these strings must stay identical to the
                // labels added above; any other item only dismisses the dialog.
                if (item.action.equals("撤回") || item.action.equals("撤回并同时禁言7天")) {
                    // The boolean flag is true only for the recall-and-mute option.
                    mViewModel.requestRecallMessage(recallTarget, item.action.equals("撤回并同时禁言7天"), new ThorCallback<RecallMessageRes>() {
                        @Override
                        public void onSuccess(ThorStatus thorStatus, RecallMessageRes recallMessageRes) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("hasRecall", recallMessageRes.recallInfo.hasRecall);
                            map.put("canReedit", recallMessageRes.recallInfo.canReedit);
                            map.put("recallerName", recallMessageRes.recallInfo.recallerName);
                            map.put("recallerId", recallMessageRes.recallInfo.recallerId);
                            // The recall info is stored as a JSON string under "recall" in the
                            // message extras before the view model applies the recall locally.
                            recallTarget.getMessageContent().getMsgExtra().put("recall", JSON.toJSONString(recallMessageRes.recallInfo));
                            mViewModel.recallMessage(recallTarget);
                        }

                        @Override
                        public void onFailure(ThorException e) {
                            // On failure the server's description is shown in a
                            // ReCallInvalidDialog.
                            recallFail(e.getDescription());
                        }
                    });
                }
                bottomDialog.dismiss();
            }
        });
    }

    private void recallFail(String content) {
        ReCallInvalidDialog invalidDialog = new ReCallInvalidDialog();
        invalidDialog.setContent(content);
        invalidDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "bottomDialog");
    }

    /**
     * Quoting is offered only for IMAGE or TEXT messages with status 2.
     */
    @Override
    public boolean enableQuote() {
        boolean allow = (mMessage.getMessageType().getValue() == MessageType.IMAGE.getValue()
                || mMessage.getMessageType().getValue() == MessageType.TEXT.getValue());
        return allow && mMessage.getStatus() == 2;
    }

    @Override
    public void quote() {
        mViewModel.quoteMessage(mMessage);
    }

    /**
     * Delegates to the view model with level 2; callers assign mViewModel before calling this.
     */
    public boolean checkPermission() {
        return mViewModel.checkPermission(2);
    }
}
