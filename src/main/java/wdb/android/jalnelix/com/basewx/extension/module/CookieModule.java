/*
 * Lets script read and write the app's cookie store. getCookie reads cookies for a fixed domain
 * through getCookieWithUrl. getCookieWithUrl passes the decoded cookie string to the callback; if
 * the read throws, it shows an error toast and passes an empty string. setCookie builds one
 * Set-Cookie style string from the param map and hands it to WDCookieManager for encoded storage.
 */
package wdb.android.jalnelix.com.basewx.extension.module;

import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.qualator.lib.webview.cookie.WDCookieManager;

import java.net.URLEncoder;
import java.util.HashMap;

import wdb.android.jalnelix.com.basewx.util.ErrorToastUtil;

public class CookieModule extends WXModule {

    private static final String QUALATOR_DOMAIN = ".shop.example";

    @JSMethod(uiThread = true)
    public void getCookie(final JSCallback jsCallback) {
        getCookieWithUrl(QUALATOR_DOMAIN, jsCallback);
    }

    @JSMethod(uiThread = true)
    public void getCookieWithUrl(String url, JSCallback jsCallback) {
        try {
            String cookies = WDCookieManager.getInstance().getCookiesDecode(url);
            if (jsCallback != null) {
                jsCallback.invoke(cookies);
            }
        } catch (Throwable e) {
            ErrorToastUtil.show(mWXSDKInstance.getContext(),e.toString());
            if (jsCallback != null) {
                jsCallback.invoke("");
            }
        }
    }

    @JSMethod(uiThread = true)
    public void setCookie(HashMap param) {
        String[] strings = new String[1];
        strings[0] = getCookie(param);
        WDCookieManager.getInstance().setCookiesEncode(strings);
    }

    /**
     * Builds name=value, Domain and Path, then appends Max-Age, Secure, HttpOnly and Version only
     * when given. Example: name a, value 1, domain d, path / and secure true give a=1; Domain=d;
     * Path=/; Secure.
     */
    private String getCookie(HashMap param) {
        //cookies值
        String domain = (String) param.get("domain");
        String name = (String) param.get("name");
        String value = (String) param.get("value");

        // Semicolons in the value are URL-encoded so they cannot end the value early; for example
        // a;b becomes a%3Bb.
        if (value.contains(";")) {
            String valueEncode = null;
            try {
                valueEncode = URLEncoder.encode(";", "utf-8");
                value = value.replace(";", valueEncode);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Integer maxAge = (Integer) param.get("maxAge");
        // Only a real Boolean true enables these flags.
        boolean secure = Boolean.TRUE.equals(param.get("secure"));
        boolean httpOnly = Boolean.TRUE.equals(param.get("httpOnly"));
        String path = (String) param.get("path");
        String version = (String) param.get("version");

        //组合cookie
        StringBuilder value1 = new StringBuilder(name + "=" + value + "; " + "Domain=" + domain + "; Path=" + path);
        String value2 = maxAge == null ? value1.toString() : value1.append("; Max-Age=").append(maxAge).toString();

        if (secure) {
            value2 += ("; Secure");
        }
        if (httpOnly) {
            value2 += ("; HttpOnly");
        }
        // An empty version is skipped, just like a missing one.
        if (!TextUtils.isEmpty(version)) {
            version = "Version=" + version;
            value2 += ("; " + version);
        }

        return value2;
    }
}
