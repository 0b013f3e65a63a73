/*
 * Acts as a navigation preprocessor that, for a URI with a host and a path of /ar or /ar_card,
 * installs a share callback on the shared AR manager before navigation goes on. When the AR screen
 * later reports a share click, the callback turns the activity's share info into a share request
 * with one link panel. It then opens the share panel from the application context. A URI with no
 * data or no host gets false, and every other URI gets true, whether or not a listener was set.
 */
package com.jalnelix.android.wdb.route.processor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.ar.VdARMainActivity;
import com.jalnelix.android.wdb.ar.model.ShareInfo;
import com.jalnelix.android.wdb.ar.response.ARGetActivityResponse;
import com.jalnelix.android.wdb.ar.util.ShowARManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;

public class ARPreprocessor implements Nav.NavPreprocessor {
    @Override
    public boolean beforeNavTo(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return false;
        }
        String host = uri.getHost();
        String path = uri.getPath();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        if ((!TextUtils.isEmpty(path)) && (path.equals("/ar") || path.equals("/ar_card"))) {
            // Plain assignment replaces any listener left by an earlier AR navigation, while URIs
            // with other paths leave the previous one in place.
            ShowARManager.Companion.getManager().onShareListener = new VdARMainActivity.OnShareListener() {
                @Override
                public void onShareClick(ARGetActivityResponse response) {
                    jumpToSharePanel(response);
                }
            };
        }

        return true;
    }

    /**
     * 跳转到分享面板
     *
     * @param response 活动信息
     */
    private void jumpToSharePanel(ARGetActivityResponse response) {
        // Assumes the response, its activity and its share info are all non-null, since a null at
        // any step throws here.
        ShareInfo shareInfo = response.getArActivity().getShareInfo();
        ShareDO shareDO = new ShareDO();
        shareDO.panelStyle = 1;
        ShareDO.ShareUserInfo userInfo = new ShareDO.ShareUserInfo();
        userInfo.wdFriendTitle = shareInfo.getTitle();
        userInfo.wdFriendSubTitle = shareInfo.getSubTitle();
        userInfo.utInfo = new ShareDO.ShareUtInfo();
        shareDO.userInfo = userInfo;

        //构造链接分享面板对应的数据
        ShareLinkPanelBean shareLinkPanelBean = new ShareLinkPanelBean();
        ShareLinkPanelBean.LinkPanel linkPanel = new ShareLinkPanelBean.LinkPanel();
        // Title and subtitle feed both the user info and the link panel, so the two carry the same
        // text.
        linkPanel.content = shareInfo.getSubTitle();
        linkPanel.url = shareInfo.getUrl();
        linkPanel.title = shareInfo.getTitle();
        linkPanel.scene = "1_2_5_3_4_15_6";
        linkPanel.imageUrl = shareInfo.getPicture();
        shareLinkPanelBean.content = linkPanel;
        shareLinkPanelBean.panelType = 1;
        JSONArray panels = new JSONArray();
        panels.add(shareLinkPanelBean);
        shareDO.panelList = panels;

        WDBShareManager.jumpToSharePanel(AppUtil.getAppContext(), shareDO);
    }
}
