/*
 * Puts the new page's name under "wfr" only when the target route path is "H5" and the name is
 * non-empty; otherwise returns an empty map.
 */
package com.jalnelix.android.wdb.business.common.listener;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.IPageSwitchListener;
import com.jalnelix.android.lib.ut.bean.Page;

import java.util.HashMap;

public class RoutePathListener implements IPageSwitchListener {
    @Override
    public HashMap<String, String> onPageSwitch(Page newPage, String toRoutePath) {
        HashMap<String, String> map = new HashMap<String, String>();
        if ("H5".equals(toRoutePath) && !TextUtils.isEmpty(newPage.name)) {
            map.put("wfr", newPage.name);
        }
        return map;
    }
}
