/*
 * Confirmation screen for sending a share to one chosen recipient. It reads the share from the
 * "share" Intent extra and closes at once if that extra is absent. Otherwise it shows the
 * recipient's avatar and name, the optional picture and the formatted share text. Pressing OK
 * sends the share as an IM card message to toUid. On success it shows a toast, posts a ShareEvent
 * and closes; on failure it shows a retry toast and stays open. Enter and exit animations are
 * switched off, here and in finish.
 */
package com.jalnelix.android.lib.share.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.body.CardMsgBody;
import com.fenvolin.lib.im.request.handler.IMDefaultHandler;
import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.log.LoggerFactory;
import com.jalnelix.android.lib.msg.ForbidMessagePage;
import com.jalnelix.android.lib.share.R;
import com.jalnelix.android.lib.share.nav.JalneLixShare;
import com.jalnelix.android.lib.share.ui.event.ShareEvent;
import com.jalnelix.android.lib.share.ui.widget.ShareToast;
import com.qualator.wdimage.imagelib.view.WdImageView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 微店分享确认activity
 *
 */
@ForbidMessagePage
public class JalneLixShareActivity extends AppCompatActivity {

    private JalneLixShare share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing 0, 0 before super.onCreate suppresses the enter animation; finish does the same
        // for the exit.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jalnelix_share);
        // initShare can call finish, but finish does not stop onCreate, so the null check below is
        // what keeps initViews from dereferencing a missing share.
        initShare();
        if (share != null) {
            initViews();
        }
    }

    private void initShare() {
        share = (JalneLixShare) getIntent().getSerializableExtra("share");
        if (share == null) {
            finish();
        }
    }

    private void initViews() {
        WdImageView imgHeader = findViewById(R.id.img_header);
        TextView txtName = findViewById(R.id.txt_name);
        WdImageView imgShare = findViewById(R.id.img_share);
        TextView txtShare = findViewById(R.id.txt_share);

        imgHeader.showImgWithUri(share.toAvatar);
        txtName.setText(share.toName);

        // A null or empty picUrl hides the image view entirely; the circle setting only matters
        // when a picture is shown.
        if (!TextUtils.isEmpty(share.picUrl)) {
            imgShare.showImgWithUri(share.picUrl);
            if (share.imageCircle) {
                RoundingParams roundingParams = RoundingParams.asCircle();
                imgShare.getHierarchy().setRoundingParams(roundingParams);
            }
        } else {
            imgShare.setVisibility(View.GONE);
        }
        // The same share_content string, built from the tag label and the content, is reused later
        // as the card's message body.
        txtShare.setText(getString(R.string.share_content, share.tag.tag, share.content));
    }

    /**
     * Dispatches by view id; any other id is ignored.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_button) {
            finish();
        } else if (view.getId() == R.id.ok_button) {
            sendShareCard();
        }
    }

    private void sendShareCard() {
        IMMessage message = IMMessage.createSendMessage(8);
        message.mChatType = 0;
        message.mToContact = IMContactManager.getContact(share.toUid, 0);
        try {
            // The card carries the picture, the link, the text and the same display string as the
            // screen. The tag's subContent and the circle flag have no card setter, so they travel
            // together as a JSON string in the data field.
            CardMsgBody mStoreBody = new CardMsgBody();
            mStoreBody.setCardType("14");// 分享的类型
            mStoreBody.setPicUrl(share.picUrl);
            mStoreBody.setJumpUrl(share.jumpUrl);
            mStoreBody.setText(share.content);
            mStoreBody.setMsgBody(getString(R.string.share_content, share.tag.tag, share.content));
            // JSONObject.put declares JSONException, which is one reason this block sits in a try.
            // The catch below only logs, so a failure here shows no toast.
            JSONObject object = new JSONObject();
            object.put("subTitle", share.tag.subContent);
            object.put("imageCircle", share.imageCircle);
            mStoreBody.setData(object.toString());
            message.mMsgBody = mStoreBody;
            IMHelper.getInstance().sendMessage(message, new IMDefaultHandler() {
                @Override
                public void onSuccess(Packet packet) {
                    // The toast and finish must run on the UI thread, and the callback is not
                    // assumed to arrive there, so both outcomes are posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ShareToast.makeText(JalneLixShareActivity.this, "发送成功").show();
                            //发布一个分享完成的事件
                            EventBus.getDefault().post(new ShareEvent());
                            JalneLixShareActivity.this.finish();
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorDesc) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ShareToast.makeText(JalneLixShareActivity.this, "发送失败，请重试").show();
                        }
                    });
                    // Logged directly on the callback thread, outside the posted Runnable.
                    LoggerFactory.getLogger("JalneLixShare").w("errorCode：" + errorCode + "，errorDesc：" + errorDesc);
                }
            });
        } catch (Exception e) {
            LoggerFactory.getLogger("JalneLixShare").w(e.getMessage(), e);
        }
    }

    /**
     * Every close path goes through here, so the exit animation is suppressed whether the user
     * cancels or the send succeeds.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
