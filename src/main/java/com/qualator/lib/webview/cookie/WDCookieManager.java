package com.qualator.lib.webview.cookie;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Cookies of the web views (the X5 stand-in keeps them in android.webkit.CookieManager). A
 * cookie string is "name=value; Domain=host; Path=/"; it is set for the URL of its domain.
 */
public class WDCookieManager {
    private static final WDCookieManager INSTANCE = new WDCookieManager();
    private boolean mFlushEachWrite = true;

    private WDCookieManager() {
    }

    public static WDCookieManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * With flushEachWrite off, writes reach storage at the next CookieSyncManager sync.
     */
    void setFlushEachWrite(boolean flushEachWrite) {
        this.mFlushEachWrite = flushEachWrite;
    }

    public String getCookie(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return CookieManager.getInstance().getCookie(url);
    }

    /**
     * The cookies of url with their values URL-decoded.
     */
    public String getCookiesDecode(String url) {
        String cookies = getCookie(url);
        if (TextUtils.isEmpty(cookies)) {
            return cookies;
        }
        try {
            return URLDecoder.decode(cookies, "UTF-8");
        } catch (Exception e) {
            return cookies;
        }
    }

    public void setCookies(String url, String cookie) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(cookie)) {
            return;
        }
        CookieManager.getInstance().setCookie(url, cookie);
        flush();
    }

    /**
     * Sets each cookie for the domain it names.
     */
    public void setCookies(String... cookies) {
        if (cookies == null) {
            return;
        }
        for (String cookie : cookies) {
            String url = urlOf(cookie);
            if (url != null) {
                CookieManager.getInstance().setCookie(url, cookie);
            }
        }
        flush();
    }

    /**
     * As setCookies, with each value URL-encoded first.
     */
    public void setCookiesEncode(String... cookies) {
        if (cookies == null) {
            return;
        }
        String[] encoded = new String[cookies.length];
        for (int i = 0; i < cookies.length; i++) {
            encoded[i] = encodeValue(cookies[i]);
        }
        setCookies(encoded);
    }

    /**
     * Expires every cookie each URL (or domain) carries.
     */
    public void clearCookieByUrl(String... urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            String full = toUrl(url);
            if (full == null) {
                continue;
            }
            clearNames(full, namesOf(getCookie(full)), hostOf(url));
        }
        flush();
    }

    public void clearCookieByUrlAndName(String url, Collection<String> names) {
        String full = toUrl(url);
        if (full == null || names == null) {
            return;
        }
        clearNames(full, new ArrayList<>(names), hostOf(url));
        flush();
    }

    private void clearNames(String url, List<String> names, String host) {
        for (String name : names) {
            CookieManager.getInstance().setCookie(url, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
            if (host != null) {
                CookieManager.getInstance().setCookie(url, name + "=; Domain=" + host + "; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
            }
        }
    }

    private void flush() {
        if (mFlushEachWrite) {
            CookieManager.getInstance().flush();
        }
    }

    static List<String> namesOf(String cookies) {
        List<String> names = new ArrayList<>();
        if (TextUtils.isEmpty(cookies)) {
            return names;
        }
        for (String pair : cookies.split(";")) {
            int eq = pair.indexOf('=');
            String name = (eq < 0 ? pair : pair.substring(0, eq)).trim();
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        return names;
    }

    static String attribute(String cookie, String key) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(key)) {
                return part.substring(eq + 1).trim();
            }
        }
        return null;
    }

    private static String urlOf(String cookie) {
        String domain = attribute(cookie, "Domain");
        if (TextUtils.isEmpty(domain)) {
            return null;
        }
        return toUrl(domain);
    }

    private static String toUrl(String urlOrDomain) {
        if (TextUtils.isEmpty(urlOrDomain)) {
            return null;
        }
        if (urlOrDomain.contains("://")) {
            return urlOrDomain;
        }
        String host = urlOrDomain.startsWith(".") ? urlOrDomain.substring(1) : urlOrDomain;
        return "https://" + host;
    }

    private static String hostOf(String urlOrDomain) {
        if (TextUtils.isEmpty(urlOrDomain)) {
            return null;
        }
        if (!urlOrDomain.contains("://")) {
            return urlOrDomain;
        }
        return android.net.Uri.parse(urlOrDomain).getHost();
    }

    private static String encodeValue(String cookie) {
        if (cookie == null) {
            return null;
        }
        int eq = cookie.indexOf('=');
        if (eq < 0) {
            return cookie;
        }
        int end = cookie.indexOf(';', eq);
        String value = end < 0 ? cookie.substring(eq + 1) : cookie.substring(eq + 1, end);
        try {
            String encoded = URLEncoder.encode(value, "UTF-8");
            return cookie.substring(0, eq + 1) + encoded + (end < 0 ? "" : cookie.substring(end));
        } catch (UnsupportedEncodingException e) {
            return cookie;
        }
    }
}
