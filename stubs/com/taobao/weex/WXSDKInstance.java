// Stand-in for the Weex engine (com.taobao.weex), which can't run here: one page. With no script engine a render ends in onException (WX_RENDER_ERR_NO_ENGINE).
package com.taobao.weex;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.common.OnWXScrollListener;
import com.taobao.weex.common.WXErrorCode;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.utils.WXLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    private static final AtomicInteger ids = new AtomicInteger();

    private final Context context;
    private final String instanceId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> userTrackParams = new ConcurrentHashMap<>();
    private final List<OnWXScrollListener> scrollListeners = new ArrayList<>();
    private final List<WXComponent> components = new ArrayList<>();
    private final FrameLayout containerView;
    private IWXRenderListener renderListener;
    private String bundleUrl;
    private int viewPortWidth = 750;
    private boolean destroyed;

    public WXSDKInstance(Context context) {
        this.context = context;
        this.instanceId = String.valueOf(ids.incrementAndGet());
        this.containerView = new FrameLayout(context);
        WXSDKManager.getInstance().addInstance(this);
    }

    public Context getContext() {
        return context;
    }

    public Context getUIContext() {
        return context;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public View getContainerView() {
        return containerView;
    }

    public int getInstanceViewPortWidth() {
        return viewPortWidth;
    }

    public void setInstanceViewPortWidth(int width) {
        viewPortWidth = width;
    }

    public boolean isDestroy() {
        return destroyed;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        renderListener = listener;
    }

    public void addUserTrackParameter(String key, Object value) {
        if (key != null && value != null) {
            userTrackParams.put(key, value);
        }
    }

    public Map<String, Object> getUserTrackParams() {
        return userTrackParams;
    }

    public List<OnWXScrollListener> getWXScrollListeners() {
        return scrollListeners;
    }

    /** Clears what the page drew, for a render into the same instance again. */
    public void reset() {
        containerView.removeAllViews();
    }

    public void registerOnWXScrollListener(OnWXScrollListener listener) {
        if (listener != null && !scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
                            WXRenderStrategy flag) {
        bundleUrl = url;
        failRender();
    }

    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData,
                       WXRenderStrategy flag) {
        if (bundleUrl == null) {
            bundleUrl = pageName;
        }
        failRender();
    }

    /** The older form with the view size; the size of a page that can't render is not kept. */
    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
                            int width, int height, WXRenderStrategy flag) {
        renderByUrl(pageName, url, options, jsonInitData, flag);
    }

    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData,
                       int width, int height, WXRenderStrategy flag) {
        render(pageName, template, options, jsonInitData, flag);
    }

    /** No script engine can run the page: the listener hears so on the main thread. */
    private void failRender() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IWXRenderListener listener = renderListener;
                if (!destroyed && listener != null) {
                    listener.onException(WXSDKInstance.this, WXErrorCode.WX_RENDER_ERR_NO_ENGINE.getErrorCode(),
                            WXErrorCode.WX_RENDER_ERR_NO_ENGINE.getErrorMsg());
                }
            }
        });
    }

    /** A global event for the page's scripts; none run here, so it is only logged. */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        WXLogUtils.d("WXSDKInstance", "global event " + eventName + " for page " + instanceId + ": " + params);
    }

    /** A relative uri is read against the page's bundle url. */
    public Uri rewriteUri(Uri uri, String type) {
        if (uri == null || uri.isAbsolute() || TextUtils.isEmpty(bundleUrl)) {
            return uri;
        }
        return Uri.parse(java.net.URI.create(bundleUrl).resolve(uri.toString()).toString());
    }

    public void addComponent(WXComponent component) {
        components.add(component);
    }

    public void onActivityCreate() {
        for (WXComponent c : new ArrayList<>(components)) {
            c.onActivityCreate();
        }
    }

    public void onActivityStart() {
        for (WXComponent c : new ArrayList<>(components)) {
            c.onActivityStart();
        }
    }

    public void onActivityResume() {
        for (WXComponent c : new ArrayList<>(components)) {
            c.onActivityResume();
        }
    }

    public void onActivityPause() {
        for (WXComponent c : new ArrayList<>(components)) {
            c.onActivityPause();
        }
    }

    public void onActivityStop() {
        for (WXComponent c : new ArrayList<>(components)) {
            c.onActivityStop();
        }
    }

    public void onActivityDestroy() {
        destroy();
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        for (WXComponent c : new ArrayList<>(components)) {
            c.destroy();
        }
        components.clear();
        scrollListeners.clear();
        renderListener = null;
        mainHandler.removeCallbacksAndMessages(null);
        WXSDKManager.getInstance().removeInstance(instanceId);
    }
}
