/*
 * Base for share panels: it holds state that subclasses and their listeners read, such as
 * extension info, share text, the switch listener, panel and invoke types and autoShare, and it
 * declares the show, dismiss, tracking, phrase and url contract. show in the base only tracks
 * exposure, so subclasses call super.show before opening their own UI.
 */
package com.jalnelix.android.wdb.share.panel;

import com.jalnelix.android.wdb.share.WDBShareManager;

import java.util.HashMap;
import java.util.Map;

public abstract class SharePanel {

    private HashMap<String, Object> extensionInfo;

    public HashMap<String, Object> getExtensionInfo() {
        return extensionInfo;
    }

    public void setExtensionInfo(Map<String, Object> extensionInfo) {
        // A HashMap or null is kept as the same reference, so later changes by the caller show
        // through; any other Map is copied into a new HashMap.
        this.extensionInfo = extensionInfo == null || extensionInfo instanceof HashMap
                ? (HashMap<String, Object>) extensionInfo : new HashMap<>(extensionInfo);
    }

    protected String shareText;
    public void setShareText(String shareText){
        this.shareText = shareText;
    }

    public String getShareText() {
        return shareText;
    }

    protected WDBShareManager.PanelSwitchListener switchListener;
    public void setSwitchListener(WDBShareManager.PanelSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    protected int panelType;
    /**
     * 调用方式
     */
    protected int invokeType;

    public void setInvokeType(int invokeType) {
        this.invokeType = invokeType;
    }

    /**
     * 是否自动分享， 用户行为直接分享，不给面板
     */
    protected boolean autoShare = false;

    public boolean isAutoShare() {
        return autoShare;
    }

    public void show() {
        trackExposure();
    }

    public abstract void dismiss();

    public abstract boolean isShowing();

    public abstract void trackExposure();

    /**
     * 设置分享时的passphase
     */
    public abstract void setPassPhrase(String passphase);

    /**
     * 获取分享时的passphase
     */
    public abstract String getPassPhrase();

    public abstract void setUrl(String url);

    public abstract String getUrl();

    public abstract String getType();
}
