/*
 * Inserts notice banners at the top of an activity's content. A single lazily created instance
 * offers one setup method per kind of notice. Each method builds a fresh banner view, removes a
 * banner of a matching type if it is the first child of the target container, inserts the new one
 * at index 0, and hands it the uid and the server notice. The target container is either the
 * activity's view with id im_base_content or the parent passed in by the caller. The instance also
 * keeps a list of uids filled by addNoticeClose, which lives until reset is called.
 */
package com.fenvolin.lib.im.ui.topnotify;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.http.bean.OpenConversationBean;
import com.fenvolin.lib.im.ui.IMChatHistoryActivity;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.AppUtils2;

import java.util.ArrayList;
import java.util.List;

public class ChatTopNotifyManager {
    /**
     * Uids recorded by addNoticeClose, without duplicates. The list is shared by every caller
     * because there is only one manager instance.
     */
    private List<Long> mCloseList = new ArrayList<>();

    private ChatTopNotifyManager() {}

    private static class InnerHolder {
        /**
         * The holder class is initialised on the first getInstance call. JVM class initialisation
         * makes the instance get created once, even across threads.
         */
        static ChatTopNotifyManager INSTANCE = new ChatTopNotifyManager();
    }

    public static ChatTopNotifyManager getInstance() {
        return InnerHolder.INSTANCE;
    }

