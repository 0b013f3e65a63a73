/*
 * Keeps the poster panel's beans and builds a MultiPosterShareDialog fragment each time show()
 * runs, handing it the poster listener, the switch listener and the optional header bean.
 * PosterShareListener handles poster actions: 101 and 103 switch to the share or text panel. Any
 * other action shares the bitmap through ShareJump, logs a click event, dismisses the dialog and
 * finishes its activity. The shown flag tracks visibility inside this class instead of asking the
 * fragment.
 */
package com.jalnelix.android.wdb.share.panel;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.share.MultiPosterShareDialog;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.SharePosterPanelBean;
import com.jalnelix.android.wdb.share.util.ShareUtil2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PosterSharePanel extends SharePanel {
    private ShareDO.ShareHeaderBean headerBean;//分销分享信息dialog内容
    private Context context;
    private SharePosterPanelBean panelBean;
    private PosterShareListener listener;
    private MultiPosterShareDialog posterDialog;
    private boolean shown = false;

    public PosterSharePanel(Context context, SharePosterPanelBean panelBean) {
        this(context, panelBean, null);
    }

    /**
     * initListener is not called here, so listener stays null when show() hands it to the dialog.
     */
    public PosterSharePanel(Context context, SharePosterPanelBean panelBean, ShareDO.ShareHeaderBean headerBean) {
        initPanel(context, headerBean, panelBean);
    }

    public PosterSharePanel(Context context, SharePosterPanelBean panelBean, ShareDO.ShareHeaderBean headerBean, ShareDO.ShareUserInfo shareUserInfo) {
        initPanel(context, headerBean, panelBean);
        initListener(shareUserInfo);
    }

    private void initPanel(Context context, ShareDO.ShareHeaderBean headerBean, SharePosterPanelBean panelBean) {
        this.panelType = panelBean.panelType;
        this.context = context;
        this.panelBean = panelBean;
        this.headerBean = headerBean;
    }

    @Override
    public String getUrl() {
        // Reads and writes panelBean.content.url in place, so a URL set here is what the dialog
        // gets from panelBean on the next show().
        return panelBean.content.url;
    }

    @Override
    public void setUrl(String url) {
        panelBean.content.url = url;
    }

    @Override
    public void setPassPhrase(String passPhrase) {
    }

    @Override
    public String getPassPhrase() {
        return null;
    }

    private void initListener(ShareDO.ShareUserInfo shareUserInfo) {
        listener = new PosterShareListener(context);
        listener.setUserInfo(shareUserInfo);
    }

    @Override
    public String getType() {
        return "poster";
    }

    @Override
    public void show() {
        super.show();
        try {
            // A new fragment is built on every show(); a null result ends here and leaves shown
            // unchanged.
            posterDialog = MultiPosterShareDialog.newInstance(panelBean);
            if (posterDialog == null) {
                return;
            }
            posterDialog.setPosterShareListener(listener);
            posterDialog.setSwitchListener(switchListener);
            if (headerBean != null && posterDialog != null) {
                posterDialog.setHeaderBean(headerBean);
            }
            // context must be an AppCompatActivity; any other type throws ClassCastException,
            // which the catch swallows, so shown stays false.
            posterDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "poster");
            shown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            // shown is cleared only when the fragment has a dialog and is visible; in the other
            // cases it keeps its value.
            if (posterDialog == null || posterDialog.getDialog() == null) {
                return;
            }
            if (posterDialog.isVisible()) {
                posterDialog.dismissAllowingStateLoss();
                shown = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isShowing() {
        return shown;
    }

    @Override
    public void trackExposure() {
        try {
            JSONObject properties = new JSONObject();
            properties.put("sceneType", String.valueOf(panelBean.panelType));
            properties.put("scene", panelBean.content.scene);
            WDUT.trackExposure(properties, WDUT.getCurPage(), ShareUtil2.sceneAwakeKey);
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so exposure tracking fails loudly instead of
            // sending partial properties.
            throw new RuntimeException(e);
        }
    }

    public class PosterShareListener {
        private Context context;
        private String utFrom = "";
        private String utId = "";
        private ShareDO.ShareUserInfo userInfo;

        public PosterShareListener(Context context) {
            this.context = context;
        }

        public void setUserInfo(ShareDO.ShareUserInfo shareUserInfo) {
            this.userInfo = shareUserInfo;
            if (shareUserInfo != null && shareUserInfo.utInfo != null) {
                utId = shareUserInfo.utInfo.id;
                utFrom = shareUserInfo.utInfo.from;
            }
        }

        public void onPosterAction(int action, int posterType, Bitmap bitmap) {
            ShareJump.setInvokeType(String.valueOf(invokeType));
            if (action == 101) {
                switchListener.onSwitch("share");
                return;
            } else if (action == 103) {
                switchListener.onSwitch("text");
                return;
            }
            // Actions 1 and 2 are renumbered to 10 and 11 before sharing; other actions pass
            // through unchanged.
            if (action == 1) {
                action = 10;
            } else if (action == 2) {
                action = 11;
            }
            ShareJump.share(context, bitmap, action, utFrom, null, utId, panelType, getExtensionInfo());
            Map map = new NullMap<>();
            map.put("posterType", String.valueOf(posterType));
            map.put("invokeType", invokeType);
            // The click event carries originShareUrl only when the extension info has that key.
            if (getExtensionInfo() != null && getExtensionInfo().containsKey("originShareUrl")) {
                map.put("shareUrl", getExtensionInfo().get("originShareUrl"));
            }
            WDUT.trackClickEvent("wdb_share_poster", map);
            // posterDialog is the fragment built by the most recent show(), which is the one that
            // received this listener.
            posterDialog.dismissAllowingStateLoss();
            if (posterDialog.getActivity() != null) {
                posterDialog.getActivity().finish();
            }
        }
    }

}
