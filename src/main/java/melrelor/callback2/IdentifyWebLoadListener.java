/*
 * Watches a web view's load events and decides when the page is ready to show. onPageStarted
 * resets the per-load flags. When progress reaches 100, waitForPageReady injects a DOM-check
 * script and polls the content height on the view's message queue. Polling ends when the height is
 * stable and the script has reported back, or when twenty retries have passed. It then posts
 * finishCallback.onDismiss once and, after delayMs, runs viewCallback.perform at most once per
 * load, while shouldOverrideUrlLoading filters navigations using the page-finished flag and a
 * forbidJump query parameter.
 */
package melrelor.callback2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.fenvolin.util.Urls;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.lib.media.create.identifypic.view.IdentifyWebView;
import com.jalnelix.android.wdb.webview.impl.AbsLoadListener;
import com.qualator.lib.webview.util.WDUrlCheck;

import java.net.URL;

public class IdentifyWebLoadListener extends AbsLoadListener {
    private ViewAction viewCallback;
    private SimpleCallback finishCallback;
    /**
     * Set in onPageFinished and cleared in onPageStarted; while it is false,
     * shouldOverrideUrlLoading lets every URL that passed the danger check load in the view.
     */
    private boolean pageFinished = false;
    /**
     * Guards notifyLoaded so viewCallback runs at most once between two onPageStarted calls.
     */
    private boolean callbackSent = false;
    /**
     * Guards the polling loop so the finish callback fires, and notifyLoaded is scheduled, at most
     * once per load, even when progress reports 100 more than once.
     */
    private boolean finishDispatched = false;
    /**
     * Stops waitForPageReady from registering the bridge object twice within one load; since
     * onPageStarted clears it, each new load registers a new object.
     */
    private boolean jsInterfaceAdded = false;
    /**
     * Pause in milliseconds between the finish callback and notifyLoaded; 800 unless setDelayMs
     * changes it.
     */
    private long delayMs = 800;

    public IdentifyWebLoadListener(Context context) {
        super(context);
    }


    public ViewAction getViewCallback() {
        return viewCallback;
    }

    public void setViewCallback(ViewAction viewCallback) {
        this.viewCallback = viewCallback;
    }

    public SimpleCallback getFinishCallback() {
        return finishCallback;
    }

    public void setFinishCallback(SimpleCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

    public void setDelayMs(long delayMs) {
        this.delayMs = delayMs;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap fav) {
        // Clearing all four flags lets the next load dispatch its callbacks again.
        pageFinished = false;
        callbackSent = false;
        finishDispatched = false;
        jsInterfaceAdded = false;
    }

    @Override
    public void onPageFinished(WebView view, String newUrl) {
        pageFinished = true;
        if (view instanceof IdentifyWebView) {
            IdentifyWebView wdWebView = (IdentifyWebView) view;
            // The mask clears bits 1 and 3 and sets bits 0 and 2, keeping the rest: a state of 10
            // becomes 5, and a state of 16 becomes 21.
            if (!wdWebView.hasFlags(8)) {
                wdWebView.setState((wdWebView.getState() & ~0xa) | 5);
            }
        }
    }

    @Override
    public void doUpdateVisitedHistory() {
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        // Each report of 100 starts its own polling loop; finishDispatched lets only the first
        // loop that finishes dispatch the callbacks.
        if (progress >= 100) {
            waitForPageReady(view);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissionsCallback geolocationPermissionsCallback) {
    }

    private void waitForPageReady(final WebView webView) {
        // Single-element arrays let the lambdas and inner classes below change values that this
        // method holds in final locals.
        final int[] lastHeight = new int[]{webView.getContentHeight()};
        final boolean[] stable = new boolean[]{false};

        final boolean[] domReady = new boolean[]{false};

        if (!jsInterfaceAdded) {
            // The page script calls onDOMReady on the object registered as androidInterface; that
            // call only sets the flag the poller reads.
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void onDOMReady() {
                    domReady[0] = true;
                }
            }, "androidInterface");
            jsInterfaceAdded = true;
        }

        // The check script runs 50 ms later and retries every 50 ms for up to 16 checks. It
        // reports ready when the document is interactive or complete, has a body, and either the
        // body has height or the check is the seventh or later.
        webView.postDelayed(() -> {
            String jsCheckDOM = "(function() {" +
                    "  var checkCount = 0;" +
                    "  function checkDOMReady() {" +
                    "    if (checkCount++ > 15) {" +
                    "      console.log('JS DOM check timeout after 750ms');" +
                    "      return;" +
                    "    }" +
                    "    var ready = document.readyState === 'complete' || document.readyState === 'interactive';" +
                    "    var hasBody = document.body != null;" +
                    "    var hasHeight = document.body && document.body.scrollHeight > 0;" +
                    "    " +
                    "    if (ready && hasBody && (hasHeight || checkCount > 6)) {" +
                    "      try {" +
                    "        console.log('JS DOM ready detected, count:', checkCount);" +
                    "        window.androidInterface && window.androidInterface.onDOMReady();" +
                    "      } catch(e) { console.log('JS interface error:', e); }" +
                    "      return;" +
                    "    }" +
                    "    setTimeout(checkDOMReady, 50);" +
                    "  }" +
                    "  checkDOMReady();" +
                    "})();";

            // If loading the script throws, runJavascript marks the DOM as ready so the poller
            // does not wait on it.
            runJavascript(webView, jsCheckDOM, domReady);
        }, 50);

        // Poll until the content height is stable and the DOM is ready, or attempts run out
        webView.post(new Runnable() {
            // The height counts as stable once two consecutive samples equal the last recorded
            // non-zero height.
            int stableCount = 0;
            int attempts = 0;
            // Each failed check reposts itself after 100 ms, so the loop gives up about two
            // seconds after it starts.
            final int maxAttempts = 20;

            @Override
            public void run() {
                int currentHeight = webView.getContentHeight();

                if (currentHeight > 0 && currentHeight == lastHeight[0]) {
                    stableCount++;
                    if (stableCount >= 2) {
                        stable[0] = true;
                    }
                } else {
                    // Any change in height, or a zero height, restarts the count from the new
                    // value.
                    lastHeight[0] = currentHeight;
                    stableCount = 0;
                    stable[0] = false;
                }

                // && binds tighter than ||, so the loop finishes when both signals are set or when
                // the attempts run out.
                if (stable[0] && domReady[0] || attempts >= maxAttempts) {
                    if (!finishDispatched) {
                        finishDispatched = true;
                        if (finishCallback != null) {
                            // Posting through the view's handler runs the callback on that
                            // handler's thread; with no handler it runs right here.
                            if (webView.getHandler() != null) {
                                webView.getHandler().post(() -> {
                                    finishCallback.onDismiss();
                                });
                            } else {
                                finishCallback.onDismiss();
                            }
                        }

                        webView.postDelayed(() -> {
                            // Runs delayMs after the finish callback; a timeout is passed as both
                            // stable and DOM-ready.
                            notifyLoaded(webView, stable[0] || attempts >= maxAttempts, domReady[0] || attempts >= maxAttempts);
                        }, delayMs);
                    }
                } else {
                    attempts++;
                    webView.postDelayed(this, 100);
                }
            }
        });
    }

