package com.jalnelix.android.wdb.share.util;

import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;
import com.jalnelix.android.wdb.share.view.ShareDialog;

/**
 * 链接面板的渠道按钮，按面板的 scene 解析。
 */
public final class ShareItemFactory {

    private ShareItemFactory() {
    }

    /**
     * @param newDialog 是否新分享框的图标
     * @return scene 为空时为 null
     */
    public static ShareDialog.ShareItem[] createShareItems(ShareLinkPanelBean panelBean, boolean newDialog) {
        return SharePanelParser.getLinkShareItems(panelBean, newDialog);
    }
}
