/*
 * Keeps a static stack of pages, one pushed each time an activity calls onCreate and one popped on
 * onDestroy, so the top is the page that was current when the newest live activity was created.
 * The key and URL helpers read only that top entry, through peekPage. Callers must pair onCreate
 * with onDestroy, or the stack drifts away from the real activity order.
 */
package com.jalnelix.android.wdb.webview.util;

import android.app.Activity;
import android.net.Uri;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.Page;

import java.util.HashMap;
import java.util.Stack;

public class PrePageTracker {

    private static final String KEY_TOP_TAB_ID = "topTabId";
    private static final String KEY_SPECIAL_TAB_ID = "vc_special_tab_id";

    /**
     * Static and shared by every activity that reports to this tracker.
     */
    private static Stack<Page> pageStack = new Stack<>();

    public static void onCreate(Activity activity) {
        if (WDUT.getCurrentPageObject() != null) {
            pageStack.push(WDUT.getCurrentPageObject());
        } else {
            // An empty Page is pushed when no current page exists, so the next onDestroy still
            // pops a matching entry.
            pageStack.push(new Page());
        }
    }

    public static void onDestroy(Activity activity) {
        if (!pageStack.isEmpty()) {
            pageStack.pop();
        }
    }

    public static String getCurrentPageKey() {
        Page page = peekPage();
        if (page == null) {
            return "";
        }
        try {
            if (page.instanceValue != null && page.instanceValue.contains("WebViewActivity")) {
                String webUrl = page.properties.get("url");
                Uri uri = Uri.parse(webUrl);
                return String.format("wdbuyerh5_%s%s", uri.getHost(), uri.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return page.name;
    }

    private static Page peekPage() {
        if (pageStack.isEmpty()) {
            return null;
        }
        return pageStack.peek();
    }


    /**
     * True only when the top page has a topTabId property. On an empty stack, peekPage returns
     * null, the dereference throws, and the result is false.
     */
    public static boolean shouldRewriteUrl() {
        try {
            Page page = peekPage();

            HashMap<String, String> map = page.properties;
            return map != null && map.containsKey(KEY_TOP_TAB_ID);

        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Appends vc_special_tab_id, set to the top page's topTabId, to the URL. If anything throws,
     * such as an empty stack, the URL is returned unchanged.
     */
    public static String rewriteUrl(String url) {
        try {
            Page page = peekPage();

            HashMap<String, String> map = page.properties;
            Uri uri = Uri.parse(url);

            Uri newUri = uri.buildUpon()
                    .appendQueryParameter(KEY_SPECIAL_TAB_ID, map.get(KEY_TOP_TAB_ID))
                    .build();

            return newUri.toString();

        } catch (Exception e) {
            e.printStackTrace();

            return url;
        }
    }
}
