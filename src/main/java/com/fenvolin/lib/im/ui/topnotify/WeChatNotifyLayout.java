/*
 * Inflates a chat top banner made of a text view and a close icon, then configures it from a
 * server notice. notifyDataFromServer hides the banner when there is no notice, or when the notice
 * has a send-time limit of 0 and is not marked to show. Otherwise it can reveal the close icon and
 * shows a fixed no-reply text when the limit is 1. When the notice has a link, the whole banner
 * opens it on click.
 */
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
 * Description : 微信会话顶部提示栏
 */
public class WeChatNotifyLayout extends FrameLayout {

    private Context mContext;
    private TextView mNotifyTV;
    private ImageView mNotifyCloseIV;

    public WeChatNotifyLayout(Context context) {
        this(context, null);
    }

    public WeChatNotifyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeChatNotifyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.lib_im_chat_top_notify_view, this);

        mNotifyTV = findViewById(R.id.lib_im_chat_top_notify_tv);
        mNotifyCloseIV = findViewById(R.id.lib_im_chat_top_notify_close_iv);

        // Hidden by default; only a notice with isShowClose set turns it on.
        mNotifyCloseIV.setVisibility(GONE);

        // 关闭按钮
        mNotifyCloseIV.setOnClickListener(view -> {
            // Hides the whole banner, not just the icon.
            setVisibility(GONE);
        });
    }

    /**
     * 根据服务端下发的通知设置提示栏
     */
    public void notifyDataFromServer(long uid, OpenConversationBean.WeChatNotice notice) {
        if (notice == null || (notice.sendMsgTimeLimit == 0 && !notice.isShow)) {
            setVisibility(GONE);
            return;
        }
        if (notice.isShowClose) {
            mNotifyCloseIV.setVisibility(VISIBLE);
        }
        // Only a limit of 1 makes the banner visible here; a notice with isShow set and any other
        // limit leaves the visibility as it was.
        if (notice.sendMsgTimeLimit == 1) {
            setVisibility(VISIBLE);
            mNotifyTV.setText("客户最新消息已超出48小时，根据微信公众平台规则，你已不能回复TA");
        }
        // Without a link no click listener is set, so the banner does nothing when tapped.
        if (TextUtils.isEmpty(notice.link)) {
            return;
        }
        setOnClickListener(view -> {
            //跳转H5
            IMUtils.processUrlInMsg(getContext(), notice.link);
        });
    }

}
