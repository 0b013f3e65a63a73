/*
 * Screen showing the signed-in user's bound WeChat avatar and nickname, with a button that unbinds
 * WeChat after a confirm dialog. onCreate finishes at once unless the login state, the user info
 * and its info object all exist, because later code reads them without checks. initViews must run
 * before updateUserInfo since it assigns the view fields that updateUserInfo uses. On a successful
 * unbind the activity returns RESULT_OK and closes; on failure it stays open and shows a toast.
 */
package com.fenvolin.qualator.buyer.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class UnBindWechatActivity extends DefaultActivity {

    private CommonTitlebar titlebar;
    private WdImageView avatarView;
    private TextView nicknameView;
    private TextView ensureButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_bind_wechat);
        // The whole chain is checked here because updateUserInfo calls getUserInfo().info several
        // times with no null checks of its own.
        if (!(WdLogin.getInstance().isLogin() && WdLogin.getInstance().getUserInfo() != null
                && WdLogin.getInstance().getUserInfo().info != null)) {
            finish();
        } else {
            initViews();
            updateUserInfo();
        }
    }

    private void updateUserInfo() {
        titlebar.setTitle("绑定微信号");
        // Prefers the WeChat avatar and falls back to the account avatar when the WeChat one is
        // null or empty, since TextUtils.isEmpty covers both.
        String headImg = TextUtils.isEmpty(WdLogin.getInstance().getUserInfo().info.wxHeadImgUrl)
                ? WdLogin.getInstance().getUserInfo().info.headImgUrl
                : WdLogin.getInstance().getUserInfo().info.wxHeadImgUrl;
        // Same fallback for the name: wxNickName unless it is empty, otherwise nickName.
        String nickName = TextUtils.isEmpty(WdLogin.getInstance().getUserInfo().info.wxNickName)
                ? WdLogin.getInstance().getUserInfo().info.nickName
                : WdLogin.getInstance().getUserInfo().info.wxNickName;

        avatarView.load(headImg);
        // If both names are null, String.format inserts the text "null" for %s.
        nicknameView.setText(String.format("已绑定微信：%s", nickName));
    }

    private void initViews() {
        titlebar = findViewById(R.id.un_bind_wechat_titlebar);
        avatarView = findViewById(R.id.un_bind_wechat_avatar);
        nicknameView = findViewById(R.id.un_bind_wechat_nickname);
        ensureButton = findViewById(R.id.un_bind_wechat_ensure);

        titlebar.setOnBackClickListener(new CommonTitlebar.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }
        });

        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnbindDialog();
            }
        });
    }

    private void showUnbindDialog() {
        // The common button starts the unbind request; nothing is sent unless the user confirms
        // there.
        CommonDialog.newInstance().setTitleText("")
                .setBodyText("确定解绑微信号吗？")
                .setLeftButtonText("暂不解绑")
                .setCommonButtonText("解绑")
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ACHelper.unbindWx(new ACRequestInterface() {
                            @Override
                            public void onRequestSuccess() {
                                // RESULT_OK tells the screen that started this one that the unbind
                                // succeeded.
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onRequestFail(ACException e) {
                                // Default message, used when the exception is null or has an empty
                                // description.
                                String message = "解绑失败，请重新尝试";
                                if (e != null && !TextUtils.isEmpty(e.getDescription())) {
                                    message = e.getDescription();
                                }
                                ToastManager.appDefaultToast(UnBindWechatActivity.this, message);
                            }
                        });
                    }
                }).showDialog(this);
    }
}