    /**
     * 设置通告
     */
    public void setupChatTopFraudNotify(Activity activity, long uid, OpenConversationBean.ChatTopNotice notice, ViewGroup parent) {
        if (notice == null || activity == null || activity.isFinishing()) {
            return;
        }
        RelativeLayout.LayoutParams params;
        // A "red" style notice goes into the caller's parent as a seller banner. Any other style,
        // including a null style, goes into im_base_content as a plain banner.
        if ("red".equals(notice.style)) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (parent != null) {
                ChatTopNotifyLayout tipsLayout = new SellerChatTopNotifyLayout(activity);
                if (parent.getChildAt(0) instanceof SellerChatTopNotifyLayout) {
                    parent.removeViewAt(0);
                }
                // Added without explicit layout params, so the parent's default params apply.
                // Nothing is added when parent is null.
                parent.addView(tipsLayout, 0);
                tipsLayout.setVisibility(View.VISIBLE);
                tipsLayout.notifyDataFromServer(uid, notice);
            }
        } else {
            ViewGroup baseContent = activity.findViewById(R.id.im_base_content);
            if (baseContent == null) {
                return;
            }
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ChatTopNotifyLayout tipsLayout = new ChatTopNotifyLayout(activity);
            // SellerChatTopNotifyLayout and ChatTopContactJumpLayout are both assignable to
            // ChatTopNotifyLayout, so this check also replaces either of them when it is the first
            // child. Only index 0 is inspected.
            if (baseContent.getChildAt(0) instanceof ChatTopNotifyLayout) {
                baseContent.removeViewAt(0);
            }
            baseContent.addView(tipsLayout, 0, params);
            tipsLayout.setVisibility(View.VISIBLE);
            tipsLayout.notifyDataFromServer(uid, notice);
        }
    }

    public void addNoticeClose(long uid) {
        // Linear search over boxed uids, so adding the same uid twice leaves a single entry.
        if (!mCloseList.contains(uid)) {
            mCloseList.add(uid);
        }
    }

    /**
     * 设置微聊通告
     */
    public void setupWeChatTopNotify(Activity activity, long uid, OpenConversationBean.WeChatNotice notice) {
        if (notice == null || activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup baseContent = activity.findViewById(R.id.im_base_content);
        // The banner is added only when both fields equal 1. Otherwise nothing changes, and a
        // banner already at index 0 stays.
        if (notice.sendMsgSwitch == 1 && notice.sendMsgTimeLimit == 1) {
            WeChatNotifyLayout tipsLayout = new WeChatNotifyLayout(activity);
            if (baseContent.getChildAt(0) instanceof WeChatNotifyLayout) {
                baseContent.removeViewAt(0);
            }
            baseContent.addView(tipsLayout, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            tipsLayout.notifyDataFromServer(uid, notice);
        }
    }

    /**
     * 聊天室常规提示
     */
    public void setupChatTopCommonNotify(Activity activity, long uid, OpenConversationBean.ChatTopNotice notice, ViewGroup parent) {
        if (notice == null || activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup baseContent = activity.findViewById(R.id.im_base_content);
        if (baseContent == null) {
            return;
        }
        // Both im_base_content and parent must exist, although the banner is inserted into parent
        // only.
        if (parent == null) {
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ChatTopNotifyLayout tipsLayout = new ChatTopNotifyLayout(activity);
        if (parent.getChildAt(0) instanceof ChatTopNotifyLayout) {
            parent.removeViewAt(0);
        }

        parent.addView(tipsLayout, 0, params);
        tipsLayout.setVisibility(View.VISIBLE);
        tipsLayout.notifyDataFromServer(uid, notice);
    }

    /**
     * 跳转聊天页通告
     */
    public void setupChatTopContactJumpNotify(Activity activity, long uid, boolean fromContact, OpenConversationBean.ChatTopNotice notice) {
        if (notice == null || activity == null || activity.isFinishing()) {
            return;
        }

        // Contact-jump notices appear only when the host package is "com.fenvolin.weishop"; other
        // host apps get nothing.
        if (!"com.fenvolin.weishop".equals(activity.getPackageName())) {
            return;
        }
        ViewGroup baseContent = activity.findViewById(R.id.im_base_content);
        if (baseContent == null) {
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ChatTopNotifyLayout tipsLayout = new ChatTopContactJumpLayout(activity);
        if (baseContent.getChildAt(0) instanceof ChatTopContactJumpLayout) {
            baseContent.removeViewAt(0);
        }
        baseContent.addView(tipsLayout, 0, params);
        tipsLayout.setVisibility(View.VISIBLE);
        tipsLayout.notifyDataFromServer(uid, notice);

        // On tap, starts the action from IMUtils.ActionUtil.getStartChatAction with notice.link as
        // key_to_userid and uid as key_to_real_uid. key_user_source_type is 3 when fromContact is
        // true and 1 otherwise. The launch goes through AppUtils2.startActivitySafely.
        tipsLayout.setOnClickListener(v -> {
            Intent intent = new Intent(IMUtils.ActionUtil.getStartChatAction(activity));
            intent.putExtra("key_to_userid", notice.link);
            intent.putExtra("key_to_real_uid", uid);
            intent.putExtra("key_chat_type", 0);
            intent.putExtra("key_title", "");
            intent.putExtra("key_user_source_type", fromContact ? 3 : 1);
            intent.putExtra("key_item_click_type", 2);
            AppUtils2.startActivitySafely(activity, intent);
        });
    }

    /**
     * 跳转聊天历史记录页通告
     */
    public void setupChatHistoryTopContactJumpNotify(Activity activity, long messageId, OpenConversationBean.ChatTopNotice notice, ViewGroup parent) {
        if (notice == null || activity == null || activity.isFinishing()) {
            return;
        }

        // Same host-package gate as the contact-jump notice above.
        if (!"com.fenvolin.weishop".equals(activity.getPackageName())) {
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ChatTopNotifyLayout tipsLayout = new ChatTopContactJumpLayout(activity);
        if (parent.getChildAt(0) instanceof ChatTopContactJumpLayout) {
            parent.removeViewAt(0);
        }
        parent.addView(tipsLayout, 0, params);
        tipsLayout.setVisibility(View.VISIBLE);
        // No uid is available here, so 0 is passed. A tap opens IMChatHistoryActivity with
        // notice.link parsed as a long contact id plus the given message id.
        tipsLayout.notifyDataFromServer(0, notice);
        tipsLayout.setOnClickListener(v -> {
            Intent intent = new Intent(activity, IMChatHistoryActivity.class);
            intent.putExtra("key_chatac_contact_id", Long.valueOf(notice.link));
            intent.putExtra("key_chatac_message_id", messageId);
            activity.startActivity(intent);
        });

    }

    public void reset() {
        // Empties the list filled by addNoticeClose.
        mCloseList.clear();
    }

}
