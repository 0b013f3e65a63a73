package com.jalnelix.android.wdb.share.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.extension.common.CardMsgContent;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.jalnelix.android.wdb.share.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 发给最近聊天的确认框：显示卡片预览，可附一句留言。点发送后把链接卡片发给该会话，结果交给 ChatSendCallback。
 */
public class ChatDialog extends Dialog implements View.OnClickListener {

    /** 发送结果；留言由对话框在发送前填入 */
    public abstract static class ChatSendCallback {
        private String withTextString;

        public String getWithTextString() {
            return withTextString;
        }

        void setWithTextString(String withTextString) {
            this.withTextString = withTextString;
        }

        public abstract void onSendSuccess(String msg);

        public abstract void onSendFail();
    }

    private int chatType;
    private IMContact participant;
    private String title;
    private String content;
    private String imageUrl;
    private String url;
    private Integer sceneType;
    private ChatSendCallback callback;
    private EditText withTextEt;

    public ChatDialog(Context context) {
        super(context, R.style.wdb_share_dialog_bottom2top);
    }

    public void setData(int chatType, IMContact participant, String title, String content, String imageUrl,
                        String url, Integer sceneType) {
        this.chatType = chatType;
        this.participant = participant;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.url = url;
        this.sceneType = sceneType;
    }

    public void setCallback(ChatSendCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_share_chat_dialog);
        TextView nameTv = findViewById(R.id.share_chat_name);
        WdImageView coverIv = findViewById(R.id.share_chat_cover);
        TextView titleTv = findViewById(R.id.share_chat_title);
        withTextEt = findViewById(R.id.share_chat_with_text);
        if (participant != null) {
            nameTv.setText(participant.getName());
        }
        titleTv.setText(TextUtils.isEmpty(title) ? content : title);
        if (!TextUtils.isEmpty(imageUrl)) {
            coverIv.showImgWithUri(imageUrl);
        } else {
            coverIv.setVisibility(View.GONE);
        }
        findViewById(R.id.share_chat_send).setOnClickListener(this);
        findViewById(R.id.share_chat_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_chat_send) {
            send();
        }
        dismiss();
    }

    private void send() {
        if (participant == null) {
            if (callback != null) {
                callback.onSendFail();
            }
            return;
        }
        if (callback != null) {
            callback.setWithTextString(withTextEt.getText().toString().trim());
        }
        IMMessage message = IMMessage.createSendMessage(8);
        message.mChatType = chatType;
        message.mToContact = participant;
        CardMsgContent.CardBean card = new CardMsgContent.CardBean();
        card.cardType = sceneType != null ? sceneType : 14;
        card.msgTitle = title;
        card.msgSub = content;
        card.msgIcon = imageUrl;
        card.jumpUrl = url;
        message.mMsgContent = new CardMsgContent(card);
        final ChatSendCallback cb = callback;
        IMHelper.getInstance().sendMessage(message, new NetworkCallbackFactory.AbsRespDefaultCallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                if (cb != null) {
                    cb.onSendSuccess("已发送");
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                super.onError(code, errorMsg);
                if (cb != null) {
                    cb.onSendFail();
                }
            }
        });
    }
}
