/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, introduction, WeChat
 * binding, address, phone, password, bank card, and whether the shop appears on the personal
 * homepage. onCreate wires the panels to onClick. onClick starts other screens, mostly with
 * startActivityForResult, and onActivityResult updates the labels and sets infoUpdated. That flag
 * is kept across recreation through the saved-instance bundle. In finishWithResult it decides
 * whether RESULT_OK is returned or the WdLogin avatar is reset to originalAvatarUrl. Calls for
 * shop visibility, WeChat binding and avatar upload report back through callbacks that change the
 * views, wxBound and infoUpdated.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.handler.ResponseError;
import com.fenvolin.payment.Protocol;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.dialog.BuyerDialog;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.login.UnBindWechatActivity;
import com.fenvolin.qualator.buyer.model.BoolResult;
import com.fenvolin.qualator.buyer.personprofile.bean.ShopVisibleFlagResponse;
import com.fenvolin.qualator.buyer.personprofile.request.ShopVisibleRequest;
import com.fenvolin.qualator.buyer.upload.WDBUploadAgent;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.Builder;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.util.UserInfoUtil;
import com.fenvolin.qualator.buyer.vap.ClassifyService;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestDefault;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.imagechooser.imageChooser.util.ImageSizeConfig;
import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;
import com.jalnelix.imagechooser.imageChooser.ui.ImageGridActivity;
import com.jalnelix.login.WdLogin;
import com.jalnelix.transaction.WdTransaction;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人资料
 */
public class UserInfoActivity extends DefaultActivity implements View.OnClickListener {

    /**
     * Request codes that route results in onActivityResult. Together with REQUEST_UPDATE_GENDER
     * (100) further below, the five codes are all distinct.
     */
    private static final int REQUEST_PICK_IMAGE = 1000;
    private static final int REQUEST_EDIT_NICKNAME = 1001;
    private static final int REQUEST_EDIT_INTRODUCTION = 1002;
    private static final int REQUEST_UNBIND_WECHAT = 1003;

    private WdImageView avatarView;
    private TextView nicknameView;
    private TextView genderView;
    private TextView introductionView;
    private TextView wxNameView;
    /**
     * Trimmed introduction from the profile, or "" when the profile has none. It is sent unchanged
     * to the edit screen.
     */
    private String introduction;
    /**
     * Equals introduction, or "未添加" when introduction is empty.
     */
    private String displayIntroduction; // 界面上显示的个人签名

    public final static String NAME_KEY = "name"; //个人资料的关键字
    public final static String GENDER_KEY = "gender";//个人资料的关键字
    private ViewGroup addressPanel;
    private RelativeLayout bankcardPanel;
    private static final int REQUEST_UPDATE_GENDER = 100;

    /**
     * Task id matched in the onSuccess and onFail overrides. It is distinct from the request
     * codes.
     */
    private static final int UPLOAD_AVATAR_TASK = 101;

    private Drawable defaultAvatar;
    private BuyerDialog progressDialog = null;
    private static final Logger LOGGER = LogUtil.getLogger();
    /**
     * Set when a profile edit succeeds. finishWithResult returns RESULT_OK only when it is true.
     */
    private boolean infoUpdated = false;

    /**
     * Avatar URL captured once in onCreate. It is restored when an avatar update fails or the
     * screen closes with nothing changed.
     */
    private String originalAvatarUrl;
    private Context activityContext;

    private View shopVisiblePanel;
    private View shopVisibleCheckbox;

