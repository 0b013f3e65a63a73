package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.NewSpaseConversation;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.util.ChatTimeFormatter;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.thor.AresService;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.androd.lib.toast.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * c端消息列表item
 *
 */
public class NewSpaceContactItemView extends CContactItemView {

    /**
     * One dialog is shared by long presses on all sub rows. It is created lazily with the context
     * of the first pressed view.
     */
    RecentItemDialog2 recentItemDialog;

    @Override
    protected View CreateView(Context ctx, ViewGroup parent) {
        return LayoutInflater.from(ctx).inflate(R.layout.wdb_im_contact_item_special_new_space, null);
    }

    @Override
    protected void handleContact(Context ctx, Object vh, IMConversation item) {
        // Sets mTopStatus to 1 on the conversation itself before the parent binds, so this row
        // always gets the pinned background.
        item.mRecentContact.mTopStatus = 1;
        super.handleContact(ctx, vh, item);
        ContactViewHolder viewHolder = (ContactViewHolder) vh;
        // 特殊处理
        NewSpaseConversation c = (NewSpaseConversation) item;
        // The badge is hidden; the unread count is shown as text in the content line instead.
        viewHolder.unreadStatus.setVisibility(View.GONE);
        viewHolder.unreadCount.setVisibility(View.GONE);

        // With no inner groups, both extra views are hidden.
        if (c.getInnerGroupCount() == 0) {
            viewHolder.extraView2.setVisibility(View.GONE);
            viewHolder.extraView1.setVisibility(View.GONE);
        } else {
            viewHolder.extraView2.setVisibility(View.VISIBLE);
            viewHolder.extraView1.setVisibility(View.VISIBLE);
        }
        // 隐藏时间
        viewHolder.topTime.setVisibility(View.GONE);

        LogUtil.getLogger().d("NewSpaceContactItemView:" + c.getUnreadCount());
        // 修改文案
        if (item.getUnreadCount() > 0) {
            // Example: 5 gives "有5条新消息", 99 gives "有99条新消息", and 100 or more gives "有99+条新消息".
            viewHolder.contentText.setText(item.getUnreadCount() >= 100 ? "有99+条新消息"
                    : String.format("有%s条新消息", item.getUnreadCount()));
        } else {
            viewHolder.contentText.setText("暂无新消息");
        }
        bindSubViewHolder(ctx, vh, item);

    }

    /**
     * Sub rows are rebuilt only when the current list differs from the snapshot kept in the
     * container's tag.
     */
    private void bindSubViewHolder (Context context, Object holder, IMConversation item) {
        ContactViewHolder superHolder = (ContactViewHolder) holder;
        if (superHolder.extraContainer != null && item instanceof NewSpaseConversation) {
            NewSpaseConversation conversaion = (NewSpaseConversation) item;
            List<NewSpaseConversation.SubConversation> currentConversationList = conversaion.getSubList();
            Object temporaryList = superHolder.extraContainer.getTag();
            if (temporaryList != null && temporaryList instanceof List) {
                //子会话未变化时不需要更新
                boolean allMatched = true;
                List<NewSpaseConversation.SubConversation> temporaryConversationList = (List<NewSpaseConversation.SubConversation>) temporaryList;
                // Matching uses equals through contains, with equal sizes required and order
                // ignored. With duplicates, [a,a] and [a,b] count as unchanged.
                if (temporaryConversationList.size() == currentConversationList.size()) {
                    for (NewSpaseConversation.SubConversation subConversation : temporaryConversationList) {
                        if (!currentConversationList.contains(subConversation)) {
                            allMatched = false;
                            break;
                        }
                    }
                } else {
                    allMatched = false;
                }
                if (allMatched) {
                    return;
                }
            }
            superHolder.extraContainer.removeAllViews();
            List<NewSpaseConversation.SubConversation> newTemporaryList = new ArrayList<>();
            for (NewSpaseConversation.SubConversation subConversation : currentConversationList) {
                View v = bindSubContact(context, subConversation, conversaion);
                superHolder.extraContainer.addView(v);

                // A copy is cached, so in-place changes to a live entry do not also change the
                // snapshot.
                NewSpaseConversation.SubConversation copyConversation = new NewSpaseConversation.SubConversation();
                copyConversation.copyFrom(subConversation);
                newTemporaryList.add(copyConversation);
            }
            superHolder.extraContainer.setTag(newTemporaryList);
        }
    }

