/*
 * Frame layout that creates and caches one web view per tag. Each new web view is inserted behind
 * the existing children and, for tab tags, leaves room at the bottom for a tab bar.
 */
package com.fenvolin.qualator.buyer.sybeza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvolin.Globals;
import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.android.lib.sybeza.view.TrickFrameLayout;
import com.jalnelix.android.lib.sybeza.view.TrickWebView;

import java.lang.ref.WeakReference;

public class WDBTrickFrameLayout extends TrickFrameLayout {
    
    public WDBTrickFrameLayout(Context context) {
        super(context);
    }

    public WDBTrickFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WDBTrickFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 添加WebView
     * @param tag tab tag
     * @param contentView 当前的view
     * @return WebView
     */
    @Override
    public TrickWebView addWebView(String tag, View contentView) {
        TrickWebView trickWebView;
        // A cached tag returns its web view as it is. Layout margins and the content view are not
        // revisited on later calls.
        if (getViewCache().containsKey(tag)) {
            trickWebView = getViewCache().get(tag).webView;
        } else {
            trickWebView = createTrickWebView();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            if (shouldOffsetForTab(tag, contentView)) {
                // Bottom margin of 49dp, converted to pixels with the application context.
                params.setMargins(0, 0, 0, DensityUtils.dip2px(Globals.getApplication(), 49));
            }
            // add to 0 for drawing background to content view
            addView(trickWebView, 0, params);
            // The cache entry holds the content view only weakly, so the cache alone does not keep
            // it reachable.
            ViewContact contact = new ViewContact();
            contact.webView = trickWebView;
            contact.aimView = new WeakReference<>(contentView);
            getViewCache().put(tag, contact);
        }
        return trickWebView;
    }

    /**
     * 判断是否需要为底部标签栏留出边距
     * @param tag 当前tag
     * @param contentView 当前view
     * @return 是否需要
     */
    private boolean shouldOffsetForTab(String tag, View contentView) {
        // && binds tighter than ||, so the content-view id check applies only to "home". "home"
        // offsets unless its view is android.R.id.content, while "follow", "message", "cart" and
        // "me" always offset.
        return contentView.getId() != android.R.id.content && "home".equals(tag)
                || "follow".equals(tag)|| "message".equals(tag)
                || "cart".equals(tag)|| "me".equals(tag);
    }

}
