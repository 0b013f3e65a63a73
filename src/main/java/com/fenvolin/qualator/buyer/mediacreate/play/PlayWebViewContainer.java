/*
 * Hosts a web view inside a pull-to-refresh container and decides when a downward pull should
 * refresh rather than scroll the page. onInterceptTouchEvent records where each gesture starts and
 * marks it as vertical once it is steep enough. isPullDownRefreshEnabled then allows a refresh
 * only for such a drag while the page is at its top. A remote config flag, read once per
 * construction, decides whether WDBWebView's own inner-scroll check is also consulted.
 */
package com.fenvolin.qualator.buyer.mediacreate.play;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.wdb.webview.WDBWebView;
import com.jalnelix.lib.pulltorefresh.base.WdViewContainer;

public class PlayWebViewContainer extends WdViewContainer {

    /**
     * Reset on every ACTION_DOWN. Once set during a move it stays true for the rest of that
     * gesture.
     */
    private boolean verticalDrag = false;
    private float downX,downY;
    private boolean innerScrollFixEnabled = true;

    public PlayWebViewContainer(Context context) {
        super(context);
        readConfig();
    }

    public PlayWebViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        readConfig();
    }

    public PlayWebViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readConfig();
    }

    private void readConfig(){
        // A missing or empty value keeps the fix on. Otherwise Boolean.parseBoolean returns true
        // only for "true" in any letter case, so "1" or "yes" turns it off.
        String configParams = ConfigAgent.getConfigParams("kWDNewWebViewAppConfig", "fixH5InnerScroll");
        if(TextUtils.isEmpty(configParams)){
            innerScrollFixEnabled = true;
        }else{
            innerScrollFixEnabled = Boolean.parseBoolean(configParams);
        }
    }

    /**
     * 判断是否可以下拉刷新
     */
    @Override
    public boolean isPullDownRefreshEnabled() {
        if (!super.isPullDownRefreshEnabled()) {
            return false;
        }
        // an X5 WebView scrolls inside its inner view
        View innerScrollView = contentView instanceof WebView ? ((WebView) contentView).getView() : contentView;
        // canScrollVertically(-1) is false when the content is already at its top, so both
        // conditions mean the user is pulling down on a page that can't scroll further up.
        if (!innerScrollView.canScrollVertically(-1) && verticalDrag) {
            if (contentView instanceof WDBWebView && innerScrollFixEnabled) {
                // Refresh then also depends on WDBWebView's own check, which covers pages that
                // scroll an inner element instead of the document.
                return ((WDBWebView)contentView).canScrollVerticalInner();
            }else{
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                verticalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = ev.getX();
                final float y = ev.getY();
                // The drag counts as vertical when it is more than four times as tall as it is
                // wide. For example, dy 50 and dx 10 gives 5, which counts. With dx 0 and dy above
                // 0 the float division gives Infinity, which counts. When both are 0 it gives NaN,
                // which doesn't.
                if(Math.abs(y-downY)/Math.abs(x-downX)>4){
                    verticalDrag = true;
                }
                break;
        }
        // The flag is only recorded here; whether to intercept is left to the base container.
        return super.onInterceptTouchEvent(ev);
    }


}
