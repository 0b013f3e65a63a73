/*
 * Handles WebView client callbacks for a TrickWebView: it tracks whether the current page has
 * finished, sets the view's state when a page finishes, and filters link navigation. When a page
 * finishes and its title fully matches the configured filter regex, the view is put into the error
 * state and a title error is reported. Otherwise the view is marked loaded and visible, unless an
 * error came first. shouldOverrideUrlLoading blocks dangerous file URLs and captures the redirect
 * target of login URLs, and it hands navigation to the base listener only after a page has
 * finished.
 */
package com.jalnelix.android.lib.sybeza.view.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvolin.util.Urls;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.lib.sybeza.config.FilterSybeZaTitleHelper;
import com.jalnelix.android.lib.sybeza.view.TrickWebView;
import com.jalnelix.android.wdb.webview.impl.AbsLoadListener;
import com.qualator.lib.webview.util.WDUrlCheck;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoadListener extends AbsLoadListener {

    /**
     * One flag for this listener instance, not per WebView; it is reset at every page start and
     * set at every finish, and while it is false, navigation is not intercepted.
     */
    private boolean hasFinished = false;

    public LoadListener(Context context) {
        super(context);
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {

    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        hasFinished = false;
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        hasFinished = true;
        if (webView instanceof TrickWebView) {
            TrickWebView trickWebView = (TrickWebView) webView;
            String filterString = trickWebView.getTitle();
            // The filter applies only when a config exists, is enabled, and the page title is
            // non-empty.
            if (FilterSybeZaTitleHelper.getInstance().getFilterSybeZaTitle() != null && FilterSybeZaTitleHelper.getInstance().getFilterSybeZaTitle().enable && !TextUtils.isEmpty(filterString)) {
                boolean matched = false;
                try {
                    // The pattern is compiled on every finish; matches needs the whole title to
                    // match, ignoring case, and an invalid regex is caught and treated as no
                    // match.
                    Pattern p = Pattern.compile(FilterSybeZaTitleHelper.getInstance().getFilterSybeZaTitle().regex, Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(filterString);
                    matched = m.matches();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (matched) {
                    hideWebView(trickWebView, filterString, s);
                    // Returning here skips the onPageFinished report, so a filtered page yields
                    // only webViewTitleError.
                    return;
                }
            }
            // 未加载失败时，清除加载中、加载失败，置为加载成功并可见
            if (!trickWebView.hasState(8)) {
                // Example: 0x12 becomes 0x10 after the mask and 0x15 once success and visible are
                // added; a page that already failed keeps its error state but still reaches
                // onPageFinished.
                trickWebView.updateState((trickWebView.getState() & ~(8 | 2)) | 4 | 1);
            }
            if (trickWebView.getLoadStatusListener() != null) {
                trickWebView.getLoadStatusListener().onPageFinished(s);
            }
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissionsCallback geolocationPermissionsCallback) {

    }

    @Override
    public void onReceivedTitle(WebView webView, String s) {

    }

    private void hideWebView(WebView webView, String filterString, String s) {
        if (webView != null && webView instanceof TrickWebView) {
            TrickWebView trickWebView = (TrickWebView) webView;
            // 清除可见、加载中、加载成功，置为加载失败
            trickWebView.updateState((trickWebView.getState() & ~(4 | 1 | 2)) | 8);
            if (trickWebView.getLoadStatusListener() != null) {
                trickWebView.getLoadStatusListener().webViewTitleError(filterString, s);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String s) {
        // Runs for every URL before any check, so a login URL's redirect is recorded even when the
        // load is later blocked or left to the WebView.
        s = preOverrideUrlLoading(webView, s);
        Context context = webView.getContext();
        if (webView instanceof TrickWebView) {
            TrickWebView trickWebView = (TrickWebView) webView;
            // 检查危险文件
            if (WDUrlCheck.isDangerFileUrl(context, s)) {
                // 停止加载并返回
                return true;
            }

            // 按url设置文件访问权限
            WDUrlCheck.checkAllowFileAccessFromFileURLs(((TrickWebView) webView).getSettings(), s);

            // 页面未加载完成时不拦截
            if (!hasFinished) {
                return false;
            }

            if (TextUtils.isEmpty(s)) {
                return false;
            }

            // A URL with forbidJump=1 returns false here, so the base listener never sees it and
            // the WebView loads it itself.
            if (forbidJump(context, s)) {
                return false;
            }
            // When the base listener takes the URL, the load-status listener also receives it
            // along with the view's original URL.
            if (super.shouldOverrideUrlLoading(trickWebView, s)) {
                if (trickWebView.getLoadStatusListener() != null) {
                    trickWebView.getLoadStatusListener().overrideUrlLoading(s, trickWebView.getOriginUrl());
                }
                return true;
            }
        } else {
            // Any other WebView has every navigation overridden, so this listener lets no link
            // load in it.
            return true;
        }

        return false;
    }

    @Override
    public void doUpdateVisitedHistory() {

    }

    private boolean forbidJump(Context context, String s) {
        // Only the exact string "1" counts; a missing parameter gives null and no match.
        if ("1".equals(Urls.getEncodeParams(s, true).get("forbidJump"))) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for an empty URL or for a missing or empty redirect parameter, and that null is
     * then what gets stored as the redirect.
     */
    private String getRedirect(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        Uri uri = Uri.parse(s);
        String redirectString = uri.getQueryParameter("redirect");
        if (TextUtils.isEmpty(redirectString)) {
            return null;
        }
        return redirectString;
    }

    public String preOverrideUrlLoading(WebView webView, String s) {
        if (isLoginUrl(s) && webView instanceof TrickWebView) {
            TrickWebView trickWebView = (TrickWebView) webView;
            trickWebView.setRedirectString(getRedirect(s));
        }
        return s;
    }

    /**
     * Compares only the URL path, so any host or query qualifies: a path of /m/login/ matches,
     * while /m/login without the trailing slash does not. A malformed URL is caught and counts as
     * not a login URL.
     */
    private boolean isLoginUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            URL loginUrl = new URL(url);
            if ("/m/login/".equals(loginUrl.getPath()) || "/login/index.php".equals(loginUrl.getPath())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