    /**
     * Bind state from the last status load, bind or unbind result. bindWechat uses it to choose
     * between unbinding and binding.
     */
    private boolean wxBound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key exists only if onSaveInstanceState stored a true flag; otherwise the field keeps
        // its default false.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("mInfoUpdated")) {
                infoUpdated = savedInstanceState.getBoolean("mInfoUpdated");
            }
        }

        setContentView(R.layout.wdb_user_info_new);
        // Held for the toasts shown from inside the anonymous upload callbacks.
        activityContext = this;

        CommonTitlebar title = findViewById(R.id.titlebar);
        // The title bar's back arrow and the hardware back key both go through finishWithResult,
        // so the result code and avatar reset are applied on either path.
        title.setOnBackClickListener(new CommonTitlebar.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                finishWithResult();
            }
        });

        avatarView = findViewById(R.id.avatar);
        nicknameView = findViewById(R.id.nickname);
        genderView = findViewById(R.id.gender);
        introductionView = findViewById(R.id.introduction);
        wxNameView = findViewById(R.id.user_name_weixin);
        findViewById(R.id.panel_user_icon).setOnClickListener(this);
        findViewById(R.id.panel_nickname).setOnClickListener(this);
        findViewById(R.id.panel_user_sexy).setOnClickListener(this);
        findViewById(R.id.panel_user_introduction).setOnClickListener(this);
        findViewById(R.id.panel_reset_phone).setOnClickListener(this);
        findViewById(R.id.panel_reset_pwd).setOnClickListener(this);
        findViewById(R.id.weixin_bind_view).setOnClickListener(this);

        shopVisiblePanel = findViewById(R.id.panel_user_show_shop_in_person_homepage);
        shopVisibleCheckbox = findView(R.id.checkbox_show_shop_in_person_homepage);
        shopVisibleCheckbox.setOnClickListener(this);

        addressPanel = findViewById(R.id.panel_receive_address);
        addressPanel.setOnClickListener(this);
        bankcardPanel = findViewById(R.id.panel_bankcard);
        bankcardPanel.setOnClickListener(this);
        bankcardPanel.setVisibility(View.VISIBLE);

        //记录开始界面的avatar url
        if(WdLogin.getInstance().getUserInfo() != null && WdLogin.getInstance().getUserInfo().info != null)
            originalAvatarUrl = WdLogin.getInstance().getUserInfo().info.headImgUrl;
        // Fills the views from the login data and queries shop visibility. The WeChat status is
        // fetched separately and fills wxNameView when its callback returns.
        refreshUserInfo();
        loadWechatBindStatus();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the profile each time the screen comes back to the foreground after being
        // stopped, so changes made on other screens are shown.
        refreshUserInfo();
        Log.e("dev","restart");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a true flag is written; a missing key reads back as false in onCreate.
        if (infoUpdated) {
            outState.putBoolean("mInfoUpdated", infoUpdated);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Every panel except the shop checkbox and the WeChat row first logs a click event through
        // WDUT, then opens the matching screen or action.
        switch (v.getId()) {
            case R.id.panel_user_icon:
                WDUT.commitClickEvent("profile_icon");
                pickAvatar();
                break;

            case R.id.panel_nickname:
                WDUT.commitClickEvent("profile_nickname");
                // 审核中不能修改名称
                if (AuthorityManager.isUserNameExamined()) {
                    Bundle args = new Bundle();
                    // Passes the label's current text. After an edit that returned an empty name,
                    // this is "未命名" rather than a stored name.
                    args.putString("nickname", nicknameView.getText().toString());
                    WDBRoute.editNickName(this, args, REQUEST_EDIT_NICKNAME);
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "内容正在审核中，暂时不能修改!");
                }
                break;

            case R.id.panel_user_sexy:
                WDUT.commitClickEvent("profile_gender");
                // An empty gender is passed as 0. parseInt throws on a non-numeric gender, and the
                // chained lookup can hit null. Any exception just skips opening the gender screen.
                try {
                    Bundle args = new Bundle();
                    String gender = AuthorityManager.getFenvolinUserInfo(this).loginResponse.info.gender;
                    args.putInt("sexy", TextUtils.isEmpty(gender) ? 0 : Integer.parseInt(gender));
                    WDBRoute.updateGender(this, args, REQUEST_UPDATE_GENDER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.panel_user_introduction:
                WDUT.commitClickEvent("sign_edit");
                Intent intent = new Intent(UserInfoActivity.this, EditIntroductionActivity.class);
                // Passes the field as held. When the profile has no introduction, this is the
                // empty string set in refreshUserInfo.
                intent.putExtra("introduction", introduction);
                startActivityForResult(intent, REQUEST_EDIT_INTRODUCTION);
                break;

            case R.id.panel_receive_address:
                WDUT.commitClickEvent("profile_add");
                openAddressList();
                break;
            case R.id.panel_reset_phone:
                WDUT.commitClickEvent("profile_tel");
                openResetPhone();
                break;
            case R.id.panel_reset_pwd:
                WDUT.commitClickEvent("profile_password");
                openResetPassword();
                break;

            case R.id.panel_bankcard:
                WDUT.commitClickEvent("profile_bc");
                openBankCard();
                break;
            // The checkbox flips at once. The request callbacks set it back if the server call
            // fails.
            case R.id.checkbox_show_shop_in_person_homepage:
                toggleShopVisible();
                break;

            case R.id.weixin_bind_view:
                bindWechat();
                break;

        }
    }

    /**
     * Sellers see the shop-visibility row, and the server is asked for the current flag. For
     * anyone else the row is hidden and no request is made.
     */
    public void loadShopVisibility() {
        if (AuthorityManager.isQualatorSeller(getApplicationContext())) {
            shopVisiblePanel.setVisibility(View.VISIBLE);
            ShopVisibleRequest request = new ShopVisibleRequest();
            request.flag = 0;
            ClassifyService.getInstance().getShopVisibleInPersonHomepage(new ThorLifecycleCallback(this) {

                @Override
                public void onSuccessWithLifecycle(@NonNull ThorStatus thorStatus, @Nullable Object o) {
                    handleShopVisible(thorStatus, (ShopVisibleFlagResponse) o);
                }

                public void handleShopVisible(@NonNull ThorStatus thorStatus, @Nullable ShopVisibleFlagResponse shopVisibleFlagResponse) {
                    // A null response and a false flag both leave the checkbox unselected.
                    if (shopVisibleFlagResponse != null && shopVisibleFlagResponse.homepageShopVisible) {
                        shopVisibleCheckbox.setSelected(true);
                    } else {
                        shopVisibleCheckbox.setSelected(false);
                    }
                }

                @Override
                public void onFailureWithLifecycle(@NonNull ThorException e) {
                    // On failure the checkbox keeps whatever selection it already had.
                    ToastManager.appDefaultToast(getApplicationContext(), e);
                }
            });
        } else {
            shopVisiblePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Optimistic toggle: the checkbox changes before the request, and the setter restores the old
     * state if the call fails or returns false. Example: an unselected box is tapped, so it
     * becomes selected and setShopVisible runs. A null or false BoolResult then unselects it
     * again.
     */
    public void toggleShopVisible() {
        if (shopVisibleCheckbox.isSelected()) {
            shopVisibleCheckbox.setSelected(false);
            setShopInvisible();
        } else {
            shopVisibleCheckbox.setSelected(true);
            setShopVisible();
        }
    }

    /**
     * Asks the server to show the shop on the personal homepage. A true result logs feedshow_type
     * with type "0" and posts person_homepage_shop_visible through WDMessager. A null or false
     * result, or a failure, clears the checkbox.
     */
    private void setShopVisible() {
        ShopVisibleRequest request = new ShopVisibleRequest();
        request.flag = 0;
        ClassifyService.getInstance().setShopVisibleInPersonHomePage(request, new ThorLifecycleCallback(this) {

            @Override
            public void onSuccessWithLifecycle(@NonNull ThorStatus thorStatus, @Nullable Object o) {
                handleResult(thorStatus, (BoolResult) o);
            }

            public void handleResult(@NonNull ThorStatus thorStatus, @Nullable BoolResult result) {
                if (result != null && result.result) {
                    NullMap<String,String> map = new NullMap<>();
                    map.put("type",String.valueOf(0));
                    WDUT.commitClickEvent("feedshow_type",map);
                    WDMessager.getInstance().post("person_homepage_shop_visible");
                } else {
                    shopVisibleCheckbox.setSelected(false);
                }
            }

            @Override
            public void onFailureWithLifecycle(@NonNull ThorException e) {
                ToastManager.appDefaultToast(getApplicationContext(), e);
                shopVisibleCheckbox.setSelected(false);
            }
        });
    }

    /**
     * Mirror of setShopVisible. A true result logs type "1" and posts
     * person_homepage_shop_invisible; otherwise the checkbox is selected again.
     */
    private void setShopInvisible() {
        ShopVisibleRequest request = new ShopVisibleRequest();
        request.flag = 0;
        ClassifyService.getInstance().setShopInVisibleInPersonHomePage(request, new ThorLifecycleCallback(this) {

            @Override
            public void onSuccessWithLifecycle(@NonNull ThorStatus thorStatus, @Nullable Object o) {
                handleResult(thorStatus, (BoolResult) o);
            }

            public void handleResult(@NonNull ThorStatus thorStatus, @Nullable BoolResult result) {
                if (result != null && result.result) {
                    NullMap<String,String> map = new NullMap<>();
                    map.put("type",String.valueOf(1));
                    WDUT.commitClickEvent("feedshow_type",map);
                    WDMessager.getInstance().post("person_homepage_shop_invisible");
                } else {
                    shopVisibleCheckbox.setSelected(true);
                }
            }

            @Override
            public void onFailureWithLifecycle(@NonNull ThorException e) {
                ToastManager.appDefaultToast(getApplicationContext(), e);
                shopVisibleCheckbox.setSelected(true);
            }
        });
    }

    public void openAddressList() {
        WdTransaction.getInstance().showUserAddressList();
    }

    /**
     * When offline, shows the network-disabled toast instead of opening the reset screen.
     */
    public void openResetPassword() {
        if (!AppUtil.hasNetWork(this)) {
            ToastManager.appDefaultToast(this, R.string.wdb_network_disable);
        } else {
            AppUtil.goResetPwd(this);
        }
    }

    /**
     * Reads modifyPhoneNumber from the staticUrl remote config and opens it as a static H5 page. A
     * built-in URL is used when the key is missing or empty. If the staticUrl config itself is
     * null, nothing opens and no message is shown.
     */
    public void openResetPhone() {
        if (!AppUtil.hasNetWork(this)) {
            ToastManager.appDefaultToast(this, R.string.wdb_network_disable);
        } else {
            JSONObject staticUrlConfig = ConfigUtil.getConfig("staticUrl");
            if (staticUrlConfig != null) {
                String updatePhoneUrl = staticUrlConfig.optString("modifyPhoneNumber");
                HybridClient.toStaticH5(this, TextUtils.isEmpty(updatePhoneUrl) ? "https://h5.shop.example/m/buyer/update-phone/index.html" : updatePhoneUrl,
                        getString(R.string.wdb_mine_reset));
            }
        }
    }

    /**
     * Sets the picker's item size to a third of the screen width before opening it for a result.
     * For example, a 1080-pixel-wide screen gives 360.
     */
    private void pickAvatar() {
        if (AppUtil.isSdcardReady()) {
            //选择照片
            ImageSizeConfig.setItemSize(AppUtil.getScreenWidth(this) / 3);
            Intent imageIntent = new Intent(UserInfoActivity.this, ImageGridActivity.class);
            startActivityForResult(imageIntent, REQUEST_PICK_IMAGE);
        } else {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "外部存储不可用");
        }
    }

    /**
     * Uploads the chosen file through WDBUploadAgent with "login" as the second argument. It then
     * saves the returned URL as the account avatar through WdLogin's
     * updateUserAvatar(...).doUpdate.
     */
    private void uploadAvatar(String is) {
        WDBUploadAgent.uploadImage(getApplicationContext(), "login", new File(is), new WDBUploadAgent.Callback<String>() {
            @Override
            public void onSuccess(@NonNull String url, @Nullable Map<String, String> body) {
                onUploaded(url, body);
            }

            public void onUploaded(@NonNull String url, @Nullable Map<String, String> body) {
                WdLogin.getInstance().updateUserAvatar(url).doUpdate(new WdLogin.OnUpdateUserInfoListener() {
                    @Override
                    public void onUpdateFinish(boolean b) {
                        Toast.makeText(activityContext, "更新成功", Toast.LENGTH_SHORT).show();
                        // Reads the URL back from WdLogin rather than using url, so the view shows
                        // what the account now holds.
                        avatarView.showImgWithUri(WdLogin.getInstance().getUserInfo().info.headImgUrl);
                        // Posting update_user_info lets other WDMessager listeners react to the
                        // new avatar.
                        infoUpdated = true;
                        WDMessager.getInstance().post("update_user_info");
                    }

                    @Override
                    public void onUpdateFail(ACException e) {
                        if (!TextUtils.isEmpty(e.getDescription())) {
                            ToastManager.appDefaultToast(UserInfoActivity.this, e.getDescription());
                        }
                        // A failed profile update puts originalAvatarUrl back in the view, in
                        // WdLogin and in the cached AuthorityManager info, and clears infoUpdated.
                        avatarView.showImgWithUri(originalAvatarUrl);
                        AuthorityManager.FenvolinUserInfo userInfo = AuthorityManager.getFenvolinUserInfo(UserInfoActivity.this);
                        WdLogin.getInstance().updateUserAvatar(originalAvatarUrl);
                        // The cached info is patched only when every level of the chain is
                        // non-null.
                        if (userInfo != null && userInfo.loginResponse != null && userInfo.loginResponse.info != null) {
                            userInfo.loginResponse.info.headImgUrl = originalAvatarUrl;
                        }
                        infoUpdated = false;
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                // Upload errors show a retry toast and clear infoUpdated, which onActivityResult
                // set just before starting the upload.
                ToastManager.appDefaultToast(UserInfoActivity.this, "上传失败，请重试");
                infoUpdated = false;
            }
        }, null);
    }

    /**
     * When already bound, opens the unbind screen for a result. Otherwise it starts binding
     * through ACHelper.phoneBindWx.
     */
    private void bindWechat() {
        if (wxBound) {
            Intent intent = new Intent(UserInfoActivity.this, UnBindWechatActivity.class);
            startActivityForResult(intent, REQUEST_UNBIND_WECHAT);
        } else {
            ACHelper.phoneBindWx(new ACRequestInterface() {
                @Override
                public void onRequestSuccess() {
                    // After a successful bind, reloads the status so the WeChat nickname can be
                    // read from WdLogin's user info.
                    WdLogin.getInstance().loadWxBindStatus(new ACRequestDefault() {
                        @Override
                        public void onRequestSuccess(String s) {
                            wxNameView.setText(WdLogin.getInstance().getUserInfo().info == null ? null : WdLogin.getInstance().getUserInfo().info.wxNickName);
                            wxBound = true;
                            ToastManager.appDefaultToast(UserInfoActivity.this, "绑定成功");
                        }

                        @Override
                        public void onRequestFail(ACException error) {
                            super.onRequestFail(error);
                        }
                    });
                }

                @Override
                public void onRequestFail(ACException error) {
                    // Shows the error description when there is one, else a generic retry message.
                    ToastManager.appDefaultToast(UserInfoActivity.this, TextUtils.isEmpty(error.getDescription()) ? "绑定失败请重新尝试" : error.getDescription());
                }
            });
        }
    }

    /**
     * Fetches the bind status, then reads isBindWechat from WdLogin's user info. When bound, the
     * label shows the WeChat nickname, or null text if info is missing. When not bound, the label
     * reads "去绑定" and wxBound is false. A failed request leaves both unchanged.
     */
    private void loadWechatBindStatus() {
        WdLogin.getInstance().loadWxBindStatus(new ACRequestDefault() {
            @Override
            public void onRequestSuccess(String s) {
                if (WdLogin.getInstance().getUserInfo() != null && WdLogin.getInstance().getUserInfo().isBindWechat) {
                    wxNameView.setText(WdLogin.getInstance().getUserInfo().info == null ? null : WdLogin.getInstance().getUserInfo().info.wxNickName);
                    wxBound = WdLogin.getInstance().getUserInfo().isBindWechat;
                } else {
                    wxNameView.setText("去绑定");
                    wxBound = false;
                }
            }

            @Override
            public void onRequestFail(ACException error) {
                super.onRequestFail(error);
            }
        });
    }

    private void refreshUserInfo() {
        // Clears the static AuthorityManager.fenvolinUserInfo field before reading the info
        // through getFenvolinUserInfo.
        AuthorityManager.fenvolinUserInfo = null;
        AuthorityManager.FenvolinUserInfo info = AuthorityManager.getFenvolinUserInfo(this);
        // The gender, nickname, avatar and introduction views are filled only when login data is
        // present. The address row, back listener and shop visibility below are set up either way.
        if (info != null && info.loginResponse != null && info.loginResponse.info != null) { //登录了
            try {
                // An empty gender counts as 0 and shows "未选择". A non-numeric gender throws, and
                // the exception leaves the gender label as it was.
                updateGenderView(TextUtils.isEmpty(info.loginResponse.info.gender) ? 0 : Integer.parseInt(info.loginResponse.info.gender));
            } catch (Exception e) {
                e.printStackTrace();
            }
            nicknameView.setText(UserInfoUtil.getNickName(info));
            try {
                // Any exception here, such as from a null WdLogin user info, is logged and leaves
                // the current image.
                avatarView.showImgWithUri(WdLogin.getInstance().getUserInfo().info.headImgUrl);
            } catch (Exception e) {
                LOGGER.e("userInfo headUrl exception", e);
            }
            // An empty introduction is held as ""; otherwise it is trimmed. The next line shows an
            // empty or whitespace-only value as "未添加".
            introduction = TextUtils.isEmpty(info.loginResponse.info.introduction) ? "" : info.loginResponse.info.introduction.trim();
            displayIntroduction = TextUtils.isEmpty(introduction) ? "未添加" : introduction;
            introductionView.setText(displayIntroduction);
        }

        addressPanel.setVisibility(View.VISIBLE);
        TextView addTextView = addressPanel.findViewById(R.id.address_tv);
        addTextView.setText("收货地址");

        CommonTitlebar title = findViewById(R.id.titlebar);
        // Installs the same back listener as onCreate again on every refresh.
        title.setOnBackClickListener(new CommonTitlebar.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                finishWithResult();
            }
        });

        // Runs on each refresh, including from onRestart, so the checkbox follows the server each
        // time the screen returns.
        loadShopVisibility();
    }

    /**
     * Maps 1 to "男" and 2 to "女". Every other value, including 0 for an empty profile gender, maps
     * to "未选择".
     */
    private void updateGenderView(int gender) {
        if (gender == 1) {
            genderView.setText("男");
        } else if (gender == 2) {
            genderView.setText("女");
        } else {
            genderView.setText("未选择");
        }
    }

    private void openBankCard() {
        AuthorityManager.FenvolinUserInfo info = AuthorityManager.getFenvolinUserInfo(this);
        // In debug builds, calls Protocol.changeToTest before the bank card screen opens.
        if (Builder.isDebug()) {
            Protocol.changeToTest();
        }
        // The bank card screen receives userId and uss from the login response. Without login
        // info, nothing opens.
        if (info != null && info.loginResponse != null) {
            Bundle bundle = new Bundle();
            bundle.putString("userId", info.loginResponse.userId);
            bundle.putString("uss", info.loginResponse.uss);
            WDBRoute.myBankCard(this, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code updates its own label and may set infoUpdated. The gender, nickname
        // and unbind cases require RESULT_OK. The picker case checks only for returned items. The
        // introduction case requires RESULT_OK and a non-empty introduction.
        switch (requestCode) {
            case REQUEST_UPDATE_GENDER:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Falls back to 2, shown as "女", when the extra is missing.
                    int sex = data.getIntExtra("sexy", 2);
                    updateGenderView(sex);
                    infoUpdated = true;
                }

                break;

            case REQUEST_PICK_IMAGE:
                if(data!=null&&data.getSerializableExtra("extra_result_items")!=null){
                    ArrayList<ImageItem> items = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    // Only the first picked item is uploaded.
                    ImageItem item = items.get(0);
                    if (item != null) {
                        // Set before the upload starts; uploadAvatar clears it again if the upload
                        // or the profile update fails.
                        infoUpdated = true;
                        uploadAvatar(item.path);
                    }
                }
                break;

            case REQUEST_EDIT_NICKNAME:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String nickname = data.getStringExtra("nickname");
                    // An empty returned name shows as "未命名".
                    nicknameView.setText(TextUtils.isEmpty(nickname) ? "未命名" : nickname);
                    LOGGER.d("update nickname successfully, nickname=" + nickname);
                    infoUpdated = true;
                }

                break;

            case REQUEST_EDIT_INTRODUCTION:
                // The introduction label is not changed here; it is left to refreshUserInfo, which
                // onRestart calls. An empty returned introduction does not mark the profile as
                // changed.
                if (resultCode == Activity.RESULT_OK && data != null
                        && !TextUtils.isEmpty(data.getStringExtra("introduction"))) {
                    infoUpdated = true;
                }
                break;

            case REQUEST_UNBIND_WECHAT:
                // Successful unbind resets both the label and wxBound, so the next tap starts
                // binding.
                if (resultCode == Activity.RESULT_OK) {
                    ToastManager.appDefaultToast(this, "解绑成功");
                    wxBound = false;
                    wxNameView.setText("去绑定");
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onSuccess(int taskId, Object result) {
        super.onSuccess(taskId, result);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        switch (taskId) {
            case UPLOAD_AVATAR_TASK:

                    LOGGER.i("avatar updated");

                Toast.makeText(activityContext, "上传成功", Toast.LENGTH_SHORT).show();

                break;

            default:
                break;
        }
    }

    @Override
    protected void onFail(int taskId, ResponseError error) {
        super.onFail(taskId, error);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        switch (taskId) {
            case UPLOAD_AVATAR_TASK:
                ToastManager.appDefaultToast(this, "上传失败，请重试");
                avatarView.setImageDrawable(defaultAvatar);
                break;

            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns RESULT_OK when something changed. Otherwise no result is set, and the WdLogin avatar
     * is put back to originalAvatarUrl, the value seen when the screen opened.
     */
    private void finishWithResult() {
        if (infoUpdated) {
            setResult(Activity.RESULT_OK);
        } else {
            WdLogin.getInstance().updateUserAvatar(originalAvatarUrl);
        }
        finish();
    }
}
