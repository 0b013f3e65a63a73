/*
 * Binds one chat message row that has an avatar, sender name, role badge, time header, recall
 * notice and an optional quoted-message preview. bindData first looks up the message's
 * Conversation through ConversationManager.INSTANCE. A recalled message shows only the recall
 * notice and time header and returns early. Any other message goes on to sender info, avatar click
 * handlers, role badge, quote preview and the only-self-visible tag. Tapping a quote preview calls
 * reviewContent, which asks TalkService.msgDetail about the quoted message and, unless the reply
 * shows it recalled, has getMsgDetail open a text dialog, a big-emoji dialog or an image page.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.Globals;
import com.fenvolin.lib.utils.FileUtils;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.conversation.Conversation;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.conversation.GroupMemberInfo;
import com.jalnelix.android.wdb.talk.conversation.message.AbsMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.BigEmojiMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.ImageMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.model.ImageSize;
import com.jalnelix.android.wdb.talk.model.UserIdentify;
import com.jalnelix.android.wdb.talk.thor.TalkService;
import com.jalnelix.android.wdb.talk.thor.bean.MessageDetailBean;
import com.jalnelix.android.wdb.talk.ui.event.MsgEvent;
import com.jalnelix.android.wdb.talk.ui.view.dialog.MessageBigEmojiReviewDialog;
import com.jalnelix.android.wdb.talk.ui.view.dialog.MessageTextReviewDialog;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.jalnelix.android.wdb.talk.util.UserSession;
import com.jalnelix.android.wdb.talk.util.RelativeTimeFormatter;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 代表有动态头像的区域（包括peer的头像 + 自己的头像）
 */
public class CommonMessageHolder extends BaseMessageHolder<Message> {
    /**
     * 仅自己可见标签的 View id，用于查找/移除
     */
    private static final int ONLY_SELF_TAG_ID = R.id.wdb_talk_msg_only_self_visible_tag;

    protected int position;

    WdImageView wdb_talk_user_icon;//头像
    TextView tv_timestamp; //距离上条消息间隔大于一定时间显示
    TextView wdb_talk_user_name; //发送者姓名

    RelativeLayout rl_chat_item_top_container; //显示时间的容器
    View wdb_talk_chat_container; //聊天区域

    View recall_container; //撤回消息容器
    TextView tv_recall_msg; //显示撤回信息
    TextView tv_recall_action;//撤回消息后的可操作文字提示（如：重新编辑消息）

    /**
     * Text badge for a group owner or admin; it is hidden in purple talks, where
     * wdb_talk_user_role_icon can appear instead.
     */
    TextView wdb_talk_user_role;
    /**
     * Loaded only in purple talks, for a group owner, when the conversation supplies an owner
     * identity image.
     */
    WdImageView wdb_talk_user_role_icon;
    View wdb_talk_user_bot_icon; //机器人标识

    LinearLayout refChatContainer; //引用消息容器
    TextView refChatText; //引用消息，文字
    WdImageView refChatImg; //引用消息，只有图片这个控件才会显示

    /**
     * Avatar event handler picked per message type in bindData. The avatar listeners read this
     * field when they fire, so they use whatever the latest non-recalled bind stored.
     */
    MsgEvent msgEvent;

    /**
     * Looks up every child view once. bindData null-checks only wdb_talk_user_bot_icon, so the
     * other views must exist in every layout that uses this holder.
     */
    public CommonMessageHolder(View itemView) {
        super(itemView);

        wdb_talk_user_role = itemView.findViewById(R.id.wdb_talk_user_role);
        wdb_talk_user_role_icon = itemView.findViewById(R.id.wdb_talk_user_role_icon);
        wdb_talk_user_bot_icon = itemView.findViewById(R.id.wdb_talk_user_bot_icon);

        //时间
        rl_chat_item_top_container = itemView.findViewById(R.id.rl_chat_item_top_container);
        wdb_talk_user_icon = itemView.findViewById(R.id.wdb_talk_user_icon);
        // Avatar rounding does not depend on the message, so it is set once here rather than on
        // every bind.
        wdb_talk_user_icon.setRoundAsCircle(Color.parseColor("#06000000"), 1);
        tv_timestamp = itemView.findViewById(R.id.tv_timestamp);

        //头像，联系人姓名
        wdb_talk_user_name = itemView.findViewById(R.id.wdb_talk_user_name);

        recall_container = itemView.findViewById(R.id.recall_container);
        tv_recall_msg = itemView.findViewById(R.id.tv_recall_msg);
        tv_recall_action = itemView.findViewById(R.id.tv_recall_action);

        refChatContainer = itemView.findViewById(R.id.refChatContainer);
        refChatText = itemView.findViewById(R.id.refChatText);
        refChatImg = itemView.findViewById(R.id.refChatImg);

        wdb_talk_chat_container = itemView.findViewById(R.id.wdb_talk_chat_container);
    }

