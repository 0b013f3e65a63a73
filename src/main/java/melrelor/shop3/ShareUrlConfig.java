/*
 * Holds share and downgrade settings from the config center. The static initializer loads them
 * once synchronously, then registers listeners that overwrite the static fields whenever the
 * share_url_config or ShopDownGrade entries change. isDownGradeH5 reports the downgrade switch
 * with a false fallback, and buildShopUrl formats a shop URL for a seller id from the configured
 * downgrade template or a built-in one. Every config read or update swallows exceptions, so a
 * failure keeps the previous values, which are null before any load.
 */
package melrelor.shop3;

import android.text.TextUtils;

import com.fenvolin.Globals;
import com.jalnelix.android.wdb.shop.model.AppConfShopDownGrade;
import com.jalnelix.android.wdb.shop.model.ShopShareBean;
import com.qualator.configcenter.ConfigCenter;

public class ShareUrlConfig {
    /**
     * Mini-program shop detail path; it is replaced only by a non-empty value from the share
     * config.
     */
    private static String shopDetailPath;
    /**
     * Null until a downgrade config sets it; isDownGradeH5 maps null to the default.
     */
    private static Boolean downGradeH5;

    private final static Boolean DEFAULT_DOWN_GRADE_H5 = false;
    /**
     * Format template for buildShopUrl that takes the seller id; null or empty selects
     * SHOP_URL_FORMAT.
     */
    private static String downGradeH5Url;

    private static final String SHOP_PATH_FORMAT = "/lib/shop/dist/pages/index/index?shopId=%s&wfr=wxbuyer";

    /**
     * Stores the path and returns it, so a caller can assign and use it in one step.
     */
    static String setShopDetailPath(String shopDetailPath) {
        ShareUrlConfig.shopDetailPath = shopDetailPath;
        return shopDetailPath;
    }
    private static final String SHOP_URL_FORMAT = "https://qualator.com/?userid=%s&urlIntercept=0";

    static String setDownGradeH5Url(String downGradeH5Url) {
        ShareUrlConfig.downGradeH5Url = downGradeH5Url;
        return downGradeH5Url;
    }

    static {
        // Runs once when the class is first used; the synchronous load seeds the fields before any
        // listener can change them.
        loadConfig();
        listenConfigChanges();
    }
    private static void loadConfig(){
        try {
            ShopShareBean shopShareBean = ConfigCenter.getInstance()
                    .getConfigSync(Globals.getApplication(), "share_url_config", ShopShareBean.class);
            // An empty mini path in the config keeps the current path.
            if (shopShareBean != null && !TextUtils.isEmpty(shopShareBean.getShopDetailMinipath())) {
                shopDetailPath = shopShareBean.getShopDetailMinipath();
            }
            AppConfShopDownGrade appConfShopDownGrade = ConfigCenter.getInstance()
                    .getConfigSync(Globals.getApplication(), "ShopDownGrade", AppConfShopDownGrade.class);
            if (appConfShopDownGrade != null){
                // The initial load copies both downgrade fields as given, nulls included.
                downGradeH5 = appConfShopDownGrade.getDownGradeH5();
                downGradeH5Url = appConfShopDownGrade.getDownGradeH5Url();
            }
        } catch (Exception e) {

        }

    }
    /**
     * Updates arrive for the "share_url_config" and "ShopDownGrade" keys. Downgrade fields carried
     * in the share payload apply only when present.
     */
    private static void listenConfigChanges() {
        ConfigCenter.getInstance()
                .addConfigChangedListener(Globals.getApplication(), "share_url_config", new ConfigCenter.OnConfigChangedListener() {
                    @Override
                    public void configChanged(String s, Object o) {
                        // 分享小程序链接
                        try {
                            ConfigCenter configCenter = ConfigCenter.getInstance();
                            // A null payload throws on toString inside the try and is swallowed,
                            // so no field changes.
                            ShopShareBean shopShareBean = configCenter.convertToObject(
                                    o instanceof String ? (String) o : o.toString(),
                                    ShopShareBean.class
                            );
                            if (shopShareBean != null && !TextUtils.isEmpty(shopShareBean.getShopDetailMinipath())) {
                                setShopDetailPath(shopShareBean.getShopDetailMinipath());
                            }
                            // The same share payload is parsed again as a downgrade bean, picking
                            // up any downgrade fields carried with the share settings.
                            AppConfShopDownGrade appConfShopDownGrade = ConfigCenter.getInstance().convertToObject(
                                    o instanceof String ? (String) o : o.toString(),
                                    AppConfShopDownGrade.class);
                            // A payload without downgrade fields leaves the current values in place.
                            if (appConfShopDownGrade != null){
                                if (appConfShopDownGrade.getDownGradeH5() != null) {
                                    downGradeH5 = appConfShopDownGrade.getDownGradeH5();
                                }
                                if (appConfShopDownGrade.getDownGradeH5Url() != null) {
                                    setDownGradeH5Url(appConfShopDownGrade.getDownGradeH5Url());
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
        ConfigCenter.getInstance()
                .addConfigChangedListener(Globals.getApplication(), "ShopDownGrade", new ConfigCenter.OnConfigChangedListener() {
                    @Override
                    public void configChanged(String s, Object o) {
                        try {
                            AppConfShopDownGrade appConfShopDownGrade = ConfigCenter.getInstance().convertToObject(
                                    o instanceof String ? (String) o : o.toString(),
                                    AppConfShopDownGrade.class);
                            if (appConfShopDownGrade != null){
                                // Unlike the share listener, this one copies both fields even when
                                // null, so a payload without them turns the switch back to false
                                // and the URL back to the built-in format.
                                downGradeH5 = appConfShopDownGrade.getDownGradeH5();
                                setDownGradeH5Url(appConfShopDownGrade.getDownGradeH5Url());
                            }
                        } catch (Exception e) {

                        }
                    }
                });
    }

    public static Boolean isDownGradeH5(){
        // Null means no downgrade config has set the switch, which gives false.
        return downGradeH5 == null ? DEFAULT_DOWN_GRADE_H5 : downGradeH5;
    }


    public static String buildShopUrl(String sellerId) {
        // Null or empty seller ids give an empty string, not a URL.
        if (TextUtils.isEmpty(sellerId)) {
            return "";
        }
        String format = TextUtils.isEmpty(downGradeH5Url) ? SHOP_URL_FORMAT : downGradeH5Url;
        // Example: with no template configured and seller id 123, the result is the built-in
        // format with userid=123; a configured template gets the seller id as its only format
        // argument.
        return String.format(format, sellerId);
    }
}
