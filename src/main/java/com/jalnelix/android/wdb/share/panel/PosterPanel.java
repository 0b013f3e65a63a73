/*
 * Share panel for posters. The constructor builds a PosterShareAction. When the panel data names a
 * directScene and holds a default poster, it shares that poster at once and marks the panel
 * autoShare, so no dialog is needed. Otherwise show opens NewPosterShareDialog wired to the same
 * action, the extension info, the switch listener and an optional header. PosterShareAction
 * handles each share pick: it switches panels for some ids, remaps others, shares by url or
 * bitmap, records a click event and closes the dialog with its activity.
 */
package com.jalnelix.android.wdb.share.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.share.NewPosterShareDialog;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.SharePosterPanelBean;
import com.jalnelix.android.wdb.share.bean.poster.SharePosterBean;
import com.jalnelix.android.wdb.share.bean.poster.SharePosterDefault;
import com.jalnelix.android.wdb.share.util.ShareUtil2;
import com.jalnelix.android.wdb.share.util.SharePanelParser;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PosterPanel extends SharePanel {

    private NewPosterShareDialog dialog;
    private Context context;
    private SharePosterPanelBean panelBean;
    private ShareDO.ShareHeaderBean headerBean;
    /**
     * Set only after the dialog is shown and cleared only by a successful dismiss.
     */
    private boolean dialogShown = false;
    private PosterShareAction shareAction;

    public PosterPanel(Context context, SharePosterPanelBean posterPanelBean) {
        this(context, posterPanelBean, null);
    }

    public PosterPanel(Context context, SharePosterPanelBean posterPanelBean, ShareDO.ShareHeaderBean headerBean) {
        this(context, posterPanelBean, headerBean, null);
    }

    public PosterPanel(Context context, SharePosterPanelBean posterPanelBean, ShareDO.ShareHeaderBean headerBean, ShareDO.ShareUserInfo userInfo) {
        // initUserInfo must run before sendDefaultPoster, because the direct share goes through
        // shareAction.
        initPanel(context, headerBean, posterPanelBean);
        initUserInfo(userInfo);
        if (sendDefaultPoster(posterPanelBean)) {
            autoShare = true;
        }
    }

    private void initPanel(Context context, ShareDO.ShareHeaderBean headerBean, SharePosterPanelBean posterPanelBean) {
        panelType = posterPanelBean.panelType;
        this.context = context;
        this.panelBean = posterPanelBean;
        this.headerBean = headerBean;
    }

    @Override
    public String getUrl() {
        return panelBean.content.url;
    }

    @Override
    public void setUrl(String url) {
        panelBean.content.url = url;
    }

    /**
     * 若存在默认海报， 直接分享
     * @param posterPanelBean 模板bean
     * @return 是否直接分享默认海报
     */
    private boolean sendDefaultPoster(SharePosterPanelBean posterPanelBean) {
        // No directScene means the user has to pick a target, so nothing is shared here.
        if (TextUtils.isEmpty(posterPanelBean.content.directScene)) {
            return false;
        }

        // Only the first SharePosterDefault in the parsed list is shared, since the loop returns
        // right after it; a list without one returns false.
        for (SharePosterBean posterBean : SharePanelParser.parsePosters(posterPanelBean.content.postList)) {
            if (posterBean instanceof SharePosterDefault) {
                String directScene = posterPanelBean.content.directScene;
                String imgUrl = ((SharePosterDefault) posterBean).content.img;
                boolean needDownloadOrigin = (((SharePosterDefault) posterBean).content.downloadOriginImage == 1);
                // Inline base64 image data is decoded to a bitmap and shared without a url;
                // anything else is treated as a url.
                if (ShareUtil2.isBase64ImageData(imgUrl)) {
                    // directScene must be a decimal integer string, because parseInt throws on
                    // anything else.
                    shareAction.share(Integer.parseInt(directScene), posterBean.postType, ShareUtil2.decodeBase64Image(imgUrl), null);
                }else{
                    if (needDownloadOrigin) {
                        // Appends originDownload=1 to the url's query, after any parameters
                        // already there, when downloadOriginImage is 1.
                        Uri uri = Uri.parse(imgUrl).buildUpon()
                                .appendQueryParameter("originDownload", "1")
                                .build();
                        imgUrl = uri.toString();
                    }

                    shareAction.share(Integer.parseInt(directScene), posterBean.postType, null, imgUrl);
                }
                return true;
            }
        }
        return false;
    }

    private void initUserInfo(ShareDO.ShareUserInfo userInfo) {
        shareAction = new PosterShareAction(context);
        shareAction.setUserInfo(userInfo);
    }

    /**
     * @return 海报类型
     */
    public int getPosterType() {
        return NewPosterShareDialog.getPostType(panelBean);
    }

    @Override
    public void show() {
        // Tracks exposure first, so exposure is recorded even if the dialog cannot be created.
        super.show();
        try {
            dialog = NewPosterShareDialog.newInstance(panelBean);
            // A null dialog leaves dialogShown false, so isShowing keeps reporting false.
            if (dialog == null) {
                return;
            }
            dialog.setPanelListener(shareAction);
            dialog.setExtensionInfo(getExtensionInfo());
            dialog.setPanelSwitchListener(switchListener);
            if (headerBean != null && dialog != null) {
                dialog.setShareHeader(headerBean);
            }

            // context must be an AppCompatActivity; a ClassCastException or any other failure is
            // only printed, and dialogShown stays false.
            dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "poster");
            dialogShown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            if (dialog == null || dialog.getDialog() == null || !dialog.isVisible()) {
                return;
            }

            dialog.dismissAllowingStateLoss();
            dialogShown = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isShowing() {
        return dialogShown;
    }

    @Override
    public void setPassPhrase(String passphase) {
    }

    @Override
    public String getPassPhrase() {
        return null;
    }

    @Override
    public String getType() {
        return "poster";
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

    public class PosterShareAction {

        private String utId = "";
        private String utFrom = "";
        private Context context;
        private ShareDO.ShareUserInfo userInfo;

        public PosterShareAction(Context context) {
            this.context = context;
        }

        public void setUserInfo(ShareDO.ShareUserInfo userInfo) {
            this.userInfo = userInfo;
            if (userInfo != null && userInfo.utInfo != null) {
                this.utId = userInfo.utInfo.id;
                this.utFrom = userInfo.utInfo.from;
            }
        }

        public void share(int shareId, int posterType, Bitmap bitmap, String posterUrl) {

            ShareJump.setInvokeType(String.valueOf(invokeType));
            // 101 and 103 switch to the share and text panels only when a switch listener is set;
            // otherwise they fall through and are shared like any other id, as happens during the
            // constructor's direct share.
            if (shareId == 101 && switchListener != null) {
                switchListener.onSwitch("share");
                return;
            }
            if (shareId == 103 && switchListener != null) {
                switchListener.onSwitch("text");
                return;
            }

            // Ids 0x01 and 0x02 are remapped to 0x0A and 0x0B before sharing, so a pick of 1
            // reaches ShareJump as 10 and a pick of 2 as 11; other ids pass unchanged.
            if (shareId == 0x01){
                shareId = 0x0A;
            }else if (shareId == 0x02){
                shareId = 0x0B;
            }


            // A non-empty posterUrl takes priority over the bitmap; the direct default-poster path
            // passes exactly one of the two.
            if (!TextUtils.isEmpty(posterUrl)) {
                ShareJump.share(context, posterUrl, shareId, utFrom, null, utId, panelType, getExtensionInfo());
            } else {
                ShareJump.share(context, bitmap, shareId, utFrom, null, utId, panelType, getExtensionInfo());
            }

            // The click event carries the poster type, the invoke type and, when the extension
            // info holds originShareUrl, that value as shareUrl.
            Map<String, Object> map = new NullMap<>();
            map.put("posterType", posterType);
            map.put("invokeType", invokeType);
            if (getExtensionInfo() != null && getExtensionInfo().containsKey("originShareUrl")){
                map.put("shareUrl", getExtensionInfo().get("originShareUrl"));
            }
            WDUT.trackClickEvent("wdb_share_poster", map);

            // During the constructor's direct share no dialog exists yet, so the method stops
            // here; after a pick in the dialog it closes the dialog and finishes the activity
            // hosting it.
            if (dialog == null) {
                return;
            }
            dialog.dismissAllowingStateLoss();
            if (dialog.getActivity() != null) {
                dialog.getActivity().finish();
            }
        }
    }

}