    /**
     * 子类重载：提供长按相关数据
     *
     * @param message 长按时提供的消息
     * @return extra：用于此次长按action的相关数据
     */
    public Bundle buildLongClickEventData(Message message) {
        // The key "key_message" carries the whole Message as a Serializable; the avatar listeners
        // hand this bundle to msgEvent.
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_message", message);
        return bundle;
    }

    /**
     * 子类重载：提供单击相关数据
     *
     * @param message click时提供的消息
     * @return extra：用于此次单击action的相关数据
     */
    public Bundle buildClickEventData(Message message) {
        // Same bundle shape as buildLongClickEventData; subclasses can override the two
        // independently.
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_message", message);
        return bundle;
    }

    /**
     * The order matters here: the recall check comes first and returns early, so sender, avatar
     * listeners, role, quote and the only-self tag are never bound for recalled messages. position
     * goes to mIMessageListener.isShowTime to decide the time header.
     */
    @Override
    public void bindData(int position, View convertView, ViewGroup mRecyclerView, Message message) {
        super.bindData(position, convertView, mRecyclerView, message);

        //会话
        Conversation conversation = ConversationManager.INSTANCE.getConversation(message.getGroupId());
        // Non-null only when a Conversation exists for the message's group; every styling helper
        // below is skipped when it is null.
        Conversation conversationTalkUserName = null;
        if (conversation != null) {
            conversationTalkUserName = ConversationManager.INSTANCE.getConversation(message.getGroupId());
        }

        //只要撤回状态为true，就按照撤回消息处理
        boolean recallStatus = message.getMessageContent().isReCall() == 1;
        if (recallStatus) {
            recall_container.setVisibility(View.VISIBLE);
            wdb_talk_chat_container.setVisibility(View.GONE);
            // myId is dereferenced with equals, so UserSession must hold a user id here. If the
            // recaller is the current user, the fixed string resource is shown; otherwise the
            // recaller's name is formatted into the notice.
            String myId = UserSession.instance.getUserId();
            String recallerId = message.getMessageContent().getRecallerId();

            if (myId.equals(recallerId)) {
                tv_recall_msg.setText(R.string.wdb_talk_recall_send);
            } else {
                tv_recall_msg.setText(String.format("%s 撤回了一条消息", message.getMessageContent().getReCallerName()));
            }

            LogUtil.getLogger().d("canReedit---" + message.getMessageData() + "---" + message.getMessageContent().canReedit());

            // canReedit is an int flag, and only 1 offers the re-edit action. Its click puts the
            // original message body back into the input through mIMessageListener.setInputText.
            if (message.getMessageContent().canReedit() == 1) {
                tv_recall_action.setVisibility(View.VISIBLE);
                tv_recall_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIMessageListener.setInputText(message.getMessageContent().getMessageBody());
                    }
                });
            } else {
                tv_recall_action.setVisibility(View.GONE);
            }

            // isShowTime decides from position and timestamp. The text is relative to the clock at
            // bind time and is computed only when the row binds.
            if (mIMessageListener.isShowTime(position, message.getTimestamp())) {
                if (conversationTalkUserName != null) {
                    setTimeTextBg(conversationTalkUserName, tv_timestamp);
                }
                tv_timestamp.setText(RelativeTimeFormatter.formatRelativeTime(System.currentTimeMillis(), message.getTimestamp()));
                rl_chat_item_top_container.setVisibility(View.VISIBLE);
            } else {
                rl_chat_item_top_container.setVisibility(View.GONE);
            }

            if (conversationTalkUserName != null) {
                setReCallContainerTextBg(conversationTalkUserName, recall_container, tv_recall_msg);
            }
            // Returning here stops the recalled row from binding sender, quote and only-self tag
            // state.
            return;
        } else {
            // Name styling is applied before the name text is set further down.
            if (conversationTalkUserName != null) {
                setTalkUserNameStyle(message, conversationTalkUserName, wdb_talk_user_name);
            }
        }

        // Reset the recall layout, since this holder may last have shown a recalled message.
        recall_container.setVisibility(View.GONE);
        wdb_talk_chat_container.setVisibility(View.VISIBLE);

        // Avatar handlers come from MessageHolderHelper, keyed by the message type value.
        msgEvent = MessageHolderHelper.getInstance().getMsgEvent(message.getMessageType().getValue());

        //发送者信息
        GroupMemberInfo talkUser = null;
        // The sender comes first from the conversation's member list and then from the info
        // embedded in the message. If neither exists, binding stops before avatar, role, quote and
        // tag are set.
        if (conversationTalkUserName != null) {
            talkUser = conversationTalkUserName.getGroupMemberInfo(message.getSenderId());
        }

        if (talkUser == null) {
            talkUser = message.getSenderInfo();
        }

        if (talkUser == null) {
            return;
        }

        wdb_talk_user_name.setText(talkUser.getName());
        String headUrl = talkUser.getHeadUrl();

        // For messages this user sent with no avatar URL, use the logged-in user's avatar. If the
        // user is not logged in or there is no user info, a fixed default image is used.
        if (message.isSendDirect() && TextUtils.isEmpty(talkUser.getHeadUrl())) {
            String loginHead = "";
            //首先尝试取登录用户的头像地址.
            if (WdLogin.getInstance().isLogin() && WdLogin.getInstance().getUserInfo() != null) {
                loginHead = WdLogin.getInstance().getUserInfo().info.headImgUrl;
                headUrl = loginHead;
            } else {
                //未登录则使用默认头像
                loginHead = "https://cdn.example/img-default-head_180_180.png";
                headUrl = loginHead;
            }
        }

        wdb_talk_user_icon.load(headUrl);

        if (mIMessageListener.isShowTime(position, message.getTimestamp())) {
            if (conversationTalkUserName != null) {
                setTimeTextBg(conversationTalkUserName, tv_timestamp);
            }
            tv_timestamp.setText(RelativeTimeFormatter.formatRelativeTime(System.currentTimeMillis(), message.getTimestamp()));
            rl_chat_item_top_container.setVisibility(View.VISIBLE);
        } else {
            rl_chat_item_top_container.setVisibility(View.GONE);
        }
        // Both avatar listeners pass the bundle built by buildLongClickEventData. The long-click
        // return value tells the view whether msgEvent consumed the event.
        wdb_talk_user_icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogUtil.getLogger().d("CommonMessageHolder head onLongClick");
                return msgEvent.onHeadLongClick(v.getContext(), v,
                        buildLongClickEventData(message));
            }
        });
        wdb_talk_user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.getLogger().d("CommonMessageHolder head onClick");
                msgEvent.onHeadClick(v.getContext(), v,
                        buildLongClickEventData(message));
            }
        });

        // The robot badge follows the sender's identify code; the null check covers layouts
        // without the badge view.
        boolean isRobot = talkUser.getIdentify() == UserIdentify.ROBOT.code();
        if (wdb_talk_user_bot_icon != null) {
            wdb_talk_user_bot_icon.setVisibility(isRobot ? View.VISIBLE : View.GONE);
        }

        // In a purple talk the text role badge is hidden, and only a group owner gets an image
        // badge, and only if the conversation supplies its URL. In other conversations, owners and
        // admins get colored text badges and everyone else gets none.
        boolean isTalk = conversationTalkUserName != null && conversationTalkUserName.isPurpleTalk();

        if (isTalk) {
            wdb_talk_user_role.setVisibility(View.GONE);
            if (talkUser.getIdentify() == UserIdentify.GROUP_OWNER.code() && !TextUtils.isEmpty(conversationTalkUserName.getOwnerIdentityImg())) {
                wdb_talk_user_role_icon.load(conversationTalkUserName.getOwnerIdentityImg());
                wdb_talk_user_role_icon.setVisibility(View.VISIBLE);
            } else {
                wdb_talk_user_role_icon.setVisibility(View.GONE);
            }
        } else {
            wdb_talk_user_role_icon.setVisibility(View.GONE);
            if (talkUser.getIdentify() == UserIdentify.GROUP_OWNER.code()) {
                wdb_talk_user_role.setVisibility(View.VISIBLE);
                wdb_talk_user_role.setBackgroundResource(R.drawable.wdb_talk_bg_role_group_owner);
                wdb_talk_user_role.setTextColor(itemView.getContext().getResources().getColor(R.color.wdb_talk_red));
                wdb_talk_user_role.setText("群主");
            } else if (talkUser.getIdentify() == UserIdentify.ADMIN.code()) {
                wdb_talk_user_role.setVisibility(View.VISIBLE);
                wdb_talk_user_role.setBackgroundResource(R.drawable.wdb_talk_bg_role_admin);
                wdb_talk_user_role.setTextColor(itemView.getContext().getResources().getColor(R.color.wdb_talk_blue));
                wdb_talk_user_role.setText("管理员");
            } else {
                wdb_talk_user_role.setVisibility(View.GONE);
            }
        }

        // The preview is shown only when the quoted message and its sender info both exist. TEXT,
        // IMAGE and BIG_EMOJI quotes fill it; other types set no text or image here.
        if (message.getQuoteMessage() == null || message.getQuoteMessage().getSenderInfo() == null) {
            refChatContainer.setVisibility(View.GONE);
        } else {
            refChatContainer.setVisibility(View.VISIBLE);
            final Message quoteMessage = message.getQuoteMessage();
            refChatText.setEllipsize(TextUtils.TruncateAt.END);
            if (quoteMessage.getMessageType() == MessageType.TEXT) {
                StringBuffer stringBuffer = new StringBuffer();
                String refName = getRefName(conversationTalkUserName, quoteMessage);
                if (!TextUtils.isEmpty(refName)) {
                    // Names over 8 characters are cut. A 10-character name becomes its first 8
                    // characters plus "...: ", while a 5-character name just gets ": ". An empty
                    // refName, which getRefName returns when the name is hidden, adds no prefix.
                    if (refName.length() > 8) {
                        stringBuffer.append(refName.substring(0, 8)).append("...: ");
                    } else {
                        stringBuffer.append(refName).append(": ");
                    }
                }

                // Text quotes append the message data after the prefix, and END ellipsizing trims
                // the tail when it overflows.
                stringBuffer.append(quoteMessage.getMessageData());
                refChatText.setText(stringBuffer.toString());
                refChatImg.setVisibility(View.GONE);
            } else if (quoteMessage.getMessageType() == MessageType.IMAGE) {
                StringBuffer stringBuffer = new StringBuffer();
                String refName = getRefName(conversationTalkUserName, quoteMessage);
                if (!TextUtils.isEmpty(refName)) {
                    if (refName.length() > 8) {
                        stringBuffer.append(refName.substring(0, 8)).append("...: ");
                    } else {
                        stringBuffer.append(refName).append(": ");
                    }
                }
                refChatText.setText(stringBuffer.toString());
                refChatImg.setVisibility(View.VISIBLE);
                String url = ((ImageMessageContent)message.getQuoteMessage().getMessageContent()).getImageUrl();
                ImageSize quoteImageSize = TalkUtils.getQuoteImageSize(url);
                refChatImg.setAspectRatio(quoteImageSize.ratio);
                ViewGroup.LayoutParams layoutParams = refChatImg.getLayoutParams();
                layoutParams.width = quoteImageSize.width;
                layoutParams.height = quoteImageSize.height;
                if (!url.startsWith("http")) {
                    url = "file://" + url;
                }
                refChatImg.load(url);
            } else if (quoteMessage.getMessageType() == MessageType.BIG_EMOJI) {
                StringBuffer stringBuffer = new StringBuffer();
                String refName = getRefName(conversationTalkUserName, quoteMessage);
                if (!TextUtils.isEmpty(refName)) {
                    if (refName.length() > 8) {
                        stringBuffer.append(refName.substring(0, 8)).append("...: ");
                    } else {
                        stringBuffer.append(refName).append(": ");
                    }
                }
                refChatText.setText(stringBuffer.toString());
                refChatImg.setVisibility(View.VISIBLE);
                BigEmojiMessageContent bigEmojiMessageContent = (BigEmojiMessageContent)quoteMessage.getMessageContent();
                String url = bigEmojiMessageContent.getFaceItemUrl();
                String localPath = bigEmojiMessageContent.getFilePath();
                // Prefer the local emoji file when it exists on disk; otherwise use the remote
                // face item URL.
                if (FileUtils.isFileExist(localPath)) {
                    url = "file://" + localPath;
                }
                refChatImg.load(url);
            }
            if (conversationTalkUserName != null) {
                setRefChatContainerBg(conversationTalkUserName, refChatContainer, refChatText);
            }
            // The listener captures this bind's quoteMessage, so a recycled row opens the quote it
            // currently shows.
            refChatContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reviewContent(quoteMessage);
                }
            });
        }
        showOnlySelfVisibleTag(message);
    }

    /**
     * 根据消息的 msgScope 决定是否在气泡下方显示"仅自己可见"标签。
     * 仅自己可见（msgScope == 1）显示浅灰色小标签，其他消息不显示。
     */
    private void showOnlySelfVisibleTag(Message message) {
        // The tag is placed with RelativeLayout rules, so only a RelativeLayout chat container
        // gets one; any other container type is left as is.
        if (!(wdb_talk_chat_container instanceof android.widget.RelativeLayout)) {
            return;
        }

        android.widget.RelativeLayout relativeLayout = (android.widget.RelativeLayout) wdb_talk_chat_container;
        // Finding the tag by its fixed id lets repeated binds on a recycled holder reuse one tag
        // instead of stacking duplicates, and lets a later message of another scope remove it.
        View existingTag = relativeLayout.findViewById(ONLY_SELF_TAG_ID);

        int msgScope = message.getMsgScope();
        if (msgScope == 1) {
            // 仅自己可见：若尚未添加标签，则动态创建
            if (existingTag == null) {
                // Sizes are dp values scaled by screen density. At density 3.0, paddingV is 18 px,
                // paddingH is 36 px and the corner radius is 27 px; each int cast truncates.
                float density = relativeLayout.getResources().getDisplayMetrics().density;

                int paddingV = (int) (6 * density);
                int paddingH = (int) (12 * density);

                TextView tag = new TextView(relativeLayout.getContext());
                tag.setId(ONLY_SELF_TAG_ID);
                tag.setText("消息仅你可见");
                tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tag.setTextColor(0xFF999999);
                tag.setPadding(paddingH, paddingV, paddingH, paddingV);

                // 白色圆角背景
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(0xFFFFFFFF);
                bg.setCornerRadius(9 * density);

                tag.setBackground(bg);

                // 内容区下方，左侧与气泡对齐
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // These rules resolve only against a sibling with id
                // wdb_talk_chat_item_view_container inside this RelativeLayout.
                lp.addRule(RelativeLayout.BELOW, R.id.wdb_talk_chat_item_view_container);
                lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.wdb_talk_chat_item_view_container);
                lp.topMargin = paddingV;

                // 非卡片类消息，标签需要额外左缩进
                boolean isCardMsg = message.getMessageType() == MessageType.MILESTONE
                        || message.getMessageType() == MessageType.TASK_LIST
                        || message.getMessageType() == MessageType.PROGRESS_SUMMARY
                        || message.getMessageType() == MessageType.FOLLOW_RECOMMEND
                        || message.getMessageType() == MessageType.GENERAL_CARD;
                // Non-card types get a left margin equal to paddingV, which is 18 px at density
                // 3.0; the five card types listed above stay flush with the bubble.
                if (!isCardMsg) {
                    lp.leftMargin = paddingV;
                }

                relativeLayout.addView(tag, lp);
            }
        } else {
            // 其他消息：移除已有的仅自己可见标签
            if (existingTag != null) {
                relativeLayout.removeView(existingTag);
            }
        }
    }

    /**
     * Asks the server for the quoted message's detail by groupId and server msgId before showing
     * anything. Toasts use the application context. Any request failure shows the same "recalled"
     * toast as a confirmed recall.
     */
    public void reviewContent(final Message quoteMessage) {
        Map params = new HashMap<>(2);
        params.put("groupId", quoteMessage.getGroupId());
        params.put("msgId", quoteMessage.getServerMsgId());

        ThorManager.getInstance().getService(TalkService.class)
                .msgDetail(params, new ThorCallback<MessageDetailBean>() {
                    @Override
                    public void onSuccess(ThorStatus status, MessageDetailBean msgDetailMsgData) {
                        if (isReCall(msgDetailMsgData)) {
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), "消息已撤回，无法查看");
                        } else {
                            // The review uses the locally held quoteMessage, not the fetched
                            // detail; the reply only decides whether it opens.
                            getMsgDetail(quoteMessage);
                        }
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "消息已撤回，无法查看");
                    }
                });
    }

    /**
     * Converts the response bean to JSON and parses it as a Message so the recall flag can be read
     * through AbsMessageContent. A null response or missing content counts as not recalled, so the
     * review goes ahead.
     */
    private boolean isReCall(MessageDetailBean msgDetailMsgData) {
        if (msgDetailMsgData == null) {
            return false;
        }
        String jsonString = FastJsonUtil.toJson(msgDetailMsgData);
        Message message = Message.Companion.jsonToObject(jsonString);
        AbsMessageContent messageContent = message.getMessageContent();
        return messageContent != null && messageContent.isReCall() == 1;
    }

    /**
     * Dispatches on the quote type the same way the preview does; any other type opens nothing.
     */
    private void getMsgDetail(Message quoteMessage) {
        if (quoteMessage.getMessageType() == MessageType.TEXT) {
            reviewText(quoteMessage.getMessageData());
        } else if (quoteMessage.getMessageType() == MessageType.IMAGE) {
            String url = ((ImageMessageContent)quoteMessage.getMessageContent()).getImageUrl();
            reviewImage(url);
        } else if (quoteMessage.getMessageType() == MessageType.BIG_EMOJI) {
            BigEmojiMessageContent bigEmojiMessageContent = (BigEmojiMessageContent)quoteMessage.getMessageContent();
            String url = bigEmojiMessageContent.getFaceItemUrl();
            String localPath = bigEmojiMessageContent.getFilePath();
            if (FileUtils.isFileExist(localPath)) {
                url = "file://" + localPath;
            }
            reviewBigEmoji(url);
        }
    }

    /**
     * Casts the row's context to FragmentActivity to reach its fragment manager, so the row must
     * be inflated with such an activity's context.
     */
    public void reviewText(String text) {
        MessageTextReviewDialog d = new MessageTextReviewDialog();
        d.setText(text);
        d.show(((FragmentActivity)itemView.getContext()).getSupportFragmentManager(), "MessageTextReviewDialog");
    }

    /**
     * An empty URL opens no dialog.
     */
    public void reviewBigEmoji(String url) {
        if (!TextUtils.isEmpty(url)) {
            MessageBigEmojiReviewDialog d = new MessageBigEmojiReviewDialog();
            d.setImageUrl(url);
            d.show(((FragmentActivity)itemView.getContext()).getSupportFragmentManager(), "MessageBigEmojiReviewDialog");
        }
    }

    public void reviewImage(String url) {
        if (!url.startsWith("http")) {
            url = "file://" + url;
        }
        ArrayList<String> listUrl = new ArrayList<>();
        listUrl.add(url);
        Bundle extra = new Bundle();
        extra.putStringArrayList("listUrl", listUrl);
        extra.putInt("position", 0);
        Nav.from(Globals.getApplication())
                .withExtras(extra)
                .toUri("weidianbuyer://wdb/comment_image?vd_flt_downgrade_flag=1");
    }

    /**
     * In a purple talk with a changed chat background, the notice gets white text on the time
     * background. Otherwise it gets light gray text on a transparent padded background. Drawables
     * load through tv_timestamp's resources.
     */
    private void setReCallContainerTextBg(Conversation conversation, View recallContainer, TextView textView) {
        if (conversation.isPurpleTalk() && conversation.getBChangeChatBg()) {
            textView.setTextColor(Color.WHITE);
            recallContainer.setBackground(ResourcesCompat.getDrawable(tv_timestamp.getContext().getResources(), R.drawable.wdb_talk_cart_time_bg, null));
        } else {
            textView.setTextColor(0xFFC0C0C0);
            recallContainer.setBackground(ResourcesCompat.getDrawable(tv_timestamp.getContext().getResources(), R.drawable.wdb_talk_cart_trans_padding_bg, null));
        }
    }

    /**
     * Same palette switch as the recall notice; the plain case sets a transparent background
     * explicitly, replacing any drawable a previous bind applied.
     */
    private void setTimeTextBg(Conversation conversation, TextView textView) {
        if (conversation.isPurpleTalk() && conversation.getBChangeChatBg()) {
            textView.setTextColor(Color.WHITE);
            textView.setBackground(ResourcesCompat.getDrawable(textView.getContext().getResources(), R.drawable.wdb_talk_cart_time_bg, null));
        } else {
            textView.setTextColor(0xFFC0C0C0);
            textView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Font style 1 for own messages and 0 for others is applied only in a purple talk with a
     * changed background; other conversations set only the gray color.
     */
    private void setTalkUserNameStyle(Message m, Conversation conversation, TextView wdb_talk_user_name) {
        if (conversation.isPurpleTalk() && conversation.getBChangeChatBg()) {
            if (m.isSendDirect()) {
                FontUtils.changeViewFont(wdb_talk_user_name, 1);
            } else {
                FontUtils.changeViewFont(wdb_talk_user_name, 0);
            }
            wdb_talk_user_name.setTextColor(Color.WHITE);
        } else {
            wdb_talk_user_name.setTextColor(0xFF999999);
        }
    }

    /**
     * Dark text on the purple quote background in the changed-background purple talk; otherwise
     * gray text on the default quote background.
     */
    private void setRefChatContainerBg(Conversation conversation, View refChatContainer, TextView refChatText) {
        if (conversation.isPurpleTalk() && conversation.getBChangeChatBg()) {
            refChatText.setTextColor(0xFF333333);
            refChatContainer.setBackground(ResourcesCompat.getDrawable(refChatContainer.getContext().getResources(), R.drawable.wdb_talk_purple_chat_msg_ref_bg, null));
        } else {
            refChatText.setTextColor(0xFF999999);
            refChatContainer.setBackground(ResourcesCompat.getDrawable(refChatContainer.getContext().getResources(), R.drawable.wdb_talk_chat_msg_ref_bg, null));
        }
    }

    /**
     * In a purple talk, the quoted sender's name is shown only when that sender is the group
     * master, when the current user is group master, or when the quote is the current user's own
     * message; otherwise the name is empty. A null conversation is treated as not a purple
     * talk.
     */
    private String getRefName(Conversation conversation, Message quoteMessage) {
        String refName = "";
        if (quoteMessage.getSenderInfo() != null && !TextUtils.isEmpty(quoteMessage.getSenderInfo().getName())) {
            if (conversation != null && conversation.isPurpleTalk()) {
                GroupMemberInfo self = conversation.getMSelfInfo();
                // getGroupMaster is compared with equals against the quoted sender's mId. When the
                // current user is the group master, any named sender is shown.
                if (conversation.getGroupMaster() != null && conversation.getGroupMaster().equals(quoteMessage.getSenderInfo().getMId())) {
                    refName = quoteMessage.getSenderInfo().getName();
                } else if (self != null && self.isGroupMaster()) {
                    refName = quoteMessage.getSenderInfo().getName();
                } else if (self != null && self.getMId().equals(quoteMessage.getSenderInfo().getMId())) {
                    refName = quoteMessage.getSenderInfo().getName();
                }
            } else {
                // Outside purple talks, or with no conversation, any non-empty sender name is
                // used.
                refName = quoteMessage.getSenderInfo().getName();
            }
        }
        return refName;
    }

}
