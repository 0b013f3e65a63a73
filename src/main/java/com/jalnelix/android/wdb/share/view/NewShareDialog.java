/*
 * Builds a bottom-anchored share sheet that sorts the given share items into two horizontal rows.
 * When a type 15 item is among them, it adds a third row of IM conversations for the logged-in
 * user. A static table built once maps each share type to its icon and label, and getShareItem
 * looks entries up in it. Every constructor funnels into initDialog, which lays out the window and
 * routes the items to rows. Taps on item rows come back through onClick, which reports the type to
 * the OnShareListener, while taps on conversations come back through onChatClick and go to the
 * ChatClickListener.
 */
package com.jalnelix.android.wdb.share.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.share.ChatClickListener;
import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.util.ShareUtil2;
import com.jalnelix.login.WdLogin;
import melrelor.feature.FeatureToggle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewShareDialog extends Dialog implements View.OnClickListener, ChatClickListener {

    /**
     * Count passed on by constructors that take no defaultCount argument.
     */
    private static final int DEFAULT_COUNT = 4;

    /**
     * Share type to item table, filled once in the static block. Because it is a LinkedHashMap,
     * getItems iterates in the order of the put calls. Several types share one icon and label: 5
     * and 19, 6 and 16, 12 and 102, 20 and 21.
     */
    private static final Map<Integer, ShareDialog.ShareItem> ITEMS;
    /**
     * Conversation row, hidden unless getVDFriend finds conversations to show.
     */
    private ChatItemScrollView friendLine;
    /**
     * First item row; it receives every type not routed to otherLine.
     */
    private ShareItemScrollView thirdLine;
    /**
     * Second item row, filled with the types listed in initDialog's long condition.
     */
    private ShareItemScrollView otherLine;
    /**
     * Receives conversation taps forwarded by onChatClick; when null, a chat tap only dismisses.
     */
    private ChatClickListener chatListener;

    private Context mContext;

    /**
     * Receives the share type from onClick; when null, an item tap only dismisses.
     */
    protected ShareDialog.OnShareListener mListener;

    /**
     * True only after onChatClick handed a conversation to chatListener. initDialog and every item
     * tap reset it to false, so a caller can read it after dismissal to tell a chat send from
     * other closes.
     */
    public boolean sendMsg = false;

    public void setListener(ShareDialog.OnShareListener listener) {
        this.mListener = listener;
    }

    public void setChatListener(ChatClickListener listener) {
        this.chatListener = listener;
    }

    static {
        // Reloads the icon resource id array only when it is missing or shorter than 10. The
        // entries below read indexes 2 through 30 of it.
        if (ShareUtil2.shareDialogNewResources == null || ShareUtil2.shareDialogNewResources.length < 10) {
            ShareUtil2.shareDialogNewResources = ShareUtil2.loadResourceIds("shareDialogNewR");
        }

        // Insertion order is kept, and it is the order getItems exposes.
        ITEMS = new LinkedHashMap<Integer, ShareDialog.ShareItem>();

        // 微博
        ITEMS.put(5, new ShareDialog.ShareItem(5, ShareUtil2.shareDialogNewResources[2], "\u5fae\u535a"));
        // Type 19 reuses both the icon and the label of type 5.
        ITEMS.put(19, new ShareDialog.ShareItem(19, ShareUtil2.shareDialogNewResources[2], "\u5fae\u535a"));
        // 微信
        ITEMS.put(1, new ShareDialog.ShareItem(1, ShareUtil2.shareDialogNewResources[3], "\u5fae\u4fe1"));
        // 朋友圈
        ITEMS.put(2, new ShareDialog.ShareItem(2, ShareUtil2.shareDialogNewResources[4], "\u670b\u53cb\u5708"));

        ITEMS.put(3, new ShareDialog.ShareItem(3, ShareUtil2.shareDialogNewResources[5], "QQ"));
        ITEMS.put(4, new ShareDialog.ShareItem(4, ShareUtil2.shareDialogNewResources[6], "QQ\u7a7a\u95f4"));

        //复制链接
        ITEMS.put(6, new ShareDialog.ShareItem(6, ShareUtil2.shareDialogNewResources[7], "\u590d\u5236\u94fe\u63a5"));
        // 保存图片
        ITEMS.put(7, new ShareDialog.ShareItem(7, ShareUtil2.shareDialogNewResources[8], "\u4fdd\u5b58\u56fe\u7247"));
        //分享海报
        ITEMS.put(12, new ShareDialog.ShareItem(12, ShareUtil2.shareDialogNewResources[9], "\u5206\u4eab\u6d77\u62a5"));

        //微信
        ITEMS.put(13, new ShareDialog.ShareItem(13, ShareUtil2.shareDialogNewResources[10], "\u5fae\u4fe1"));

        //微店好友
        ITEMS.put(15, new ShareDialog.ShareItem(15, ShareUtil2.shareDialogNewResources[11], "\u5fae\u5e97\u597d\u53cb"));
        //朋友圈
        ITEMS.put(17, new ShareDialog.ShareItem(17, ShareUtil2.shareDialogNewResources[12], "\u670b\u53cb\u5708"));

        // Types 101 and 103 share icon index 13 but have different labels, and 102 reuses the icon
        // and label of 12.
        ITEMS.put(101, new ShareDialog.ShareItem(101, ShareUtil2.shareDialogNewResources[13], "\u66f4\u591a"));
        ITEMS.put(102, new ShareDialog.ShareItem(102, ShareUtil2.shareDialogNewResources[9], "\u5206\u4eab\u6d77\u62a5"));

        //文本分享
        ITEMS.put(103, new ShareDialog.ShareItem(103, ShareUtil2.shareDialogNewResources[13], "\u6587\u672c\u5206\u4eab"));

        //复制链接
        ITEMS.put(16, new ShareDialog.ShareItem(16, ShareUtil2.shareDialogNewResources[7], "\u590d\u5236\u94fe\u63a5"));

        ITEMS.put(18, new ShareDialog.ShareItem(18, ShareUtil2.shareDialogNewResources[14], "\u5206\u4eab\u53e3\u4ee4"));

        ITEMS.put(20, new ShareDialog.ShareItem(20, ShareUtil2.shareDialogNewResources[15], "\u8f6c\u53d1"));

        ITEMS.put(21, new ShareDialog.ShareItem(21, ShareUtil2.shareDialogNewResources[15], "\u8f6c\u53d1"));

        // initDialog routes every type from 104 through 118 to the second row.
        ITEMS.put(104, new ShareDialog.ShareItem(104, ShareUtil2.shareDialogNewResources[16], "\u7fa4\u4e8c\u7ef4\u7801"));
        ITEMS.put(105, new ShareDialog.ShareItem(105, ShareUtil2.shareDialogNewResources[17], "\u63a8\u5e7f\u4f5c\u54c1"));
        ITEMS.put(106, new ShareDialog.ShareItem(106, ShareUtil2.shareDialogNewResources[18], "\u4e3e\u62a5"));
        ITEMS.put(107, new ShareDialog.ShareItem(107, ShareUtil2.shareDialogNewResources[19], "\u9996\u9875"));
        ITEMS.put(108, new ShareDialog.ShareItem(108, ShareUtil2.shareDialogNewResources[20], "\u5220\u9664"));
        ITEMS.put(109, new ShareDialog.ShareItem(109, ShareUtil2.shareDialogNewResources[21], "\u7f6e\u9876"));
        ITEMS.put(110, new ShareDialog.ShareItem(110, ShareUtil2.shareDialogNewResources[22], "\u53d6\u6d88\u7f6e\u9876"));
        ITEMS.put(111, new ShareDialog.ShareItem(111, ShareUtil2.shareDialogNewResources[23], "\u5708\u5b50\u5e7f\u573a"));
        ITEMS.put(112, new ShareDialog.ShareItem(112, ShareUtil2.shareDialogNewResources[24], "\u9000\u51fa\u5708\u5b50"));
        ITEMS.put(113, new ShareDialog.ShareItem(113, ShareUtil2.shareDialogNewResources[25], "\u5708\u5b50\u8bbe\u7f6e"));
        ITEMS.put(114, new ShareDialog.ShareItem(114, ShareUtil2.shareDialogNewResources[26], "\u62bd\u5956\u8bbe\u7f6e"));
        ITEMS.put(115, new ShareDialog.ShareItem(115, ShareUtil2.shareDialogNewResources[27], "\u5173\u8054\u7fa4\u804a"));
        ITEMS.put(116, new ShareDialog.ShareItem(116, ShareUtil2.shareDialogNewResources[28], "\u4fdd\u5b58\u5168\u90e8"));
        ITEMS.put(117, new ShareDialog.ShareItem(117, ShareUtil2.shareDialogNewResources[29], "\u5fae\u5ba2\u591a"));
        ITEMS.put(118, new ShareDialog.ShareItem(118, ShareUtil2.shareDialogNewResources[30], "\u5e2eTa\u63a8\u5e7f"));
    }

    /**
     * Uses a fixed default item list. getShareItem returns null for any type absent from ITEMS,
     * and initDialog skips null entries.
     */
    public NewShareDialog(Context ctx) {
        this(ctx, null,
                new ShareDialog.ShareItem[]{getShareItem(1), getShareItem(2), getShareItem(5), getShareItem(3), getShareItem(4), getShareItem(9)}
                , null, null);
    }

    public NewShareDialog(Context context, ShareDialog.ShareItem[] items) {
        this(context, null, items, null, null);
    }

    public NewShareDialog(Context context, ShareDialog.ShareItem[] items, ShareDialog.OnShareListener listener) {
        this(context, null, items, null, listener);
    }

    public NewShareDialog(Context context, ShareDialog.ShareItem[] items, ShareDialog.OnShareListener listener, int defaultCount) {
        this(context, null, items, null, listener, defaultCount);
    }

    public NewShareDialog(Context context, String title, ShareDialog.ShareItem[] items, ShareDialog.OnShareListener listener) {
        this(context, title, items, null, listener);
    }

    public NewShareDialog(Context context, String title, ShareDialog.ShareItem[] items, ShareDialog.ShareItem[] friendItems, ShareDialog.OnShareListener listener) {
        this(context, title, items, friendItems, listener, DEFAULT_COUNT);
    }

    /**
     * Same as the one-argument constructor but with its own default list and a listener. Entries
     * missing from ITEMS arrive as null and are skipped.
     */
    public NewShareDialog(Context context, ShareDialog.OnShareListener listener) {
        this(context, null,
                new ShareDialog.ShareItem[]{getShareItem(5), getShareItem(1), getShareItem(2), getShareItem(6), getShareItem(7), getShareItem(899)}
                , null, listener);
    }

    /**
     * All other constructors end here. The style is applied by Dialog before initDialog sets the
     * content view.
     */
    public NewShareDialog(Context context, String title, ShareDialog.ShareItem[] items, ShareDialog.ShareItem[] friendItems, ShareDialog.OnShareListener listener, int defaultCount) {
        super(context, R.style.wdb_share_dialog_bottom2top);
        initDialog(context, title, items, friendItems, listener, defaultCount);
    }

    /**
     * 初始化dialog
     */
    private void initDialog(Context context, String title, ShareDialog.ShareItem[] items, ShareDialog.ShareItem[] friendItems, ShareDialog.OnShareListener listener, int defaultCount) {
        // Back and outside taps close the dialog without posting the cancel message that the
        // cancel views post.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        sendMsg = false;
        mContext = context;
        mListener = listener;
        // The content must be set before the findViewById calls below, which would otherwise find
        // nothing.
        setContentView(R.layout.wdb_share_new_dialog);
        //修改shareDialog的位置到底部，宽度到全屏
        android.view.WindowManager.LayoutParams attr = getWindow()
                .getAttributes();
        // Anchors the window to the bottom edge at full screen width.
        attr.gravity = Gravity.BOTTOM;
        attr.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attr);
        //优先使用自定义的背景色
        if (ShareUtil2.getDialogColorRes() != 0) {
            getWindow().setBackgroundDrawableResource(ShareUtil2.getDialogColorRes());
        } else {
            getWindow().setBackgroundDrawableResource(R.color.wdb_share_white);
        }
        thirdLine = findViewById(R.id.third_app_line);
        otherLine = findViewById(R.id.other_line);
        friendLine = findViewById(R.id.app_friend);
        // Shared by the cancel area and the cancel button. It posts platform_share_cancel with
        // Integer.MAX_VALUE through WDMessager, then dismisses.
        View.OnClickListener clickL = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDMessager.getInstance().post("platform_share_cancel", Integer.valueOf(Integer.MAX_VALUE));
                NewShareDialog.this.dismiss();
            }
        };
        // Listeners are attached only when the container exists. Any exception while wiring them
        // is printed and ignored, so the dialog still builds.
        try {
            View container = findViewById(R.id.cancel_view);
            View cancel = findViewById(R.id.cancel_btn);
            if (container != null) {
                container.setOnClickListener(clickL);
                cancel.setOnClickListener(clickL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView title_tv = findViewById(R.id.title);
        // A null or empty title falls back to the built-in default text.
        if (TextUtils.isEmpty(title))
            title_tv.setText("分享至");
        else
            title_tv.setText(title);
        // needAppList turns on the conversation row. showTmax goes to getVDFriend, where it
        // decides whether the fixed conversation is put first and whether type 13 groups stay.
        boolean needAppList = false;
        boolean showTmax = false;
        // With null items, both item rows keep the visibility from the layout and the conversation
        // row stays hidden.
        if (items != null) {
            List<ShareDialog.ShareItem> firstDataLine = new ArrayList<ShareDialog.ShareItem>();
            List<ShareDialog.ShareItem> secondLine = new ArrayList<>();
            for (ShareDialog.ShareItem item : items) {
                if (item != null) {
                    // A type 15 item is never shown as a button. It only enables the conversation
                    // row, and an extension containing spaceGroup also sets showTmax.
                    if (item.shareType == 15) {

                        needAppList = true;
                        if (item.extension != null && item.extension.containsKey("spaceGroup")) {
                            showTmax = true;
                        }
                        continue;
                    }
                    // These types go to otherLine, and every other type, 101 and 103 included,
                    // goes to thirdLine. Order within each row follows the items array.
                    if (item.shareType == 18 || item.shareType == 102 || item.shareType == 6
                            || item.shareType == 12 || item.shareType == 104 || item.shareType == 105
                            || item.shareType == 106 || item.shareType == 107 || item.shareType == 108
                            || item.shareType == 109 || item.shareType == 110 || item.shareType == 113
                            || item.shareType == 111 || item.shareType == 112 || item.shareType == 114
                            || item.shareType == 115 || item.shareType == 116 || item.shareType == 117
                            || item.shareType == 118) {
                        secondLine.add(item);
                        continue;
                    }
                    firstDataLine.add(item);
                }
            }
            // Each row is hidden when nothing was routed to it.
            if (!firstDataLine.isEmpty()) {
                thirdLine.setVisibility(View.VISIBLE);
                thirdLine.setShareItems(firstDataLine, this);
            } else {
                thirdLine.setVisibility(View.GONE);
            }
            if (secondLine.isEmpty()) {
                otherLine.setVisibility(View.GONE);
            } else {
                otherLine.setVisibility(View.VISIBLE);
                otherLine.setShareItems(secondLine, this);
            }
        }

        // Hidden first so that only a successful getVDFriend makes it visible.
        friendLine.setVisibility(View.GONE);

        if (needAppList) {
            getVDFriend(showTmax);
        }
    }

    /**
     * 加载好友会话列表
     */
    private void getVDFriend(boolean tmax) {
        // A logged-out user gets no conversation row.
        if (!WdLogin.getInstance().isLogin()) {
            return;
        }
        List<IMConversation> conversationList = IMConversationManager.getAllConversation();
        // The total before filtering goes to the row along with the filtered list; a null list
        // counts as 0.
        int allConversationCount = conversationList == null ? 0 : conversationList.size();
        List<IMConversation> resultList = conversationFilter(conversationList, tmax);

        // The row stays hidden when filtering leaves nothing, even if the fixed conversation below
        // exists.
        if (resultList == null || resultList.isEmpty()) {
            return;
        }

        // With the toggle off, the conversation with this fixed id is fetched and placed first,
        // but only when showTmax is set. With the toggle on, conversationFilter has already done
        // the group selection.
        if (!FeatureToggle.instance.isEnabled()) {
            IMConversation tmaxConversation = null;

            if (IMConversationManager.hasConversation(7070000000000000000L)) {
                tmaxConversation = IMConversationManager.getConversation(7070000000000000000L, 0, false);
            }

            // 置顶该会话
            if (tmaxConversation != null && tmax) {
                resultList.add(0, tmaxConversation);
            }
        }

        friendLine.setVisibility(View.VISIBLE);
        friendLine.setShareItems(resultList, this, this, allConversationCount);
    }

    /**
     * Keeps single chats with mChatType 0 whose participant has contact type 0, plus group chats
     * with mChatType 1; any other chat type is dropped. Returns a new list, empty but never null
     * on null input, and sorts it through IMConversationManager.
     */
    private List<IMConversation> conversationFilter(List<IMConversation> shopFriendList, boolean showTmax) {
        List<IMConversation> resultList = new ArrayList<>();
        if (shopFriendList == null) {
            return resultList;
        }
        for (IMConversation model : shopFriendList) {
            if (model.mChatType == 0 && model.getParticipant().getContactType() == 0) {
                resultList.add(model);
            } else if (model.mChatType == 1) {

                // The group checks apply only with the toggle on and an IMChatGroupInfo
                // participant; otherwise every group chat is kept.
                if(FeatureToggle.instance.isEnabled() && model.mParticipant instanceof IMChatGroupInfo) {

                    IMChatGroupInfo info = (IMChatGroupInfo) model.mParticipant;

                    // 过滤紫V群；未要求时也过滤类型为13的群
                    if (!(info.isPurpleChatGroup() || (showTmax == false && info.groupType == 13))) {
                        resultList.add(model);
                    }
                } else {
                    resultList.add(model);
                }
            }
        }
        IMConversationManager.sort(resultList);
        return resultList;
    }


    /**
     * 获取分享Item信息
     *
     * @param shareType 分享的渠道类型
     * @return 分享Item信息
     */
    public static ShareDialog.ShareItem getShareItem(int shareType) {
        // Returns the shared instance held in the table, or null for a type not in ITEMS.
        return ITEMS.get(shareType);
    }

    /**
     * 获取所有的分享信息
     */
    public static Map<Integer, ShareDialog.ShareItem> getItems() {
        // Returns the live static map itself, so a caller's changes affect every later lookup and
        // dialog.
        return ITEMS;
    }

    @Override
    public void onClick(View v) {
        // Item views carry their share type as an Integer tag; a missing tag throws
        // NullPointerException on unboxing.
        final int shareType = (Integer) v.getTag();
        sendMsg = false;
        // Types 7, 6 and 9 go ahead without a network. For any other type, being offline shows a
        // toast and leaves the dialog open without notifying the listener.
        if (shareType != 7
                && shareType != 6
                && shareType != 9) {
            if (!ShareUtil2.isNetworkAvailable(mContext)) {
                ShareUtil2.showToast(mContext, ShareUtil2.networkErrorTip, Toast.LENGTH_SHORT);
                return;
            }
        }
        if (mListener != null) {
            mListener.onShare(shareType);
        }
        // Dismisses whether or not a listener is set.
        dismiss();
    }

    @Override
    public void onChatClick(IMConversation conversation) {
        // A conversation without a participant is ignored and leaves the dialog open.
        if (conversation == null || conversation.mParticipant == null) {
            return;
        }
        // sendMsg becomes true only when a listener actually received the conversation, and the
        // dialog dismisses either way.
        if (chatListener != null) {
            chatListener.onChatClick(conversation);
            sendMsg = true;
        }
        dismiss();
    }
}
