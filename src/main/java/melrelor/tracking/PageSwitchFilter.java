/*
 * A page-switch listener that carries a page's actionId and adsk properties on to the next page.
 * shouldTrack decides each switch against a JSON array of page names. The config center can
 * replace that array at runtime under "cpcPages", and DEFAULT_PAGES applies while it is unset or
 * empty.
 */
package melrelor.tracking;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.IPageSwitchListener;
import com.jalnelix.android.lib.ut.bean.Page;
import com.qualator.configcenter.ConfigCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 页面切换监听器.
 */
class PageSwitchFilter implements IPageSwitchListener {
    public static final String DEFAULT_PAGES = "[\"shop\",\"shop_search\",\"shop_cate\","
            + "\"shop_new\",\"shop_all\",\"shop_cate_choose\",\"item\","
            + "\"item_comment\",\"H5\",\"login\",\"item_pic\"]";

    /**
     * This holds the raw JSON text from the config listener, and it is parsed again on every page
     * switch.
     */
    private String configuredPages;

    public PageSwitchFilter() {
        ConfigCenter.getInstance().addConfigChangedListener("cpcPages",
                new ConfigCenter.OnConfigChangedListener() {
                    @Override
                    public void configChanged(String name, Object value) {
                        configuredPages = value.toString();
                    }
                });
    }

    @Override
    public HashMap<String, String> onPageSwitch(final Page page, final String nextPage) {
        final HashMap<String, String> dataMap = new HashMap<>(2);

        // The returned map is empty, never null, when the switch is not tracked or the page has no
        // actionId.
        if (!shouldTrack(page, nextPage)) {
            return dataMap;
        }
        final Map properties = page.properties;
        if (properties != null && !properties.isEmpty() && properties.containsKey("actionId")) {
            dataMap.put("actionId", (String) properties.get("actionId"));
            // adsk is copied even when it is missing, so the map can hold adsk mapped to null.
            dataMap.put("adsk", (String) properties.get("adsk"));
        }

        return dataMap;
    }

    /**
     * 是否需要附加actionId参数
     */
    private boolean shouldTrack(final Page page, final String nextPage) {
        if (page == null) {
            return false;
        } else if (!isTrackedPage(nextPage)) {
            return false;
        } else if (page == null) {
            return false;
        } else if ("shop".equals(page.name)) {
            if (page.name.equals(nextPage)) {
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    private boolean isTrackedPage(final String nextPage) {
        String pages;
        try {
            // A configured string that is not a valid JSON array throws here and leaves no page
            // matched. The defaults replace it only when it is null or empty.
            pages = !TextUtils.isEmpty(configuredPages) ? configuredPages : DEFAULT_PAGES;
            final JSONArray array = new JSONArray(pages);
            for (int i = 0, length = array.length(); i < length; i++) {
                if (nextPage.equals(array.optString(i))) {
                    return true;
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
