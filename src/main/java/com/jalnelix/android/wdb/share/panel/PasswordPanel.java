/*
 * Share panel that shows a pass-phrase dialog. show reuses a stored phrase or, if there is none,
 * requests one from ShareUrlService with the "passPhase" map in the extension info, copies the
 * answer to the clipboard, stores it and then opens PasswordShareDialog2. The inProgress flag
 * blocks repeated show calls until the flow fails, a login is needed or dismiss succeeds, and it
 * also serves as isShowing. PasswordShareListener receives the dialog's clicks and either switches
 * panels or shares the phrase and closes the dialog together with its activity.
 */
package com.jalnelix.android.wdb.share.panel;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.ShareUrlService;
import com.jalnelix.android.wdb.share.WdShare;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareTextPanelBean;
import com.jalnelix.android.wdb.share.model.PassPhaseResponse;
import com.jalnelix.android.wdb.share.util.ShareUtil2;
import com.jalnelix.android.wdb.share.util.SharePanelParser;
import com.jalnelix.android.wdb.share.view.PasswordShareDialog2;
import com.jalnelix.android.wdb.share.view.ShareDialog;
import com.jalnelix.login.WdLogin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordPanel extends SharePanel {

    private PasswordShareDialog2 dialog;
    private Context context;
    private ShareDialog.ShareItem[] shareItems;
    private PasswordShareListener shareListener;
    private ShareTextPanelBean panelBean;
    private String passPhrase;
    /**
     * Set when show starts; cleared by onCopyFailed, the login redirect, a null dialog or a
     * successful dismiss.
     */
    private boolean inProgress = false;

    public PasswordPanel(Context context, ShareTextPanelBean posterPanelBean) {
        initPanel(context, posterPanelBean);
    }

    public PasswordPanel(Context context, ShareTextPanelBean posterPanelBean, ShareDO.ShareUserInfo userInfo) {
        initPanel(context, posterPanelBean);
        initShareListener(context, posterPanelBean, userInfo);
    }

    private void initPanel(Context context, ShareTextPanelBean textPanelBean) {
        panelType = textPanelBean.panelType;
        this.context = context;
        this.panelBean = textPanelBean;
        shareItems = SharePanelParser.getTextShareItems(textPanelBean, true);
        if (shareItems == null) {
        }
    }

    @Override
    public void setPassPhrase(String passphase) {
        this.passPhrase = passphase;
    }

    @Override
    public String getPassPhrase() {
        return passPhrase;
    }

    /**
     * Called only from the three-argument constructor; the two-argument constructor leaves
     * shareListener null.
     */
    private void initShareListener(Context context, ShareTextPanelBean textPanelBean, ShareDO.ShareUserInfo userInfo) {
        shareListener = new PasswordShareListener(context, textPanelBean.content);
        shareListener.setUserInfo(userInfo);
    }

    @Override
    public void show() {
        // A second show while a fetch or dialog is active is ignored, so repeated taps cannot
        // stack requests or dialogs.
        if (inProgress) {
            return;
        }
        // super.show records exposure before the phrase is known, so exposure is tracked even if
        // fetching later fails.
        super.show();
        inProgress = true;

        // A phrase set earlier through setPassPhrase skips the network call; an empty or null
        // phrase triggers a fetch.
        if (TextUtils.isEmpty(passPhrase)) {
            fetchPassPhrase();
        } else {
            showPasswordDialog();
        }
    }

    private void showPasswordDialog() {
        try {
            dialog = PasswordShareDialog2.newInstance(panelBean);
            // A null dialog ends the flow quietly, without the failure toast.
            if (dialog == null) {
                inProgress = false;
                return;
            }
            dialog.setListener(shareListener);
            dialog.setContentStr(passPhrase);
            dialog.setSwitchListener(switchListener);
            // context must be an AppCompatActivity; any other context throws ClassCastException
            // here, and the catch turns it into the copy-failure path.
            dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "password");
        } catch (Exception e) {
            e.printStackTrace();
            onCopyFailed();
        }
    }

    private void fetchPassPhrase() {
        HashMap<String, Object> extension = getExtensionInfo();
        // Without the "passPhase" entry there are no request parameters, so the flow fails at
        // once.
        if(extension == null || extension.get("passPhase") == null){
            onCopyFailed();
            return;
        }

        Map passphasePara = (Map) extension.get("passPhase");
        // Logged-out users are sent to the login page and the flow ends with inProgress cleared,
        // so a later show starts over.
        if (WdLogin.getInstance().isLogin()) {
            ThorManager.getInstance().getService(ShareUrlService.class)
                    .requestPassPhase(passphasePara, new ThorCallback<PassPhaseResponse>() {
                        @Override
                        public void onSuccess(ThorStatus thorStatus, PassPhaseResponse passPhaseResponse) {
                            onPassPhaseResponse(passPhaseResponse);
                        }

                        @Override
                        public void onFailure(ThorException e) {
                            onCopyFailed();
                        }
                    });
        } else {
            WdLogin.getInstance().jumpToLoginPage(context);
            inProgress = false;
        }
    }

    private void onPassPhaseResponse(PassPhaseResponse passphase) {
        if (passphase == null) {
            onCopyFailed();
            return;
        }
        // The phrase reaches the clipboard before the dialog opens, so the user has it even if the
        // dialog fails; storing it also lets later shows skip the request.
        WdShare.getInstance().shareToClipboard(context, passphase.passPhase);
        setPassPhrase(passphase.passPhase);

        showPasswordDialog();
    }

    private void onCopyFailed() {
        // Posts a failure message, tells the user, frees the panel for another show and asks the
        // switch listener, if one is set, to dismiss the panel.
        WDMessager.getInstance().post("platform_share_fail");
        ToastManager.appDefaultToast(context, "口令复制失败，请稍后重试");
        inProgress = false;
        if (switchListener != null) {
            switchListener.onPanelDismiss();
        }
    }

    @Override
    public void dismiss() {
        try {
            if (dialog == null || dialog.getDialog() == null || !dialog.isVisible()) {
                return;
            }

            dialog.dismissAllowingStateLoss();
            inProgress = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isShowing() {
        // True from the start of show until the flow ends, so it also covers the time spent
        // waiting for the phrase.
        return inProgress;
    }

    private void dismissDialog() {
        dialog.dismissAllowingStateLoss();
        if (dialog.getActivity() != null) {
            dialog.getActivity().finish();
        }
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void setUrl(String url) {

    }

    @Override
    public String getType() {
        return "password";
    }

    @Override
    public void trackExposure() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sceneType",String.valueOf(panelBean.panelType));
            jsonObject.put("scene",panelBean.content.scene);
            WDUT.trackExposure(jsonObject, WDUT.getCurPage(), ShareUtil2.sceneAwakeKey);
        }catch (JSONException e ){
            throw new RuntimeException(e);
        }
    }

    public class PasswordShareListener implements ShareDialog.OnShareListener {
        private String utId = "";
        private String utFrom = "";

        private Context context;
        private ShareTextPanelBean.TextPanel textPanel;
        private ShareDO.ShareUserInfo userInfo;

        public PasswordShareListener(Context context, ShareTextPanelBean.TextPanel textPanel) {
            this.context = context;
            this.textPanel = textPanel;
        }

        public void setUserInfo(ShareDO.ShareUserInfo userInfo) {
            this.userInfo = userInfo;
            if (userInfo != null && userInfo.utInfo != null) {
                this.utId = userInfo.utInfo.id;
                this.utFrom = userInfo.utInfo.from;
            }
        }

        @Override
        public void onShare(int shareId) {
            // Records the panel's invoke type with ShareJump before any branch, so it is set even
            // when the click only switches panels.
            ShareJump.setInvokeType(String.valueOf(invokeType));
            // Ids 0x0c, 102 and 104 switch to the poster panel and 101 to the share panel; any
            // other id shares the stored phrase through ShareJump and then closes the dialog and
            // its activity.
            if (shareId == 0x0c || shareId == 102 || shareId == 104) {
                switchListener.onSwitch("poster");
            } else if (shareId == 101) {
                switchListener.onSwitch("share");
            } else {
                ShareJump.share(context, getPassPhrase(), shareId, utFrom, utId, panelType, getExtensionInfo());
                dismissDialog();
            }
        }
    }
}