    private static void runJavascript(WebView webView, String jsCheckDOM, boolean[] domReady) {
        try {
            // A javascript: URL runs the script in the current page instead of navigating away.
            webView.loadUrl("javascript:" + jsCheckDOM);
        } catch (Exception e) {
            domReady[0] = true;
        }
    }

    private void notifyLoaded(WebView webView, boolean stable, boolean domReady) {
        // With no viewCallback nothing is sent and callbackSent stays false, so a later call can
        // still send.
        if (viewCallback != null && !callbackSent) {
            callbackSent = true;
            if (webView.getHandler() != null) {
                webView.getHandler().post(() -> {
                    invokeCallback(webView);
                });
            } else {
                viewCallback.perform(webView);
            }
        }
    }

    private void invokeCallback(WebView webView) {
        viewCallback.perform(webView);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Context context = view.getContext();
        // Returning true blocks the load; dangerous file URLs and views that are not
        // IdentifyWebView are always blocked.
        if (view instanceof IdentifyWebView) {
            IdentifyWebView webView = (IdentifyWebView) view;
            if (WDUrlCheck.isDangerFileUrl(context, url)) {
                return true;
            } else {
                WDUrlCheck.checkAllowFileAccessFromFileURLs(webView.getSettings(), url);
                // Before the page has finished, and for empty URLs or ones with forbidJump=1, the
                // view loads the URL itself; only the remaining URLs reach the base handler.
                if (!this.pageFinished) {
                    return false;
                } else if (TextUtils.isEmpty(url)) {
                    return false;
                } else if (this.isForbidJump(context, url)) {
                    return false;
                } else {
                    return super.shouldOverrideUrlLoading(webView, url);
                }
            }
        } else {
            return true;
        }
    }

    private boolean isForbidJump(Context context, String url) {
        // Only the exact string "1" counts, so forbidJump=true or forbidJump=01 does not forbid
        // the jump.
        Object param = Urls.getEncodeParams(url, true).get("forbidJump");
        if ("1".equals(param)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the redirect query value, or null when the URL or that value is empty; a URL ending
     * in ?redirect=x gives "x".
     */
    private String extractRedirect(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            Uri uri = Uri.parse(url);
            String redirect = uri.getQueryParameter("redirect");
            return TextUtils.isEmpty(redirect) ? null : redirect;
        }
    }

    /**
     * Compares only the path, ignoring host and query, so "/m/login" without the trailing slash
     * does not match; a malformed URL is logged and returns false.
     */
    private boolean isLoginPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            try {
                URL url2 = new URL(url);
                String path = url2.getPath();
                return "/m/login/".equals(path) || "/login/index.php".equals(path);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
