/*
 * Reads and writes homepage tab-guide flags as booleans stored through FileUtil in the application
 * context. Each key is a private constant, and reads default to false when nothing is stored.
 */
package com.jalnelix.android.wdb.homepage.util;

import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;

/**
 * @Desc 首页tab气泡引导工具类
 */

public class TabGuideUtil {
    private static final String TAB_GUIDE_SHOWED_KEY = "tab_guide_showed";
    private static final String FOLLOW_TAB_TIP_SHOWING_KEY = "follow_tab_tip_showing";

    public static boolean isTabGuideShown() {
        return FileUtil.loadBoolean(AppUtil.getAppContext(), TAB_GUIDE_SHOWED_KEY, false);
    }
    public static void setTabGuideShown(boolean tabTipsShowed) {
        FileUtil.saveBoolean(AppUtil.getAppContext(), TAB_GUIDE_SHOWED_KEY, tabTipsShowed);
    }


    /**
     * Only a reader is defined here for this key, so it reports false until some other code stores
     * true under it.
     */
    public static boolean isFollowTabTipShowing() {
        return FileUtil.loadBoolean(AppUtil.getAppContext(), FOLLOW_TAB_TIP_SHOWING_KEY, false);
    }
}
