/*
 * Decides, at each page switch, whether the current page's actionId and adsk properties go along
 * with the switch. Only a switch into a listed page qualifies, and a switch from "shop" back to
 * "shop" never does. The list is a JSON array of page names. It comes from the "cpcPages" config,
 * which the constructor's listener stores, and it falls back to DEFAULT_PAGES while that config is
 * null or empty. onPageSwitch asks shouldTrack, which asks isListedPage, and the list is parsed
 * again on each switch.
 */
package framework.analytics;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.IPageSwitchListener;
import com.jalnelix.android.lib.ut.bean.Page;
import com.qualator.configcenter.ConfigCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

class CpcPageFilter implements IPageSwitchListener {

    /**
     * JSON array text of page names, used while no non-empty "cpcPages" value has been received.
     */
    public static final String DEFAULT_PAGES = "[\"shop\",\"shop_search\",\"shop_cate\"," +
            "\"shop_new\",\"shop_all\",\"shop_cate_choose\",\"item\",\"item_comment\",\"H5\"," +
            "\"login\",\"item_pic\"]";
    /**
     * Raw JSON text from the latest "cpcPages" change. It is null until the first change
     * notification and is read by isListedPage.
     */
    private String configPages;

    public CpcPageFilter() {
        ConfigCenter.getInstance().addConfigChangedListener("cpcPages", new ConfigCenter.OnConfigChangedListener() {
            @Override
            public void configChanged(String configName, Object configValue) {
                CpcPageFilter.this.configPages = configValue.toString();
            }
        });
    }

    @Override
    public HashMap<String, String> onPageSwitch(Page currentPage, String nextPageName) {
        // An empty map is returned instead of null when the switch is not tracked, so the caller
        // always gets a map.
        HashMap<String, String> pageProperties = new HashMap<>(2);
        if (!shouldTrack(currentPage, nextPageName)) {
            return pageProperties;
        }

        Map<String, String> properties = currentPage.properties;
        if (properties != null && !properties.isEmpty()) {
            String actionId = "actionId";
            if (properties.containsKey(actionId)) {
                pageProperties.put(actionId, properties.get(actionId));
                // adsk is copied only together with actionId. If the page has actionId but no
                // adsk, a null value is stored under "adsk".
                pageProperties.put("adsk", properties.get("adsk"));
            }
        }
        return pageProperties;
    }

    private boolean shouldTrack(Page currentPage, String nextPageName) {
        if (currentPage == null) return false;
        if (!isListedPage(nextPageName)) return false;

        if (currentPage == null) return false;
        // Going from "shop" to "shop" gives false. Going from "shop" to "item" gives true, and so
        // does any current page other than "shop".
        return "shop".equals(currentPage.name) ? !currentPage.name.equals(nextPageName) : true;
    }

    private boolean isListedPage(String nextName) {
        try {
            String pages = TextUtils.isEmpty(configPages) ? DEFAULT_PAGES : configPages;
            // The JSON is parsed on every call, so a config change applies from the next switch.
            // Malformed JSON lands in the catch, and the page counts as unlisted.
            JSONArray pageArr = new JSONArray(pages);
            int length = pageArr.length();
            for (int i = 0; i < length; i++) {
                if (nextName.equals(pageArr.optString(i))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

}
