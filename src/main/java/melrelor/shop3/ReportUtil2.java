/*
 * Reads the remote jubao_new config to decide whether shop and item reporting are enabled and
 * which URLs they use, and opens the shop report page with the shop id put into the URL template.
 * Each call fetches the config again through ConfigUtil.
 */
package melrelor.shop3;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;

import org.json.JSONObject;

public class ReportUtil2 {
    public static final int REPORT_TYPE_SHOP = 1;
    public static final int REPORT_TYPE_ITEM = 2;

    public static boolean isShopReportActive() {
        boolean result = false;
        JSONObject jubaoConfig = getJubaoConfig("jubao_new");
        if (jubaoConfig != null) {
            // A missing config and a missing key both mean inactive.
            result = jubaoConfig.optBoolean("is_active_shop", false);
        }
        return result;
    }

    public static String getShopReportUrl() {
        String result = null;
        JSONObject jubaoConfig = getJubaoConfig("jubao_new");
        if (jubaoConfig != null) {
            boolean active = jubaoConfig.optBoolean("is_active_shop", false);
            if (active) {
                // Null is returned when the config is missing or shop reporting is inactive;
                // optString gives an empty string when the key is absent.
                result = jubaoConfig.optString("shopReportUrl");
            }
        }
        return result;
    }

    public static boolean isItemReportActive() {
        boolean result = false;
        JSONObject jubaoConfig = getJubaoConfig("jubao_new");
        if (jubaoConfig != null) {
            result = jubaoConfig.optBoolean("is_active_item", false);
        }
        return result;
    }

    public static String getItemReportUrl() {
        String result = null;
        JSONObject jubaoConfig = getJubaoConfig("jubao_new");
        if (jubaoConfig != null) {
            boolean active = jubaoConfig.optBoolean("is_active_item", false);
            if (active) {
                // Item URLs come from the itemurl key, unlike the shopReportUrl key used for
                // shops.
                result = jubaoConfig.optString("itemurl");
            }
        }
        return result;
    }

    public static void reportShop(Context context, String shopId) {
        String reportUrl = getShopReportUrl();
        // Null means no config or inactive reporting, so nothing opens.
        if (reportUrl == null) {
            return;
        }
        // Every #shopID# placeholder is replaced, e.g. a template ending id=#shopID# with shopId
        // 42 becomes id=42.
        reportUrl = reportUrl.replace("#shopID#", shopId);
        // Skips navigation when the configured URL was an empty string.
        if (!TextUtils.isEmpty(reportUrl)) {
            Nav.from(context).toUri(reportUrl);
        }
    }

    private static JSONObject getJubaoConfig(String configName) {
        return ConfigUtil.getConfig(configName);
    }
}
