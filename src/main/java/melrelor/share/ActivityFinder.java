package melrelor.share;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;

/**
 * 回头客页面的链接分享：用标题、描述、图片和链接打开分享面板。
 */
public final class ActivityFinder {

    /** 微信、朋友圈、QQ、QQ 空间、微博、复制链接 */
    static final String LINK_SCENE = "1_2_3_4_5_6";

    private ActivityFinder() {
    }

    public static void share(Context context, String title, String desc, String imageUrl, String url) {
        share(context, title, desc, imageUrl, url, null);
    }

    /**
     * @param listener 分享结果，可为 null
     */
    public static void share(Context context, String title, String desc, String imageUrl, String url,
                             WDBShareManager.ShareResultListener listener) {
        ShareDO shareDO = buildShareDO(title, desc, imageUrl, url);
        if (listener != null) {
            WDBShareManager.getInstance().jumpToSharePanel(context, shareDO, listener);
        } else {
            WDBShareManager.jumpToSharePanel(context, shareDO);
        }
    }

    static ShareDO buildShareDO(String title, String desc, String imageUrl, String url) {
        ShareLinkPanelBean.LinkPanel linkPanel = new ShareLinkPanelBean.LinkPanel();
        linkPanel.title = title;
        linkPanel.content = desc;
        linkPanel.imageUrl = imageUrl;
        linkPanel.url = url;
        linkPanel.scene = LINK_SCENE;
        ShareLinkPanelBean linkPanelBean = new ShareLinkPanelBean();
        linkPanelBean.panelType = 1;
        linkPanelBean.content = linkPanel;
        ShareDO shareDO = new ShareDO();
        shareDO.panelStyle = 1;
        shareDO.panelList = new JSONArray();
        shareDO.panelList.add(linkPanelBean);
        return shareDO;
    }

    /**
     * A count as the back-user pages show it: from ten thousand on in 万 with one decimal.
     */
    public static String formatCount(int count) {
        return com.jalnelix.android.wdb.search.util.NumberFormatUtil.formatCount(count);
    }

    /** The activity that shows the view. */
    public static Activity findActivity(View view) {
        return com.jalnelix.android.wdb.follow.util.FollowCommonUtil.getActivity(view);
    }
}
