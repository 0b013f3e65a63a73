package com.jalnelix.android.lib.ut;

import com.jalnelix.android.lib.ut.bean.Page;
import com.qualator.framework.annotation.Export;

import java.util.HashMap;

/**
 * Called on each page switch; the returned map holds the extra properties to attach.
 */
@Export
public interface IPageSwitchListener {
    /**
     * 页面切换回调
     *
     * @param currPage    当前页面
     * @param currPageUrl 当前页面url
     * @return 需要添加的属性
     */
    HashMap<String, String> onPageSwitch(Page currPage, String currPageUrl);
}
