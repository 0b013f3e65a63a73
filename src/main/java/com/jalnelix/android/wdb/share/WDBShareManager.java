/*
 * Launches the share panel activity and carries payloads to it, with a singleton holding oversized
 * ShareDO data and static fields holding bitmaps. jumpToSharePanel drops calls arriving within 100
 * ms of the last accepted one. It then either puts the ShareDO into intent extras or, when
 * isTooLarge says so, stores it for SharePanelActivity to read through getLargeData.
 * jumpToShotSharePoster wraps a screenshot URL in a one-panel poster ShareDO, keeps the bitmap in
 * shotBitmap and launches through the same path. The file also declares the listener interfaces
 * for share results and panel switching.
 */
package com.jalnelix.android.wdb.share;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;
import com.jalnelix.android.wdb.share.bean.panel.SharePosterPanelBean;
import com.jalnelix.android.wdb.share.model.ShotTemplateModel;

import java.util.HashMap;
import java.util.Map;

public class WDBShareManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile WDBShareManager mInstance;
    private BezierPointEvaluator mHelper = new BezierPointEvaluator();
    /**
     * Written only by setShareDO and never cleared here, so it holds the last large payload until
     * it is replaced.
     */
    private ShareDO mLargeData;

    /**
     * Time of the last accepted jumpToSharePanel call, shared across all callers because it is
     * static.
     */
    private static long launchTimeStamp;

    public static WDBShareManager getInstance() {
        if (mInstance == null) {
            synchronized (WDBShareManager.class) {
                if (mInstance == null) {
                    mInstance = new WDBShareManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 设置大ShareDO
     */
    public void setShareDO(ShareDO data) {
        mLargeData = data;
    }

    public ShareDO getLargeData() {
        return mLargeData;
    }

    public static Bitmap shotBitmap;

    /**
     * 特殊处理唤起分享面板的逻辑，强行传入一张截屏海报
     * @param context 上下文
     * @param shotUrl 截屏页面的链接
     * @param shotBitmap 截屏用的bitmap
     */
    public static void jumpToShotSharePoster(Context context, String shotUrl, Bitmap shotBitmap) {
        // A null bitmap aborts the launch entirely.
        if (shotBitmap == null) {
            return;
        }
        ShareDO shareDO = new ShareDO();
        // isNeedSetDO makes isTooLarge return true, so this payload goes through the singleton;
        // panelStyle 1, not being -1, makes SharePanelActivity build a PosterPanel.
        shareDO.panelStyle = 1;
        shareDO.invokeType = 1;
        shareDO.isNeedSetDO = true;

        Map<String, Object> extensionInfo = new HashMap<>();
        extensionInfo.put("HD", true);
        //原始分享链接
        extensionInfo.put("originShareUrl", shotUrl);
        //截屏分享标记
        extensionInfo.put("takeScreenShot", 1);
        shareDO.extensionInfo = extensionInfo;

        // One poster bean of type 2 whose content holds a single template of postType 100 pointing
        // at shotUrl.
        shareDO.panelList = new JSONArray();
        SharePosterPanelBean posterPanelBean = new SharePosterPanelBean();

        posterPanelBean.panelType = 2;
        shareDO.panelList.add(posterPanelBean);

        SharePosterPanelBean.PosterPanel posterPanel = new SharePosterPanelBean.PosterPanel();
        posterPanel.url = shotUrl;
        posterPanelBean.content = posterPanel;
        posterPanel.postList = new JSONArray();

        posterPanel.scene = "21_1_2_5_7";
        posterPanel.forwardPoster = false;

        ShotTemplateModel.ShotTemplateModelBean poster = new ShotTemplateModel.ShotTemplateModelBean();
        poster.url = shotUrl;
        // The bitmap is kept in a static field rather than inside the ShareDO.
        WDBShareManager.shotBitmap = shotBitmap;

        ShotTemplateModel template = new ShotTemplateModel();
        template.postType = 100;
        template.content = poster;
        posterPanel.postList.add(JSONObject.toJSON(template));

        jumpToSharePanel(context, shareDO);
    }

    public static void jumpToSharePanel(Context context, ShareDO shareData) {
        // 防止短时间内重复唤起
        if (System.currentTimeMillis() - launchTimeStamp < 100) {
            return;
        }
        launchTimeStamp = System.currentTimeMillis();

        if (isTooLarge(shareData)) {
            WDBShareManager.getInstance().setShareDO(shareData);
            Nav.from(context).toUri("weidianbuyer://wdb/share_panel");
        } else {
            // The same object goes under both keys that SharePanelActivity checks, "share" first.
            Bundle bundle = new Bundle();
            bundle.putSerializable("share", shareData);
            bundle.putSerializable("newShareDO", shareData);
            Nav.from(context).withExtras(bundle).disallowLoopback().toUri("weidianbuyer://wdb/share_panel");
        }
    }

    public void jumpToSharePanel(Context context, ShareDO shareData, ShareResultListener listener) {
        jumpToSharePanel(context, shareData);
        // The listener is registered only after the launch call, including when the launch was
        // dropped by the debounce.
        setShareResultListener(listener);
    }

    private static Activity getTopActivity() {
        try {
            Application application = Globals.getApplication();
            if (application instanceof KDApplication) {
                return ((KDApplication) application).getTopicActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setShareResultListener(ShareResultListener listener) {
        mHelper.setShareResultListener(listener);
    }

    /**
     * A null payload returns false and takes the extras path; isNeedSetDO returns true; otherwise
     * the result depends on link panel images or the toString length.
     */
    private static boolean isTooLarge(ShareDO shareData) {
        if (shareData == null) {
            return false;
        }

        if (shareData.isNeedSetDO) {
            return true;
        }

        //图片存入到内存中
        JSONArray panelList = shareData.panelList;
        if (panelList != null && panelList.size() > 0) {
            for (int i = 0, size = panelList.size(); i < size; i++) {
                Object object = panelList.get(i);
                // The first link panel carrying an image has that image copied into thumbBitmapWf
                // and cleared from the bean before returning true, so this check changes the
                // payload.
                if (object instanceof ShareLinkPanelBean) {
                    ShareLinkPanelBean.LinkPanel linkPanel = ((ShareLinkPanelBean) object).content;
                    if (linkPanel != null && linkPanel.image != null) {
                        thumbBitmapWf = linkPanel.image.copy(linkPanel.image.getConfig(), true);
                        linkPanel.image = null;
                        return true;
                    }
                }
            }
        }

        // Anything whose toString() exceeds 10000 characters is also treated as too large.
        return shareData.toString().length() > 10000;
    }

    public static final int[] WDB_SHARE_RESOURCE = {
            R.layout.wdb_share_dialog, R.layout.wdb_share_view,
            R.drawable.wdb_share_ic_weibo, R.drawable.wdb_share_ic_wechat,
            R.drawable.wdb_share_ic_wechat_friend, R.drawable.wdb_share_ic_qq,
            R.drawable.wdb_share_ic_qqzone, R.drawable.wdb_share_ic_link,
            R.drawable.wdb_share_ic_save, R.drawable.wdb_share_ic_poster,
            R.drawable.wdb_share_ic_wechat, R.drawable.wdb_share_ic_wd_friend,
            R.drawable.wdb_share_ic_wechat_friend, R.drawable.wdb_share_ic_dot};

    /**
     * 带分享结果的监听
     */
    public interface ShareResultListener {
        void onShareComplete(int platformType, Map<String, Object> data);

        void onShareError(int platformType, Map<String, Object> data, String msg);

        void onShareCancel(int platformType, Map<String, Object> data);
    }

    /**
     * 在ShareResultListener基础上多处理点击事件
     */
    public interface ShareLifeListener extends ShareResultListener {
        void onShareClick(int platformType);
    }

    /**
     * Implemented by SharePanelActivity and passed to each panel through setSwitchListener;
     * onSwitch receives a panel key and onPanelDismiss reports a closed panel.
     */
    public interface PanelSwitchListener {
        void onSwitch(String panelType);
        void onPanelDismiss();
    }

    /**
     * Holds the mutable copy of a link panel image taken by isTooLarge.
     */
    public static Bitmap thumbBitmapWf;
}