    private View bindSubContact(Context ctx, NewSpaseConversation.SubConversation conversation, NewSpaseConversation parent) {
        // Each sub row inflates a new view and holder; nothing is reused.
        View view = LayoutInflater.from(ctx).inflate(R.layout.lib_im_contact_item_special_base, null);
        ContactViewHolder vh = new ContactViewHolder();
        // super.baseFindView skips this class's override, so sub rows never look up the extra
        // container views.
        super.baseFindView(ctx, vh, view);

        if (conversation != null) {
            //属性赋值
            vh.contactName.setText(conversation.groupName);
            vh.topTime.setText(ChatTimeFormatter.formatShortTime(ctx, conversation.lastMsgTime));
            vh.contentText.setText(conversation.lastMessageText);
            vh.unreadStatus.setVisibility(conversation.unreadCount > 0 ? View.VISIBLE : View.GONE);
            vh.unreadCount.setVisibility(View.GONE);
            vh.sendFailStatus.setVisibility(View.GONE);

            ImageOptions.ImageOptionsBuilder builder = new ImageOptions.ImageOptionsBuilder();
            int padding = ctx.getResources().getDimensionPixelOffset(R.dimen.im_recent_chat_avatar);
            builder.setWidth(padding).setHeight(padding);
            int resId = R.drawable.lib_im_group_head_icon;
            builder.setCacheOnDisk(true).setUrl(conversation.groupImg).setPlaceholderRes(resId);

            ImageOptions opts = builder.build();
            IMLoadImageUtil.getImageLoader().displayImage(vh.avatarImage, opts, null);

            //置顶显示
            vh.itemView.setBackgroundResource(R.drawable.lib_im_recent_top_item_selector);
            view.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //创建或打开新聊天室
                    conversation.unreadCount = 0;
                    Map<String, String> routeParameters = new HashMap<>();
                    routeParameters.put("groupId", conversation.groupId);
                    RouteUtils.route(ctx, RouteUtils.getRouteURL("talk_chat", routeParameters));
                }
            }));
            // Returning false leaves the long press unconsumed, so the view may also deliver a
            // click on release.
            view.setOnLongClickListener(v -> {
                //长按
                if (recentItemDialog == null) {
                    recentItemDialog = new RecentItemDialog2(v.getContext());
                }
                // The dialog is shared, so every long press resets all items and shows only item
                // 2.
                recentItemDialog.hideAllItems();
                recentItemDialog.setItemShown(2, true);
                // 设置不同的Title
                recentItemDialog.setTitle(conversation.groupId);
                recentItemDialog.refresh();

                // The listener is replaced on each long press so it acts on the row that was
                // pressed.
                recentItemDialog.setOnItemClickListener(new RecentItemDialog2.OnItemClickListener() {
                    @Override
                    public void onItemClick(int flag) {
                        // Flag 1 sets the top status directly, 2 confirms before clearing it, and
                        // 3 confirms before removal.
                        switch (flag) {
                            case 1:
                                setGroupTop(conversation.groupId, 1, new ThorCallback<String>() {
                                    @Override
                                    public void onSuccess(ThorStatus status, String s) {
                                        onSetTopResult(status, s);

                                    }

                                    private void onSetTopResult(ThorStatus status, String s) {

                                    }

                                    @Override
                                    public void onFailure(ThorException thorException) {
                                        ToastManager.appDefaultToast(AppUtil.getAppContext(), thorException.getMessage());
                                    }
                                });
                                break;
                            case 3:
                                CommonDialog
                                        .newInstance()
                                        .setTitleText("确认要删除该会话吗")
                                        .setBodyText("删除后仅从列表移除，不删除消息内容")
                                        .setLeftButtonText("取消")
                                        .setCommonButtonText("删除")
                                        .setCommonButtonTextColor(Color.parseColor("#ff1f50"))
                                        .setCommonListener(v2 -> onDialogClick(v2))
                                        .showDialog(ctx);
                                break;
                            case 2:
                                //取消置顶
                                CommonDialog
                                        .newInstance()
                                        .setTitleText("确认取消置顶吗")
                                        .setBodyText("该群将回到“超级宠粉群”")
                                        .setLeftButtonText("取消")
                                        .setCommonButtonText("确认")
                                        .setCommonListener(v2 -> {
                                            cancelGroupTop(conversation, parent, v2);
                                        })
                                        .showDialog(ctx);
                                break;
                        }
                        // The menu closes right after any choice; the confirm dialogs and requests
                        // continue on their own.
                        recentItemDialog.dismiss();
                    }

                    private void onDialogClick(View v2) {
                    }

                    private void cancelGroupTop(NewSpaseConversation.SubConversation conversation, NewSpaseConversation parent, View v2) {
                        setGroupTop(conversation.groupId, 0, new ThorCallback<String>() {
                            @Override
                            public void onSuccess(ThorStatus status, String s) {
                                onCancelTopResult(status, s);
                            }

                            private void onCancelTopResult(ThorStatus status, String s) {
                                // Resets the parent's refresh markers, then checkAndUpdate reloads
                                // its sub list after the change.
                                parent.setNeedRefresh(0L, 0L);
                                parent.checkAndUpdate(new NewSpaseConversation.NewSpaseRefreshCallback() {
                                    @Override
                                    public void onRefresh() {

                                    }
                                });
                            }

                            @Override
                            public void onFailure(ThorException thorException) {
                                // The app context is used because the callback may arrive after
                                // the row's context has gone.
                                ToastManager.appDefaultToast(AppUtil.getAppContext(), thorException.getMessage());
                            }
                        });

                    }
                });

                recentItemDialog.show();
                return false;
            });
        }
        return view;
    }

    /**
     * Used for the top-level row only; sub rows bypass it through the explicit super call.
     */
    @Override
    public void baseFindView(Context ctx, ContactViewHolder vh, View v) {
        super.baseFindView(ctx, vh, v);

        vh.extraContainer = (LinearLayout) v.findViewById(R.id.im_new_space_sub_contact_layout);
        vh.extraView1 = (View) v.findViewById(R.id.rly_im_message_container);
        vh.extraView2 = (View) v.findViewById(R.id.lib_im_recent_decoration);
    }

    /**
     * Clear time and refresh markers are set before opening talk_list, and the participant name is
     * passed as groupName.
     */
    @Override
    public void onItemClick(Context ctx, final IMConversation item) {
        if (item != null && item.mParticipant != null) {
            if (item instanceof NewSpaseConversation) {
                NewSpaseConversation c = (NewSpaseConversation) item;
                c.setClearTime(System.currentTimeMillis());
                c.setNeedRefresh(0L, 0L);
            }

            Bundle bundle = new Bundle();
            bundle.putString("groupName", item.mParticipant.mName);
            RouteUtils.route(ctx, RouteUtils.getRouteURL("talk_list"), bundle);
        }
    }

    /**
     * 设置群置顶状态
     */
    public void setGroupTop(String groupId, int i, ThorCallback<String> stringThorCallback) {
        // i is sent as topGroup; the calls here pass 1 to set the top status and 0 to clear it.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("topGroup", i);
        parameters.put("groupId", groupId);
        ThorManager.getInstance().getService(AresService.class).setGroupTop(parameters, stringThorCallback);
    }
}
