/*
 * Adds extra parameters to page-switch events when the destination form is in a configurable list
 * of page forms, copying the page's "actionId" and "adsk" properties into the returned map. The
 * constructor registers a config-center listener for "cpcPages" that overwrites mPages whenever
 * that config changes. isPageInForm parses the current list as a JSON array on every switch,
 * falling back to DEFAULT_FORMS while no value has arrived. Any rejected or property-less page
 * yields an empty map rather than null.
 */
package com.jalnelix.android.wdb.business.common.listener;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.IPageSwitchListener;
import com.jalnelix.android.lib.ut.bean.Page;
import com.qualator.configcenter.ConfigCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CPCListener implements IPageSwitchListener {

    public static final String DEFAULT_FORMS =
            "[\"shop\",\"shop_search\",\"shop_cate\",\"shop_new\","
                    + "\"shop_all\",\"shop_cate_choose\",\"item\","
                    + "\"item_comment\",\"H5\",\"login\",\"item_pic\"]";
    /**
     * Last value pushed for "cpcPages"; null until the first change, during which DEFAULT_FORMS is
     * used.
     */
    private String mPages;

    public CPCListener() {
        ConfigCenter.getInstance().addConfigChangedListener("cpcPages",
                new ConfigCenter.OnConfigChangedListener() {
                    @Override
                    public void configChanged(String key, Object value) {
                        mPages = value.toString();
                    }
                });
    }

    @Override
    public HashMap<String, String> onPageSwitch(Page newPage, String form) {
        HashMap<String, String> map = new HashMap<>(2);
        if (!shouldDeliver(newPage, form)) {
            return map;
        }

        Map<String, String> properties = newPage.properties;
        if (properties == null || properties.isEmpty()) {
            return map;
        }
        if (properties.containsKey("actionId")) {
            map.put("actionId", properties.get("actionId"));
            // Added whenever actionId is present, even if "adsk" is absent, in which case the map
            // holds a null value.
            map.put("adsk", properties.get("adsk"));
        }
        return map;
    }

    private boolean shouldDeliver(Page newPage, String form) {
        if (newPage == null) {
            return false;
        }

        if (!isPageInForm(form)) {
            return false;
        }

        if (newPage == null) {
            return false;
        }

        // A switch whose page name and form are both "shop" delivers nothing.
        if ("shop".equals(newPage.name) && newPage.name.equals(form)) {
            return false;
        }

        return true;
    }

    private boolean isPageInForm(String form) {
        try {
            String pages = mPages;
            if (TextUtils.isEmpty(pages)) {
                pages = DEFAULT_FORMS;
            }
            // A malformed config string throws here and ends in false, so nothing is delivered;
            // there is no fallback to DEFAULT_FORMS in that case.
            JSONArray jsonArray = new JSONArray(pages);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                if (form.equals(jsonArray.optString(i))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
