package com.fenvolin.lib.im.ui.topnotify;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.http.bean.OpenConversationBean;
import com.fenvolin.lib.im.util.IMUtils;

/**
 * The notice bar above a chat: the server's text, opening its link on a tap; closing it is
 * remembered for the contact.
 */
public class ChatTopNotifyLayout extends FrameLayout {

    protected TextView mNotifyTV;
    protected ImageView mNotifyCloseIV;
    private long mUid;

    public ChatTopNotifyLayout(Context context) {
        this(context, null);
    }

    public ChatTopNotifyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatTopNotifyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_im_chat_top_notify_view, this);
        mNotifyTV = findViewById(R.id.lib_im_chat_top_notify_tv);
        mNotifyCloseIV = findViewById(R.id.lib_im_chat_top_notify_close_iv);
        mNotifyCloseIV.setVisibility(GONE);
        mNotifyCloseIV.setOnClickListener(view -> {
            ChatTopNotifyManager.getInstance().addNoticeClose(mUid);
            setVisibility(GONE);
        });
    }

    /**
     * Shows the notice's text; hidden when there is no notice, no text or isShow is 0.
     */
    public void notifyDataFromServer(long uid, OpenConversationBean.ChatTopNotice notice) {
        mUid = uid;
        if (notice == null || notice.isShow == 0 || TextUtils.isEmpty(notice.content)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        mNotifyTV.setText(notice.content);
        if (!TextUtils.isEmpty(notice.link)) {
            setOnClickListener(view -> IMUtils.processUrlInMsg(getContext(), notice.link));
        }
    }
}
