/*
 * Static helpers for the buyer tip screens: app version lookup, finding the Activity behind a
 * View, gating actions on login, opening the share panel, the comment page and a seller profile,
 * binding price text and filtering a list by exact class. The one shared state is the static
 * pendingRequestCode. requireLoginWithPending sets it before sending the user to the login page,
 * and consumePendingRequestCode reads it once and resets it to -1. The two calls must therefore
 * pair up: store the code, then consume it once the login result arrives.
 */
package melrelor.buyertip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsShareInfo;
import com.jalnelix.android.wdb.buyertip.bean.base.ItemInfoBean;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;
import com.jalnelix.login.WdLogin;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BuyerUtils {

    /**
     * Returns null when the context is null or the package lookup throws NameNotFoundException.
     * The lookup goes through PrivacyProxyCall with flags 0 instead of calling the PackageManager
     * directly.
     */
    public static final String getVersionName(Context context) {
        if (context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        final String pkgName = context.getPackageName();
        try {
            PackageInfo packageInfo = PrivacyProxyCall.Proxy.getPackageInfo(pm, pkgName, 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A view's context is often a ContextWrapper, such as a theme wrapper, around the Activity, so
     * the loop unwraps base contexts until it finds an Activity. It returns null once the chain
     * reaches a context that is not a wrapper. The view must not be null.
     */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Returns true only when itemId contains a non-whitespace character, so "  " gives false. The
     * isEmpty check runs before trim so that a null itemId is never dereferenced.
     */
    public static boolean hasItemId(ItemInfoBean i) {
        if (i == null) {
            return false;
        }
        if (TextUtils.isEmpty(i.itemId)) {
            return false;
        }
        return !TextUtils.isEmpty(i.itemId.trim());
    }

    public static boolean isLoggedIn() {
        WdLogin wdLogin = WdLogin.getInstance();
        if (!wdLogin.isLogin()) {
            return false;
        }
        return true;
    }

    /**
     * -1 means no request is pending. The field is static, so only one code can be pending at a
     * time, and a second requireLoginWithPending overwrites the first.
     */
    public static int pendingRequestCode = -1;

    /**
     * Returns true when already logged in. Otherwise it starts the login page for a result with
     * requestCode and returns false, and the caller should continue in its activity-result
     * handling.
     */
    public static boolean requireLogin(Context context, int requestCode) {
        if (isLoggedIn()) {
            return true;
        }
        WdLogin.getInstance().jumpToLoginPageForResult(context, requestCode);
        return false;
    }

    /**
     * The pending code is stored only on the not-logged-in path. It must not be null, because it
     * is unboxed into the int field.
     */
    public static boolean requireLoginWithPending(Context context, int requestCode, Integer pendingRequestCode) {
        if (isLoggedIn()) {
            return true;
        }
        BuyerUtils.pendingRequestCode = pendingRequestCode;
        WdLogin.getInstance().jumpToLoginPageForResult(context, requestCode);
        return false;
    }

    /**
     * Hands back the stored code and resets it to -1, so a second call returns -1 until another
     * code is stored.
     */
    public static Integer consumePendingRequestCode() {
        Integer coded = pendingRequestCode;
        pendingRequestCode = -1;
        return coded;
    }

    /**
     * Builds a single link panel of type 1 from the share info's title, desc, url and img, plus
     * the scene. It wraps that panel in a fastjson array as the panel list. It returns without
     * doing anything when either argument is null.
     */
    public static void shareBuyerTips(Context context, BuyerTipsShareInfo buyerTipsShareInfo, String scene) {
        if (buyerTipsShareInfo == null || context == null) {
            return;
        }

        ShareDO shareDo = new ShareDO();

        ShareLinkPanelBean shareLinkPanelBean = new ShareLinkPanelBean();
        ShareLinkPanelBean.LinkPanel linkPanel = new ShareLinkPanelBean.LinkPanel();
        linkPanel.content = buyerTipsShareInfo.desc;
        linkPanel.url = buyerTipsShareInfo.url;
        linkPanel.title = buyerTipsShareInfo.title;
        linkPanel.scene = scene;
        linkPanel.imageUrl = buyerTipsShareInfo.img;
        shareLinkPanelBean.content = linkPanel;
        shareLinkPanelBean.panelType = 1;

        JSONArray shareArray = new JSONArray();
        shareArray.add(shareLinkPanelBean);
        shareDo.panelList = shareArray;

        WDBShareManager.jumpToSharePanel(context, shareDo);
    }

    public static void shareBuyerTipsDefault(Context context, BuyerTipsShareInfo linkInfo) {
        // Passes a fixed scene string unchanged.
        shareBuyerTips(context, linkInfo, "1_2_3_4_5_6");
    }

    /**
     * The base URL comes from the "completeUrl544" entry of the "commentConfig" config, and falls
     * back to the literal when the config or the key is missing. Only one query parameter is
     * added, in the priority orderId, then itemId, then score. For example, orderId "A" with
     * itemId "B" yields only orderid=A.
     */
    public static void openCommentPage(Context context, String orderId, String itemId, String score) {
        String defValue = "https://i.vendor.example/buyer-judge/judge-success.php";
        JSONObject jsonObject = ConfigUtil.getConfig("commentConfig");
        if (jsonObject != null) {
            defValue = jsonObject.optString("completeUrl544", defValue);
        }
        Uri.Builder uriBuilder = Uri.parse(defValue).buildUpon();
        if (!TextUtils.isEmpty(orderId)) {
            uriBuilder.appendQueryParameter("orderid", orderId);
        } else if (!TextUtils.isEmpty(itemId)) {
            uriBuilder.appendQueryParameter("itemid", itemId);
        } else if (!TextUtils.isEmpty(score)) {
            uriBuilder.appendQueryParameter("score", score);
        }
        Uri result = uriBuilder.build();
        String url = result.toString();
        HybridClient.toStaticH5(context, url);
    }

    public static void openSellerProfile(Context context, String sid) {
        String url = "vendorbuyer://wdb/seller_profile";
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        uriBuilder.appendQueryParameter("userId", sid);
        // The context must be an Activity, because it is cast for the page name and any other
        // Context throws ClassCastException.
        uriBuilder.appendQueryParameter("wfr", WDUT.getPageName((Activity) context));
        Nav.from(context).toUri(uriBuilder.build());
    }

    /**
     * In points-only mode the price view gets iconUrl, pointUrl and then "+N" plus the unit when
     * pointNum >= 0, set as a plain string. In that mode price is not shown and the view's
     * visibility is left unchanged. Otherwise price is shown after the icon text with trailing
     * zeros stripped: "12.50" becomes "12.5" and "10.00" becomes "10". A non-numeric price throws
     * NumberFormatException from BigDecimal.
     */
    public static void bindPointsText(TextView priceTV, TextView marketPriceTV, String price, String marketPrice, String pointUrl, int pointNum, String iconUrl, boolean isShowPointsOnly, String priceUnit) {
        if (isShowPointsOnly) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(iconUrl);
            if (!TextUtils.isEmpty(pointUrl)) {
                ssb.append(pointUrl);
            }
            if (pointNum >= 0) {
                ssb.append("+").append(String.valueOf(pointNum)).append(priceUnit);
            }
            priceTV.setText(ssb.toString());
        } else {
            if (!TextUtils.isEmpty(price)) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(iconUrl).append(new BigDecimal(price).stripTrailingZeros().toPlainString());
                priceTV.setText(ssb);
                priceTV.setVisibility(View.VISIBLE);
            } else {
                priceTV.setVisibility(View.GONE);
            }
        }

        // The market price view is optional; with null, only the price view is updated.
        if (marketPriceTV == null) {
            return;
        }
        if (TextUtils.isEmpty(marketPrice) && TextUtils.isEmpty(price)) {
            marketPriceTV.setVisibility(View.GONE);
            return;
        } else {
            // The comparison is on strings, so "10" and "10.00" count as different and both are
            // shown.
            if (!isShowPointsOnly && TextUtils.equals(price, marketPrice)) {
                marketPriceTV.setVisibility(View.GONE);
            } else {
                if (isShowPointsOnly) {
                    // In points-only mode an empty market price falls back to price, so the second
                    // view still shows something.
                    if (TextUtils.isEmpty(marketPrice)) {
                        marketPrice = price;
                    }
                }
                // The literal text "null" is treated as an absent market price.
                if (TextUtils.isEmpty(marketPrice) || "null".equals(marketPrice)) {
                    marketPriceTV.setVisibility(View.GONE);
                    return;
                } else {
                    marketPriceTV.setVisibility(View.VISIBLE);
                    marketPriceTV.setText("");
                    StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                    SpannableStringBuilder marketPriceSpan = new SpannableStringBuilder();
                    marketPriceSpan.append(iconUrl).append(new BigDecimal(marketPrice).stripTrailingZeros().toPlainString());
                    // The strike-through marks an original price and is left off in points-only
                    // mode.
                    if (!isShowPointsOnly) {
                        marketPriceSpan.setSpan(strikethroughSpan, 0, marketPriceSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    marketPriceTV.setText(marketPriceSpan);
                    marketPriceTV.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public static void bindPointsTextDefault(TextView priceTV, TextView marketPriceTV, String price, String marketPrice, String pointUrl, int pointNum, String iconUrl, boolean isShowPointsOnly) {
        // Uses "积分" as the unit after the point count.
        bindPointsText(priceTV, marketPriceTV, price, marketPrice, pointUrl, pointNum, iconUrl, isShowPointsOnly, "积分");
    }

    public static String formatCount(long num) {
        return CountFormatter.formatCount(num);
    }

    /**
     * True only when logged in, sid is non-empty and sid equals the current user id.
     */
    public static boolean isCurrentUser(String sid) {
        if (WdLogin.getInstance().isLogin() && !TextUtils.isEmpty(sid)) {
            return sid.equals(WdLogin.getInstance().getUserId());
        }
        return false;
    }

    public interface Filter<T> {
        boolean accept(T t);
    }

    /**
     * 筛选只属于某个类的泛型
     */
    public static <T> ArrayList<T> filterByClass(List arrays, Class<T> type, Filter<T> filter) {
        // Returns a new list, which is empty for a null or empty input.
        ArrayList<T> result = new ArrayList<>();
        if (arrays == null || arrays.size() == 0) {
            return result;
        }
        for (Object o : arrays) {
            // This is an exact class match, so subclasses of type are skipped. The list must not
            // contain null, since getClass() is called on every element.
            if (o.getClass() == type) {
                T t = (T) o;
                // A null filter accepts every element of the matching class.
                if (filter == null) {
                    result.add(t);
                } else {
                    if (filter.accept(t)) {
                        result.add(t);
                    }
                }
            }
        }
        return result;
    }
}
