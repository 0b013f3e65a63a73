/*
 * Static helpers that turn incoming Intent or Uri data into a NavLink and build outgoing route
 * strings for the Nav router. parseIntent passes the Intent's data Uri to parseUri, which copies
 * scheme and host, strips leading slashes from the path with trimPath and splits the still-encoded
 * query with parseQuery. buildUrl and buildQuery go the other way and URL-encode each value. The
 * open* methods read TransactionUtil.getAppType() on every call and pick a host-specific route
 * string: types 0 to 3 for shop and goods, and 0 to 2 for web view and pay. Any other type does
 * nothing, and navigation starts from the context held by WdTransaction.getInstance().
 */
package com.jalnelix.transaction.util.nav;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.nav.Nav;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.util.TransactionUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class NavHelper {

    private static final String TAG = "c";

    public static final String APP_SCHEME = "ishopping2";
    public static final String APP_HOST = "kd";

    /**
     * Bit flags for trimPath's location argument; OR them together (value 3) to trim both ends.
     */
    public static final int TRIM_LEADING = 0x01;
    public static final int TRIM_TRAILING = 0x02;

    /**
     * Returns null when the Intent or its data Uri is absent, so callers must null-check before
     * reading the NavLink.
     */
    public static NavLink parseIntent(Intent intent) {
        if (intent == null) return null;
        Uri uri = intent.getData();
        if (uri == null) return null;
        return parseUri(uri);
    }

    /**
     * The path loses every leading '/' ("/a/b" becomes "a/b") but keeps trailing ones. Query
     * values stay percent-encoded because the encoded query is parsed. The params are null when
     * the Uri has no query.
     */
    public static NavLink parseUri(Uri uri) {
        NavLink l = new NavLink();
        l.setScheme(uri.getScheme());
        l.setHost(uri.getHost());
        l.setPath(trimPath(uri.getPath(), "/", TRIM_LEADING));
        l.setQueryParams(parseQuery(uri.getEncodedQuery()));
        return l;
    }

    /**
     * 获取app的url，不带任何参数
     */
    public static String buildAppUrl(String path) {
        return buildUrl(APP_SCHEME, APP_HOST, path, null);
    }

    public static String buildUrl(String scheme, String host, String path, SimpleArrayMap<String, String> params) {
        String url = scheme + "://" + host + "/" + path;
        if (params != null && params.size() > 0) {
            // Only non-empty params reach buildQuery, so '?' is added only when there is at least
            // one entry.
            url += ("?" + buildQuery(params));
        }
        return url;
    }

    /**
     * Strips region repeatedly from the chosen ends, so trimPath("//a//", "/", TRIM_LEADING |
     * TRIM_TRAILING) gives "a". An empty or null path or region is returned unchanged, and a path
     * made only of region becomes "".
     */
    public static String trimPath(String path, String region, int location) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(region)) return path;
        if ((location & TRIM_LEADING) == TRIM_LEADING) {

            while (path.startsWith(region)) {
                path = path.substring(region.length());
            }
        }
        if ((location & TRIM_TRAILING) == TRIM_TRAILING) {
            while (path.endsWith(region)) {
                path = path.substring(0, path.length() - region.length());
            }
        }
        return path;
    }

    /**
     * Splits on '&' and splits each segment at its first '=' only, so "a=1=2" maps a to "1=2". A
     * segment without '=' such as "flag" is dropped, a repeated key keeps its last value, and
     * values are not decoded. A null or empty query returns null, not an empty map.
     */
    public static SimpleArrayMap<String, String> parseQuery(String query) {
        SimpleArrayMap<String, String> m = new ArrayMap<>();
        if (!TextUtils.isEmpty(query)) {
            String[] segs = query.split("&");
            if (TransactionUtil.isEmpty(segs)) return null;
            for (int i = 0; i < segs.length; i++) {
                String[] s = segs[i].split("=", 2);
                if (!TransactionUtil.isEmpty(s)) {
                    if (s.length == 2) {
                        m.put(s[0], s[1]);
                    }
                }
            }
            return m;
        } else {
            return null;
        }
    }

    /**
     * Uses the same splitting rules as parseQuery, but URL-decodes each value as UTF-8. A value
     * that fails to decode, such as one with a stray '%', is logged and its key is left out, while
     * the parse continues.
     */
    public static SimpleArrayMap<String, String> parseDecodedQuery(String query) {
        SimpleArrayMap<String, String> m = new ArrayMap<>();
        if (!TextUtils.isEmpty(query)) {
            String[] segs = query.split("&");
            if (TransactionUtil.isEmpty(segs)) return null;
            for (int i = 0; i < segs.length; i++) {
                String[] s = segs[i].split("=", 2);
                if (!TransactionUtil.isEmpty(s)) {
                    if (s.length == 2) {
                        try {
                            m.put(s[0], URLDecoder.decode(s[1], "UTF-8"));
                        } catch (Exception e) {
                            LoggerFactory.getLogger("WdTransaction").w(e.getMessage(), e);
                        }
                    }
                }
            }
            return m;
        } else {
            return null;
        }
    }

    /**
     * Builds "k1=v1&k2=v2" in map order, URL-encoding only the values (a space becomes '+') and
     * writing keys raw. A pair whose encoding throws, for example one with a null value, is
     * skipped. Null or empty params give null.
     */
    public static String buildQuery(SimpleArrayMap<String, String> params) {
        if (params == null || params.size() == 0) return null;
        String res = "";
        for (int i = 0; i < params.size(); i++) {
            try {
                //添加键值对
                String pair = params.keyAt(i) + "=" + URLEncoder.encode(params.valueAt(i), "UTF-8");
                //添加分割符
                if (!TextUtils.isEmpty(res)) {
                    res += "&";
                }
                res += pair;
            } catch (Exception e) {
                //吞掉
            }
        }
        return res;
    }

    /**
     * shopID is appended without encoding; an app type other than 0 to 3 makes this a no-op.
     */
    public static void openShopDetail(String shopID) {
        int type = TransactionUtil.getAppType();
        if (type == 0) {
            String url = "http://kd/shop_detail?shopId=" + shopID;
            Nav.from(WdTransaction.getInstance().getContext()).toUri(url);
        } else if (type == 1) {
            String url = "http://wdb/shop_detail?shopId=" + shopID;
            Nav.from(WdTransaction.getInstance().getContext()).toUri(url);
        } else if (type == 2) {
            String url = "http://bj/shop_detail?shopId=" + shopID;
            Nav.from(WdTransaction.getInstance().getContext()).toUri(url);
        } else if (type == 3) {
            String url = "http://dg/shop_detail?shopId=" + shopID;
            Nav.from(WdTransaction.getInstance().getContext()).toUri(url);
        }
    }

    /**
     * Type 2 routes use the parameter name goodsId, while the other types use itemId.
     */
    public static void openGoodsDetail(String itemId) {
        int type = TransactionUtil.getAppType();
        if (type == 0) {
            String url = "http://kd/goods_detail?itemId=" + itemId;
            Nav.from(WdTransaction.getInstance().getContext()).toUri(url);
        } else if (type == 1) {
            String url = "http://wdb/goods_detail?itemId=" + itemId;
            Nav.from(WdTransaction.getInstance().getContext()).toUri(url);
        } else if (type == 2) {
            String url = "http://bj/goods_detail?goodsId=" + itemId;
            Nav.from(WdTransaction.getInstance().getContext()).toUri(url);
        } else if (type == 3) {
            String url = "http://dg/goods_detail?itemId=" + itemId;
            Nav.from(WdTransaction.getInstance().getContext()).toUri(url);
        }
    }

    /**
     * The tracking values travel as Bundle extras, not in the route string. A null adsk or spoor
     * is stored as a null entry.
     */
    public static void openGoodsDetailWithTrack(String itemId, String adsk, String spoor) {
        int type = TransactionUtil.getAppType();
        Bundle bundle = new Bundle();
        bundle.putString("adsk", adsk);
        bundle.putString("spoor", spoor);
        if (type == 0) {
            String url = "http://kd/goods_detail?itemId=" + itemId;
            Nav.from(WdTransaction.getInstance().getContext()).withExtras(bundle).toUri(url);
        } else if (type == 1) {
            String url = "http://wdb/goods_detail?itemId=" + itemId;
            Nav.from(WdTransaction.getInstance().getContext()).withExtras(bundle).toUri(url);
        } else if (type == 2) {
            String url = "http://bj/goods_detail?goodsId=" + itemId;
            Nav.from(WdTransaction.getInstance().getContext()).withExtras(bundle).toUri(url);
        } else if (type == 3) {
            String url = "http://dg/goods_detail?itemId=" + itemId;
            Nav.from(WdTransaction.getInstance().getContext()).withExtras(bundle).toUri(url);
        }
    }

    /**
     * Uri.encode percent-encodes the whole target url, so its own '?', '&' and '/' arrive as a
     * single query value. Type 0 uses the path web_view, types 1 and 2 use webview, and no other
     * type navigates. A null bundle skips withExtras.
     */
    public static void openWebView(String url, Bundle bundle) {
        int type = TransactionUtil.getAppType();
        String encodeUrl = Uri.encode(url);
        if (type == 0) {
            String mUrl = "http://kd/web_view?url=" + encodeUrl;
            if (bundle == null) {
                Nav.from(WdTransaction.getInstance().getContext()).toUri(mUrl);
            } else {
                Nav.from(WdTransaction.getInstance().getContext()).withExtras(bundle).toUri(mUrl);
            }
        } else if (type == 1) {
            String mUrl = "http://wdb/webview?url=" + encodeUrl;
            if (bundle == null) {
                Nav.from(WdTransaction.getInstance().getContext()).toUri(mUrl);
            } else {
                Nav.from(WdTransaction.getInstance().getContext()).withExtras(bundle).toUri(mUrl);
            }
        } else if (type == 2) {
            String mUrl = "http://bj/webview?url=" + encodeUrl;
            if (bundle == null) {
                Nav.from(WdTransaction.getInstance().getContext()).toUri(mUrl);
            } else {
                Nav.from(WdTransaction.getInstance().getContext()).withExtras(bundle).toUri(mUrl);
            }
        }
    }

    /**
     * Does nothing when WdTransaction has no nav host. Here the url is form-encoded with
     * URLEncoder, unlike the Uri.encode used by openWebView. Any exception from encoding or
     * navigation is printed and swallowed.
     */
    public static void openPay(String url) {
        if (TextUtils.isEmpty(WdTransaction.getInstance().getNavHost())) {
            return;
        }
        int type = TransactionUtil.getAppType();
        if (type == 0) {
            try {
                Nav.from(WdTransaction.getInstance().getContext()).toUri("http://vd/pay?url=" + URLEncoder.encode(url, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 1) {
            try {
                Nav.from(WdTransaction.getInstance().getContext()).toUri("http://wdb/pay?url=" + URLEncoder.encode(url, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 2) {
            try {
                Nav.from(WdTransaction.getInstance().getContext()).toUri("http://bj/pay?url=" + URLEncoder.encode(url, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a fixed page through openWebView with no extras, so it is subject to the same app-type
     * limits.
     */
    public static void openProtocol() {
        openWebView("https://h5.shop.example/m/buy/index/protocol.html", null);
    }

    /**
     * Turns each ASCII comma inside keyword into a full-width comma, replaces every occurrence of
     * keyword in the whole Uri string with that version, and reparses the result. A null uri or an
     * empty keyword returns uri unchanged, and a keyword without commas gives an equal Uri.
     */
    public static Uri replaceInUri(Uri uri, String keyword) {
        if (uri == null || TextUtils.isEmpty(keyword)) {
            return uri;
        }
        String uriString = uri.toString();
        String replaceString = keyword.replaceAll(",", "，");
        return Uri.parse(uriString.replace(keyword, replaceString));
    }

    /**
     * Navigates from the passed context rather than WdTransaction's. With isForResult it asks Nav
     * for a result under request code 105, so the caller can match that code when the result comes
     * back.
     */
    public static void openCouponDialog(Context context, Bundle bundle, boolean isForResult) {
        if (isForResult) {
            Nav.from(context).withExtras(bundle).forResult(105).toUri("weidianbuyer://wdb/goods_coupon_dialog");
        } else {
            Nav.from(context).withExtras(bundle).toUri("weidianbuyer://wdb/goods_coupon_dialog");
        }
    }

}
