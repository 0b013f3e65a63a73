/*
 * Shows a cover for a product description video and plays it on tap. bindData stores the URL, and
 * setVideoUrl wires the cover's click. On tap, playVideo sends a URL with an avi, mpeg, 3gp or mp4
 * suffix to a full-screen route, and loads any other URL into a WebView that createWebView builds
 * lazily inside webContainer. releaseWebView tears that WebView down and brings the cover back
 * when the window hides or the view detaches. When the window becomes visible again, only the
 * cover click is rewired, so playback resumes only on a new tap.
 */
package com.fenvolin.qualator.buyer.view.commodity.detailchild;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionVideoBean;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.util.NetworkUtil;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DescriptionVideoView extends FrameLayout {

    private View coverPage;
    private ImageView coverButton;
    /**
     * True only between createWebView and a releaseWebView call that found a WebView; it keeps a
     * second WebView from being added to the container.
     */
    public boolean webViewCreated = false;

    private RelativeLayout webContainer;
    private WebView webView;
    /**
     * Last URL from bindData; the cover click reads this field at tap time.
     */
    private String videoUrl;
    private int position;
    /**
     * UNLOAD until playVideo runs; reset to UNLOAD on window hide or release.
     */
    private STATUS status = STATUS.UNLOAD;

    public DescriptionVideoView(Context context) {
        super(context);
        initView(context);
    }

    public DescriptionVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.commodity_description_video_view, this, true);
        coverPage = findViewById(R.id.cover_page);
        coverButton = findViewById(R.id.cover_btn);
        webContainer = findViewById(R.id.webview_container);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The page is blanked before stopLoading so that nothing keeps playing while the window is
        // hidden. The WebView is released so the cover shows again when the window returns.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            if (this.webView != null) {
                releaseWebView();
            }
            // Reset here as well, because releaseWebView only resets it when a WebView existed.
            status = STATUS.UNLOAD;
        } else if (visibility == View.VISIBLE) {
            // Uses the stored URL; before bindData it is null, which takes the empty branch and
            // hides webContainer.
            setVideoUrl(this.videoUrl);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Called unconditionally; releaseWebView restores the cover and skips the WebView teardown
        // when none exists.
        releaseWebView();
    }
    /**
     * A null bean hides the whole view and leaves the previous URL and position unchanged; nothing
     * here sets the view visible again.
     */
    public void bindData(DescriptionVideoBean bean, int position) {
        if (bean == null) {
            setVisibility(GONE);
            return;
        }
        this.position = position;
        videoUrl = bean.videoUrl;
        setVideoUrl(videoUrl);
    }

    /**
     * Only wires or clears the cover click and never starts playback, so each visibility change
     * just replaces the listener.
     */
    private void setVideoUrl(String videoUrl) {
        if (!TextUtils.isEmpty(videoUrl)) {
                coverPage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtil.isConnected(getContext())) {
                            playVideo(DescriptionVideoView.this.videoUrl);
                        } else {
                            ToastManager.appDefaultToast(getContext(), R.string.wdb_network_disable);
                        }
                        WDUT.commitClickEvent("item_video");
                    }
                });
        } else {
            // With no URL, the web area is hidden and the cover stops responding.
            webContainer.setVisibility(GONE);
            coverPage.setOnClickListener(null);
        }

    }

    /**
     * Both branches, and an empty URL too, end in FINISH_LOADED.
     */
    private void playVideo(String videoUrl) {
        if (!TextUtils.isEmpty(videoUrl)) {
            // A URL ending in clip.mp4 has a suffix and goes to the full-screen route under the
            // key video_url; a page URL with no such suffix is loaded in the WebView.
            if (!isExternalUrl(videoUrl)) {
                NullMap<String,String> map = new NullMap<>();
                map.put("video_url",videoUrl);
                WDBRoute.liteaVideoFullRoute(getContext(),map);
            } else {
                // createWebView does nothing when one already exists, so a second tap reloads the
                // URL in the same WebView.
                createWebView();
                if (webView != null)
                    webView.loadUrl(videoUrl);
            }
            status = STATUS.FINISH_LOADED;
        } else {
            status = STATUS.FINISH_LOADED;
        }
    }

    private void createWebView() {
        if (!webViewCreated) {
            // Built on the application context rather than this view's context, with a minimum
            // height taken from a dimension resource.
            webView = new WebView(AppUtil.getAppContext());
            webView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.wdb_commodity_detail_web_view_mini_height));
            WebSettings webSettings = webView.getSettings();
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW; the method exists only from
                // Lollipop, hence the check.
                webSettings.setMixedContentMode(0);
            }
            // 拦截页面内跳转，忽略加载错误
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                    // Returning true keeps the WebView on the URL given to loadUrl; links followed
                    // inside the page do not load.
                    return true;
                }

                @Override
                public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                }
            });
            // The cover and button are hidden so that the WebView, sized MATCH_PARENT (-1) in both
            // directions, fills the container.
            coverPage.setVisibility(GONE);
            coverButton.setVisibility(GONE);
            webContainer.setVisibility(VISIBLE);
            android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            webContainer.addView(webView, layoutParams);
            webViewCreated = true;
        }
    }

    public void releaseWebView() {
        // The container and cover are reset before the null check, so the cover also comes back
        // when no WebView exists.
        webContainer.removeAllViews();
        coverPage.setVisibility(VISIBLE);
        coverButton.setVisibility(VISIBLE);
        try {
            if (webView != null) {
                webView.loadUrl("about:blank");
                webView.stopLoading();
                webView.removeAllViews();
                webView.clearCache(true);
                webView.destroyDrawingCache();
                // clearView and freeMemory are called only on the older API levels these checks
                // select.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                    webView.clearView();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    webView.freeMemory();
                // The WebView was already detached by removeAllViews on the container above,
                // before it is destroyed here.
                webView.destroy();
                webView = null;
                // status and webViewCreated are reset only here, which lets createWebView build a
                // fresh WebView on the next tap.
                status = STATUS.UNLOAD;
                webViewCreated = false;
            }
        } catch (Exception exception) {

        }
    }

    /**
     * Written by playVideo and by the release paths.
     */
    enum STATUS {
        UNLOAD, FINISH_LOADED
    }

    /**
     * True for an empty URL or one without a recognised video suffix, so every such URL is loaded
     * in the WebView.
     */
    public boolean isExternalUrl(String url) {
        return TextUtils.isEmpty(url) || TextUtils.isEmpty(extractVideoSuffix(url));
    }

    private static String extractVideoSuffix(String url) {
        if (TextUtils.isEmpty(url))
            return "";

        // Matching is case-sensitive and unanchored, so a.MP4 yields no suffix, while a.3gpp and
        // a.mp4.html still yield .3gp and .mp4.
        final String REc = "avi|mpeg|3gp|mp4";
        final String rc = "[\\.](" + REc + ")";     //  文件后缀名正则
        String vSuffix = "";
        Pattern pattern;
        Matcher matcher;
        try {
            pattern = Pattern.compile(rc);
            matcher = pattern.matcher(url);
            // The loop keeps the last match, dot included: for x.avi?y.mp4 the result is .mp4.
            while (matcher.find()) {
                vSuffix = matcher.group();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return vSuffix;
    }

}
