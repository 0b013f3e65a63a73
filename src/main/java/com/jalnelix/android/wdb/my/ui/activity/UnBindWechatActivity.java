/*
 * Shows which WeChat account is linked to the logged-in user and unlinks it after the user
 * confirms in a dialog. onCreate closes the screen before building any views unless the user is
 * logged in and has user info. The rest of the code then reads that info without null checks. A
 * successful unbind returns RESULT_OK and closes the screen, while a failure leaves it open with a
 * toast. The finish and start-method overrides notify ActivityStore.
 */
package com.jalnelix.android.wdb.my.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.login.WdLogin;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 解绑微信页面
 */
public class UnBindWechatActivity extends DefaultActivity {

    private CommonTitlebar titlebar;
    private WdImageView avatarView;
    private TextView nicknameText;
    private TextView ensureButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_my_activity_un_bind_wechat);
        // Finishing here, before initViews and showWechatInfo, keeps both from running when login
        // state or user info is missing.
        if (!WdLogin.getInstance().isLogin() || WdLogin.getInstance().getUserInfo() == null || WdLogin.getInstance().getUserInfo().info == null) {
            finish();
            return;
        }
        initViews();
        showWechatInfo();
    }

    /**
     * Prefers the WeChat avatar and nickname and falls back to the account's own headImgUrl and
     * nickName when the WeChat value is empty.
     */
    private void showWechatInfo() {
        titlebar.setTitle("绑定微信号");
        String wxHeadImgUrl = WdLogin.getInstance().getUserInfo().info.wxHeadImgUrl;
        String avatarUrl = TextUtils.isEmpty(wxHeadImgUrl) ? WdLogin.getInstance().getUserInfo().info.headImgUrl : wxHeadImgUrl;
        String wxNickName = WdLogin.getInstance().getUserInfo().info.wxNickName;
        String nickName = TextUtils.isEmpty(wxNickName) ? WdLogin.getInstance().getUserInfo().info.nickName : wxNickName;
        avatarView.load(avatarUrl);
        nicknameText.setText(String.format("已绑定微信：%s", nickName));
    }

    private void initViews() {
        titlebar = findViewById(R.id.un_bind_wechat_titlebar);
        avatarView = findViewById(R.id.un_bind_wechat_avatar);
        nicknameText = findViewById(R.id.un_bind_wechat_nickname);
        ensureButton = findViewById(R.id.un_bind_wechat_ensure);

        titlebar.setOnBackClickListener(new CommonTitlebar.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }
        });

        // The button only opens the confirmation dialog; no request is sent until the user
        // confirms.
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnbindDialog();
            }
        });
    }

    private void showUnbindDialog() {
        // The left button "暂不解绑" gets no listener here; only the common "解绑" button starts the
        // unbind request.
        CommonDialog.newInstance()
                .setTitleText("")
                .setBodyText("确定解绑微信号吗？")
                .setLeftButtonText("暂不解绑")
                .setCommonButtonText("解绑")
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ACHelper.unbindWx(new ACRequestInterface() {
                            @Override
                            public void onRequestSuccess() {
                                // RESULT_OK is set before finishing so the calling screen can tell
                                // that the link was removed.
                                UnBindWechatActivity.this.setResult(RESULT_OK);
                                UnBindWechatActivity.this.finish();
                            }

                            @Override
                            public void onRequestFail(ACException e) {
                                // Shows the exception's description when there is one; otherwise,
                                // or when the exception is null, it shows a fixed retry message
                                // and the screen stays open.
                                ToastManager.appDefaultToast(UnBindWechatActivity.this, (e != null && !TextUtils.isEmpty(e.getDescription())) ? e.getDescription() : "解绑失败，请重新尝试");
                            }
                        });
                    }
                })
                .showDialog(this);
    }

    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Recorded before calling super, because the call returns its result directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
