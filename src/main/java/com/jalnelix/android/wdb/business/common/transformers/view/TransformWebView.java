/*
 * A web view that loads an H5 page and sizes itself from a width-to-height ratio that the page
 * reports back through a JS bridge plugin. initView wires a TransformerPlugin into a WDBJSBridge
 * and registers load and error listeners. transformLoadUrl starts loading and PageLoadListener
 * stamps startTime. When the plugin reports a ratio, setWHRadio fixes the height, the view becomes
 * opaque and the RenderWebViewListener is told. A page-hidden signal from the plugin goes to the
 * DismissListener, while refresh reloads and hides the view until a new ratio arrives; load
 * timings and errors go out as WDUT trace events.
 */
package com.jalnelix.android.wdb.business.common.transformers.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.business.common.transformers.TransformerADHelper;
import com.jalnelix.android.wdb.business.common.transformers.listener.RenderWebViewListener;
import com.jalnelix.android.wdb.webview.WDBJSBridge;
import com.jalnelix.android.wdb.webview.WDBWebCreator;
import com.jalnelix.android.wdb.webview.impl.AbsLoadListener;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.external.listener.IErrorListener;
import melrelor.transformer.TransformerPlugin;

import java.util.HashMap;

/**
 * 承载H5的视图，是通过向h5模板注入title回传精准高度的插件的方式
 * 计算出高度即url
 */
public class TransformWebView extends WDWebView {

    private static final String TAG = "TransformWebView";
    /**
     * Set when a page starts loading; both loadUrlTime and showUrlTime are measured from it.
     */
    private long startTime = 0;
    /**
     * Chooses in setWHRadio between animating the height and setting it at once.
     */
    private boolean isSupportAnimation = false;

    private RenderWebViewListener renderWebViewListener;
    private DismissListener dismissListener;
    /**
     * Raw URL given to transformLoadUrl, before parameters are appended; this is the url reported
     * in every trace event.
     */
    private String url;

    public interface DismissListener {
        void onDismiss();
    }


    private WDBJSBridge wdbjsBridge;
    private WDBWebCreator creator;


    public WDBJSBridge getWDBJSBridge() {
        return wdbjsBridge;
    }

    public TransformWebView(Context context) {
        super(context);
        initView();
    }

    public TransformWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Runs from each constructor and builds a new plugin, bridge and creator on every call.
     */
    public void initView() {
        TransformerPlugin plugin = new TransformerPlugin(getContext());
        plugin.setPageHiddenListener(new TransformerPlugin.PageHiddenListener() {
            @Override
            public void onPageHidden() {
                if(dismissListener != null){
                    dismissListener.onDismiss();
                }
            }
        });
        plugin.setRefreshHeightListener(new TransformerPlugin.HeightListener() {
            @Override
            public void onHeightRefresh(double h) {
                // The plugin passes width divided by height; after sizing, alpha returns to 1,
                // undoing the alpha of 0 that refresh sets.
                setWHRadio(h);
                setAlpha(1);
                HashMap<String, String> map = new HashMap<>();
                map.put("url",url);
                // showUrlTime spans from onPageStarted until the page reports its size.
                map.put("time",String.valueOf(System.currentTimeMillis() - startTime));
                WDUT.commitEvent(new TraceInfo.TraceBuilder()
                        .setArg1("showUrlTime")
                        .setPage(WDUT.getCurrentPage())
                        .setArgs(map).setEventId(7101));
            }
        });
        setVerticalScrollBarEnabled(false);
        wdbjsBridge = WDBJSBridge.create(this);
        wdbjsBridge.addPlugin(plugin);
        creator = WDBWebCreator.with(this)
                .setJSBridge(wdbjsBridge)
                .setLoadListener(new PageLoadListener(getContext()))
                .setErrorListener(new ErrorListener2())
                .createWDWeb();
        // ARGB with alpha 0, so the view's own background is fully transparent.
        setBackgroundColor(0x00000000);
    }

    public void setSupportAnimation(boolean supportAnimation) {
        isSupportAnimation = supportAnimation;
    }

    /**
     * 在webview summer渲染结束即android js通信结束后调用，把webview占位高度宽确定下来
     */
    public void setWHRadio(double ratio) {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();

        // Example: a measured width of 1080 and a ratio of 2.0 give a height of 540; before the
        // view is measured the width is 0 and the height stays 0.
        int height = 0;
        int width = getMeasuredWidth();
        if (width > 0) {
             height = (int)(width / ratio);
        }

        final int maxHeight = height;
        if(isSupportAnimation){
            // Grows the height from 0 to the target over 300 ms, writing it into the layout params
            // on each frame; an exception in a frame is printed and that frame is skipped.
            ValueAnimator va = ObjectAnimator.ofInt(0, maxHeight);
            va.setDuration(300);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    try {
                        ViewGroup.LayoutParams params = getLayoutParams();
                        params.height = (int) valueAnimator.getAnimatedValue();
                        setLayoutParams(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            va.start();
        }
        else {
            // Without animation the height is applied in one step, using the params read at the
            // top of the method.
            layoutParams.height = maxHeight;
            this.setLayoutParams(layoutParams);
            this.requestLayout();
        }

        // Fires right after the height is set or the animation starts, so an animated height may
        // still be growing when the listener runs.
        if (renderWebViewListener != null) {
            renderWebViewListener.onRenderSuccess();
        }
    }

    public class PageLoadListener extends AbsLoadListener {
        public PageLoadListener(Context context) {
            super(context);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Stamped before super, so loadUrlTime and showUrlTime share the same starting point.
            startTime = System.currentTimeMillis();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // loadUrlTime covers page start to page finished; it shares event id 7101 with the
            // other traces and is told apart by arg1.
            Log.d(TAG, "loadingTime =" + String.valueOf(System.currentTimeMillis() - startTime));
            HashMap<String, String> map = new HashMap<>();
            map.put("url",url);
            map.put("time",String.valueOf(System.currentTimeMillis() - startTime));
            WDUT.commitEvent(new TraceInfo.TraceBuilder()
                    .setArg1("loadUrlTime")
                    .setPage(WDUT.getCurrentPage())
                    .setArgs(map).setEventId(7101));
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Keeps the caller's URL for tracing but loads the string returned by
     * TransformerADHelper.uriAppendParams.
     */
    public void transformLoadUrl(String url) {
        this.url = url;
        super.loadUrl(TransformerADHelper.uriAppendParams(url));
    }

    public class ErrorListener2 implements IErrorListener {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            HashMap<String, String> map = new HashMap<>();
            map.put("url",url);
            WDUT.commitEvent(new TraceInfo.TraceBuilder()
                    .setArg1("loadError")
                    .setPage(WDUT.getCurrentPage())
                    .setArgs(map).setEventId(7101));
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

        @Override
        public void onReceivedHttpError() {
            HashMap<String, String> map = new HashMap<>();
            map.put("url",url);
            WDUT.commitEvent(new TraceInfo.TraceBuilder()
                    .setArg1("loadError")
                    .setPage(WDUT.getCurrentPage())
                    .setArgs(map).setEventId(7101));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        }
    };

    /**
     * Reloads only when a URL has been loaded; alpha 0 hides stale content until the height
     * listener sets it back to 1.
     */
    public void refresh() {
        if(!TextUtils.isEmpty(this.getUrl())){
            super.reload();
            setAlpha(0);
        }
    }

    public void setRenderWebViewListener(RenderWebViewListener renderWebViewListener) {
        this.renderWebViewListener = renderWebViewListener;
    }
}
