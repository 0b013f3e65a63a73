/*
 * Builds and shows a set of share panels from a ShareDO taken from the launching intent's extras,
 * its array params, or the WDBShareManager singleton. The activity finishes at once when there is
 * no data or no usable panel. onCreate parses the data and asks SharePanelParser for panel beans.
 * It wraps each bean in a concrete SharePanel stored under its getType() key and adds a password
 * panel when none came. When a poster panel exists, it rewrites the poster URL and requests a
 * short link before showing anything. trackAwake shows the first panel and logs an event; panels
 * call back through PanelSwitchListener to swap the visible panel or close the activity.
 */
package com.jalnelix.android.wdb.share;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;
import com.jalnelix.android.wdb.share.bean.panel.SharePanelBean;
import com.jalnelix.android.wdb.share.bean.panel.SharePosterPanelBean;
import com.jalnelix.android.wdb.share.bean.panel.ShareTextPanelBean;
import com.jalnelix.android.wdb.share.bean.response.GetShareUrlResponse;
import com.jalnelix.android.wdb.share.panel.LinkSharePanel;
import com.jalnelix.android.wdb.share.panel.PasswordPanel;
import com.jalnelix.android.wdb.share.panel.PosterPanel;
import com.jalnelix.android.wdb.share.panel.PosterSharePanel;
import com.jalnelix.android.wdb.share.panel.SharePanel;
import com.jalnelix.android.wdb.share.panel.TextSharePanel;
import com.jalnelix.android.wdb.share.util.SharePanelParser;
import com.jalnelix.android.wdb.share.util.ShareUtil2;
import com.vidan.android.navtomain.ActivityStore;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharePanelActivity extends DefaultActivity implements IForbidPage, WDBShareManager.PanelSwitchListener {

    /**
     * Panels keyed by each panel's getType(); the code looks them up with the same strings used
     * for panelKey, and a later panel with the same key replaces an earlier one.
     */
    private Map<String, SharePanel> panelMap = new HashMap<>();
    /**
     * Key of the panel that trackAwake shows first, derived in onCreate from the first parsed
     * bean's type.
     */
    private String panelKey;
    /**
     * Share payload for this screen; if it stays null after all sources are tried, onCreate
     * finishes.
     */
    private ShareDO shareData;

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 right after super.finish suppresses the default close animation, so the
        // panels vanish without a window transition.
        overridePendingTransition(0, 0);
        ActivityStore.detectAppTask(this);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Each of the three start overrides reports to ActivityStore.recordStartNext; here it runs
        // after super, while startActivityIfNeeded reports first because it returns the super
        // result directly.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the activity opens without an enter animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // On API 21 and later the status bar turns transparent and the layout extends beneath it;
        // from API 23 the light-status-bar flag is added too, giving dark status icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            int uiFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        }
        // Deletes files prefixed wdb_share_temp_ in the app files directory before any panel is
        // built.
        clearTempFiles();

        setContentView(R.layout.wdb_share_activity_poster);
        //处理入参
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The "share" key is tried before "newShareDO"; the value may be a JSON string, a
            // ShareDO, or a Map, which is serialised back to JSON and parsed into a ShareDO.
            Serializable object = getIntent().getExtras().getSerializable("share");
            if (object == null) {
                object = getIntent().getExtras().getSerializable("newShareDO");
            }
            if (object instanceof String) {
                shareData = JSON.parseObject((String) object, ShareDO.class);
            } else if (object instanceof ShareDO) {
                shareData = (ShareDO) object;
            } else if (object instanceof Map) {
                shareData = JSON.parseObject(JSON.toJSONString(object), ShareDO.class);
            }
        } else if (getIntent() != null && getArrayParams() != null && getArrayParams().containsKey("newShareDO")) {
            String jsonStr = (String) getArrayParams().get("newShareDO");
            shareData = JSON.parseObject(jsonStr, ShareDO.class);
        }

        // Last source: jumpToSharePanel stores payloads that isTooLarge flags in the singleton
        // instead of putting them in the intent.
        if (shareData == null) {
            shareData = WDBShareManager.getInstance().getLargeData();
        }

        if (shareData == null) {
            finish();
            return;
        }

        final ShareDO.ShareHeaderBean headerInfo = shareData.headerInfo;
        List<SharePanelBean> panelList = SharePanelParser.getPanels(this, shareData, shareData.invokeType);
        // A null or empty panel list ends the activity at once.
        if (panelList == null || panelList.size() == 0) {
            finish();
            return;
        }
        // Only the first bean picks the initial panel; e.g. beans [type 2, type 1] show "poster"
        // first, type 104 also maps to "poster", and any unknown type falls back to "share".
        int firstType = panelList.get(0).panelType;
        if (firstType == 1) { //link
            panelKey = "share";
        } else if (firstType == 2) {
            panelKey = "poster";
        } else if (firstType == 3) {
            panelKey = "text";
        } else if (firstType == 4) {
            panelKey = "password";
        } else if (firstType == 104) {
            panelKey = "poster";
        } else {
            panelKey = "share";
        }

        // Toasts are switched off globally on WdShare only when userInfo.needShowToast is exactly
        // 0; missing userInfo or a null flag turns them on.
        if (shareData.userInfo != null && shareData.userInfo.needShowToast != null && shareData.userInfo.needShowToast == 0) {
            WdShare.getInstance().setNeedShowToast(false);
        } else {
            WdShare.getInstance().setNeedShowToast(true);
        }

        // Each bean is cast to the bean class matching its panelType, and other types are skipped;
        // if a panel of type 1 to 4 reports isAutoShare, the activity finishes and no later bean
        // is processed, while type 104 never makes that check.
        for (SharePanelBean panelBean : panelList) {
            if (panelBean.panelType == 1) { //link
                ShareLinkPanelBean linkPanelBean = (ShareLinkPanelBean) panelBean;
                SharePanel panel = new LinkSharePanel(this, linkPanelBean, shareData);
                // The link panel receives pageKey as share text, whereas the other panel types
                // receive extensionInfo instead.
                panel.setShareText(shareData.pageKey);
                if (panel.isAutoShare()) {
                    finish();
                    return;
                }
                panel.setSwitchListener(this);
                panelMap.put(panel.getType(), panel);
            } else if (panelBean.panelType == 2) { //poster
                SharePanel panel;
                // panelStyle -1 selects PosterSharePanel and any other value selects PosterPanel;
                // type 104 uses the same rule.
                if (shareData.panelStyle == -1) {
                    panel = new PosterSharePanel(this, (SharePosterPanelBean) panelBean, headerInfo, shareData.userInfo);
                } else {
                    panel = new PosterPanel(this, (SharePosterPanelBean) panelBean, headerInfo, shareData.userInfo);
                }
                panel.setExtensionInfo(shareData.extensionInfo);
                if (panel.isAutoShare()) {
                    finish();
                    return;
                }
                panel.setSwitchListener(this);
                panelMap.put(panel.getType(), panel);
            } else if (panelBean.panelType == 3) { //text
                SharePanel panel = new TextSharePanel(this, (ShareTextPanelBean) panelBean, headerInfo, shareData.userInfo);
                panel.setExtensionInfo(shareData.extensionInfo);
                if (panel.isAutoShare()) {
                    finish();
                    return;
                }
                panel.setSwitchListener(this);
                panelMap.put(panel.getType(), panel);
            } else if (panelBean.panelType == 4) { //password
                SharePanel panel = new PasswordPanel(this, (ShareTextPanelBean) panelBean, shareData.userInfo);
                panel.setExtensionInfo(shareData.extensionInfo);
                if (panel.isAutoShare()) {
                    finish();
                    return;
                }
                panel.setSwitchListener(this);
                panelMap.put(panel.getType(), panel);
            } else if (panelBean.panelType == 104) {
                SharePanel panel;
                if (shareData.panelStyle == -1) {
                    panel = new PosterSharePanel(this, (SharePosterPanelBean) panelBean, headerInfo, shareData.userInfo);
                } else {
                    panel = new PosterPanel(this, (SharePosterPanelBean) panelBean, headerInfo, shareData.userInfo);
                }
                panel.setExtensionInfo(shareData.extensionInfo);
                panel.setSwitchListener(this);
                panelMap.put(panel.getType(), panel);
            }
        }

        // Reached empty only when every bean had an unrecognised type.
        if (panelMap.size() == 0) {
            finish();
            return;
        }

        //添加口令面板
        if (panelMap.get("password") == null) {
            ShareTextPanelBean textPanelBean = new ShareTextPanelBean();
            textPanelBean.panelType = 4;
            textPanelBean.content = new ShareTextPanelBean.TextPanel();
            textPanelBean.desc = "";
            SharePanel passwordPanel = new PasswordPanel(this, textPanelBean, shareData.userInfo);
            passwordPanel.setExtensionInfo(shareData.extensionInfo);
            passwordPanel.setSwitchListener(this);
            panelMap.put(passwordPanel.getType(), passwordPanel);
        }

        //获取海报页短链
        if (panelMap.get("poster") != null) {
            SharePanel panel = panelMap.get("poster");
            String posterUrl = panelMap.get("poster").getUrl();
            // The poster URL gets link parameters through ShareJump.addLinkParam; a PosterPanel
            // whose posterType is 100 gets the tag screenSnapshotShare instead of NewBuyerQRCode.
            String linkUrl = ShareJump.addLinkParam(getApplicationContext(), posterUrl, 12, "NewBuyerQRCode");
            if (panel instanceof PosterPanel && ((PosterPanel) panel).getPosterType() == 100) {
                linkUrl = ShareJump.addLinkParam(getApplicationContext(), posterUrl, 12, "screenSnapshotShare");
            }
            // The long URL is stored first, so the poster keeps a usable link when shortening
            // fails or returns nothing.
            panelMap.get("poster").setUrl(linkUrl);

            Map<String, String> param = new HashMap<>(1);
            // Non-ASCII characters are encoded before the URL is sent to ShareUrlService.
            param.put("url", ShareUtil2.encodeNonAsciiChars(linkUrl));
            // trackAwake runs from both the success and failure callbacks, so no panel appears
            // until this request returns; the callback is tied to this activity's lifecycle.
            ThorManager.getInstance().getService(ShareUrlService.class)
                    .getShareUrl(param, new ThorLifecycleCallback(SharePanelActivity.this) {
                        @Override
                        public void onSuccessWithLifecycle(ThorStatus status, Object result) {
                            GetShareUrlResponse response = (GetShareUrlResponse) result;
                            onShareUrlResult(status, response);
                        }

                        @Override
                        public void onFailureWithLifecycle(ThorException exception) {
                            trackAwake();
                        }

                        public void onShareUrlResult(ThorStatus status, GetShareUrlResponse response) {
                            // A null response leaves the long URL set above in place.
                            if (response != null) {
                                panelMap.get("poster").setUrl(response.shareUrl);
                            }
                            trackAwake();
                        }
                    });
        } else {
            // Without a poster panel, the first panel is shown immediately.
            trackAwake();
        }
    }

    /**
     * Shows the panel stored under panelKey, or nothing if that key is absent, then logs
     * wdb_share_awake with invokeType, plus takeScreenShot and originShareUrl (sent as shareUrl)
     * when extensionInfo holds them.
     */
    private void trackAwake() {
        //拉起面板
        SharePanel panel = panelMap.get(panelKey);
        if (panel != null) {
            panel.show();
        }
        //埋点
        NullMap pointData = new NullMap<>();
        pointData.put("invokeType", String.valueOf(shareData.invokeType));
        if (shareData.extensionInfo != null && shareData.extensionInfo.containsKey("takeScreenShot")) {
            pointData.put("takeScreenShot", shareData.extensionInfo.get("takeScreenShot"));
        }
        if (shareData.extensionInfo != null && shareData.extensionInfo.containsKey("originShareUrl")) {
            pointData.put("shareUrl", shareData.extensionInfo.get("originShareUrl"));
        }
        WDUT.trackClickEvent("wdb_share_awake", pointData);
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    public void onSwitch(String panelType) {
        // Empty or unknown types are ignored, leaving the current panel visible; otherwise every
        // panel is dismissed before the target is shown.
        if (hasPanel(panelType)) {
            for (SharePanel panel : panelMap.values()) {
                panel.dismiss();
            }
            SharePanel sharePanel = panelMap.get(panelType);
            if (sharePanel != null) {
                sharePanel.show();
            }
        }
    }

    @Override
    public void onPanelDismiss() {
        // Called when a panel closes; if no panel is still showing, finish is posted 250 ms later
        // and skipped if the activity is already finishing.
        boolean isShowing = false;
        for (SharePanel panel : panelMap.values()) {
            if (panel.isShowing()) {
                isShowing = true;
            }
        }
        if (!isShowing) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }, 250);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posts platform_share_cancel with Integer.MAX_VALUE through WDMessager before finishing.
        WDMessager.getInstance().post("platform_share_cancel", Integer.MAX_VALUE);
        finish();
    }

    private boolean hasPanel(String type) {
        // Null or empty types count as absent, as do keys with no panel.
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return panelMap.get(type) != null;
    }

    private void clearTempFiles() {
        File file = ShareUtil2.getAppFilesDir(getApplicationContext());
        // A missing path, a non-directory or an empty listing leaves nothing to do; delete results
        // are not checked, and any exception is printed and swallowed.
        if (!file.exists()) {
            return;
        }
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    return;
                }
                for (int i = 0, size = files.length; i < size; i++) {
                    File f = files[i];
                    if (f.getName() != null && f.getName().startsWith("wdb_share_temp_")) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
