/*
 * A web view that loads a page with extra query parameters, tracks its enabled, visible and
 * loading status as a bit set, and can let touches fall through its transparent pixels. init()
 * runs from every constructor, wires a JS bridge whose SybeZa plugin calls hide() and display() on
 * this view, and starts the view hidden. Every status change goes through updateState(), which
 * derives visibility from the enable and visible bits and notifies the load status listener and
 * the registered state listeners. loadTrickUrl() clears the visible and result bits and sets the
 * loading bit before loading, and dispatchTouchEvent() samples the rendered pixels under a finger
 * in the automatic touch mode.
 */
package com.jalnelix.android.lib.sybeza.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.config.FilterSybeZaTitleHelper;
import com.jalnelix.android.lib.sybeza.plugin.SybeZaJsPlugin;
import com.jalnelix.android.lib.sybeza.view.impl.ErrorListener;
import com.jalnelix.android.lib.sybeza.view.impl.LoadListener;
import com.jalnelix.android.lib.sybeza.view.impl.LoadStatusListener;
import com.jalnelix.android.lib.sybeza.view.impl.OnTrickStateChangeListener;
import com.jalnelix.android.lib.sybeza.view.impl.SybeZaWebSettings;
import com.jalnelix.android.wdb.webview.WDBJSBridge;
import com.jalnelix.android.wdb.webview.WDBWebCreator;
import com.jalnelix.android.wdb.webview.impl.DefaultWebViewLongClickListener;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.internal.lifecycle.WebLifeCycle;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrickBaseWebView extends WDWebView {
    /**
     * 第0位：前后显示的状态
     */
    public final static int STATE_VISIBLE = 1;
    /**
     * 第1位：是否正在加载过程中
     */
    public final static int STATE_LOADING = 1 << 1;
    /**
     * 第2位 页面加载完成
     */
    public final static int STATE_LOAD_SUCCESS = 1 << 2;
    /**
     * 第3位 页面加载错误
     */
    public final static int STATE_LOAD_ERROR = 1 << 3;
    /**
     * 第4位 页面是否可用
     */
    public final static int STATE_ENABLE = 1 << 4;


    /**
     * 支持的交互事件类型
     */
    public final static int TOUCH_TYPE_INTERCEPT = 0;
    /**
     * Touches are never handled here, so they go on to the views beneath this one.
     */
    public final static int TOUCH_TYPE_UN_INTERCEPT = 1;
    /**
     * The decision is made on each ACTION_DOWN from the opacity of the pixels under the finger.
     */
    public final static int TOUCH_TYPE_AUTO = 2;

    /**
     * 触摸检测区域边长（dp）
     */
    private static final int TOUCH_AREA_SIZE = 10;

    /**
     * Bit set of the STATE_ flags; it changes only through updateState().
     */
    private int state;

    private WDBWebCreator mWDWeb;
    private WDBJSBridge mJSBridge;

    /**
     * Kept free of duplicates by addOnTrickStateChangeListener(); created in init() before the
     * first updateState() call, which iterates it.
     */
    private List<OnTrickStateChangeListener<TrickBaseWebView>> stateChangeListenerList;
    private int touchType;
    /**
     * Only stored, cleared and returned here; nothing in this class reads it to load a page.
     */
    private String redirectString;

    /**
     * Alpha threshold on the 0 to 255 scale: 30 * 255 / 100 in integer math is 76, so a sampled
     * pixel needs alpha 77 or more to make the view take the touch.
     */
    private int minInterceptTouchAlpha = 30 * 255 / 100;
    /**
     * Square scratch bitmap into which the view is drawn around a touch point; pixels holds one
     * int for each of its pixels.
     */
    private Bitmap touchAreaBitmap;
    private int[] pixels;
    private Canvas touchAreaCanvas;
    private Paint clearPaint;
    private LoadStatusListener loadStatusListener;
    /**
     * Last requested URL before query parameters are added; loadTrickUrl() compares each new
     * request with it.
     */
    private String originUrl;
    /**
     * The URL actually passed to loadUrl(), including the added query parameters.
     */
    private String loadOriginalUrl;

    public boolean hasListener(OnTrickStateChangeListener<TrickBaseWebView> l){
        return stateChangeListenerList.contains(l);
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getLoadOriginalUrl() {
        return loadOriginalUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getRedirectString() {
        return redirectString;
    }

    public void clearRedirectString() {
        redirectString = null;
    }

    public void setRedirectString(String redirectString) {
        this.redirectString = redirectString;
    }

    /**
     * Returns false and adds nothing when an equal listener is already registered.
     */
    public boolean addOnTrickStateChangeListener(OnTrickStateChangeListener<TrickBaseWebView> l) {
        if(hasListener(l)){
            return false;
        }
        this.stateChangeListenerList.add(l);
        return true;
    }

    public boolean removeOnTrickChangeListener(OnTrickStateChangeListener<TrickBaseWebView> l) {
        return this.stateChangeListenerList.remove(l);
    }

    public LoadStatusListener getLoadStatusListener() {
        return loadStatusListener;
    }

    public void setLoadStatusListener(LoadStatusListener loadStatusListener) {
        this.loadStatusListener = loadStatusListener;
    }

    public boolean loadTrickUrl(String url, boolean cleared) {
        return loadTrickUrl(url, null, cleared);
    }

    /**
     * Returns true only when a load starts. A null URL first replaces the whole state with just
     * STATE_LOAD_SUCCESS, which also clears the enable and visible bits, then reloads the stored
     * URL if there is one.
     */
    public boolean loadTrickUrl(String originUrl, Map<String, String> urlwithParams, boolean cleared) {
        // While SybeZa.INSTANCE.isAppExamine() is true the view is hidden and nothing is loaded.
        if (SybeZa.INSTANCE.isAppExamine()){
            hide();
            return false;
        }
        if (originUrl == null) {
            updateState(STATE_LOAD_SUCCESS);
            if (TextUtils.isEmpty(this.originUrl)) {
                return false;
            }
            originUrl = this.originUrl;
        } else if (originUrl.equals(this.originUrl)) {
            // 非第一次加载相同URL  && 不强制刷新
            if (!cleared) {
                // The same URL as the last request, without cleared set, leaves the current page
                // and state untouched.
                return false;
            }
        }
        // 第 0,2,3 位 设置为false
        updateState((state & (~(STATE_VISIBLE | STATE_LOAD_SUCCESS | STATE_LOAD_ERROR))) | STATE_LOADING);
        // The update above keeps the enable bit, clears visible, success and error, and sets
        // loading: enabled, visible and loaded is 16 + 1 + 4 = 21, which becomes 16 | 2 = 18, so
        // the view stays invisible until display() runs again.
        this.originUrl = originUrl;
        // Parameters are appended after any query the URL already has, and apptrick=1 is added in
        // both branches: a/b loads as a/b?apptrick=1, and with {x: 1} as a/b?x=1&apptrick=1.
        Uri.Builder builder = Uri.parse(originUrl).buildUpon();
        // The map is used only if at least one of its values is non-null.
        if (!TextUtils.isEmpty(originUrl) && urlwithParams != null && !urlwithParams.isEmpty() && !isAllKeyNull(urlwithParams)) {
            Set<String> keys = urlwithParams.keySet();
            try {
                for (String key : keys) {
                    // The wfr key is never forwarded.
                    if ("wfr".equals(key)) {
                        continue;
                    }
                    if (urlwithParams.get(key) instanceof String) {
                        builder.appendQueryParameter(key, urlwithParams.get(key));
                    } else {
                        // A null value reaches this branch and is appended as the text null,
                        // because String.valueOf takes its Object overload here.
                        builder.appendQueryParameter(key, String.valueOf(urlwithParams.get(key)));
                    }
                }
            } catch (Exception e) {
            }
            // An exception while appending is swallowed, and the parameters added before it stay
            // in the URL.
            builder.appendQueryParameter("apptrick", "1");
        } else {
            builder.appendQueryParameter("apptrick", "1");
        }
        loadOriginalUrl = builder.toString();
        loadUrl(loadOriginalUrl);
        return true;
    }

    /**
     * Also true for an empty map, since no value gets checked.
     */
    private boolean isAllKeyNull(Map<String, String> params) {
        for (String s : params.keySet()) {
            if (params.get(s) != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds key=value pairs joined by &, with values URL-encoded as UTF-8; entries whose value is
     * null or encodes to empty are dropped, so {a: "x y", b: null} gives a=x+y.
     */
    private String getParamString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : params.keySet()) {
            if (params.get(key) == null) {
                continue;
            }
            String item = null;
            try {
                item = URLEncoder.encode(params.get(key), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            // 拼接
            if (first) {
                // The separator goes before every pair but the first, so the result never starts
                // or ends with &.
                first = false;
            }else {
                sb.append("&");
            }
            sb.append(key);
            sb.append("=");
            sb.append(item);
        }
        return sb.toString();
    }

    public int getTouchType(){
        return touchType;
    }

    /**
     * Takes one of the TOUCH_TYPE_ values; dispatchTouchEvent() treats any other value like
     * TOUCH_TYPE_AUTO.
     */
    public void setTouchType(int touchType){
        this.touchType = touchType;
    }

    public TrickBaseWebView(Context context, AttributeSet attrs, int defStyle, Map<String, Object> nativeFuncs, boolean privateBrowsing) {
        super(context, attrs, defStyle, nativeFuncs, privateBrowsing);
        init();
    }

    public TrickBaseWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        init();
    }

    public TrickBaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TrickBaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrickBaseWebView(Context context) {
        super(context);
        init();
    }

    public WebLifeCycle getLifeCycle(){
        if(mWDWeb != null) {
            return mWDWeb.getWebLifeCycle();
        }
        return null;
    }

    @Override
    public void destroy() {
        // Detaches every bridge plugin, including the SybeZa one that holds a reference to this
        // view.
        if (mJSBridge != null) {
            mJSBridge.removeAllPlugins();
        }
        try {
            // Points View.mContext at the application context before teardown. super.destroy()
            // runs even if this block throws.
            Context  context = this.getContext().getApplicationContext();
            // Reflection points View.mContext at the application context; if the lookup throws,
            // the cleanup calls below in the same try are skipped.
            Field field = View.class.getDeclaredField("mContext");
            if(field != null){
                field.setAccessible(true);
                field.set(this, context);
            }
            Log.e("sybeza","destroy");
            // The page is blanked and both clients detached before the cache is cleared;
            // clearCache(false) leaves the disk files in place.
            loadUrl("about:blank");
            setWebChromeClient(null);
            setWebViewClient(null);
            clearCache(false);
            destroyDrawingCache();
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.destroy();
        }
    }

    /**
     * Called from every constructor. The listener list must exist before the final hide(), since
     * updateState() iterates it.
     */
    protected void init() {
        setBackgroundColor(0);
        setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        // The plugin holds this view so that bridge calls to SybeZa.hidden can hide or display it.
        mJSBridge = WDBJSBridge.create(this).addPlugin(new SybeZaJsPlugin(TrickBaseWebView.this));
        FilterSybeZaTitleHelper.getInstance().init();
        mWDWeb = WDBWebCreator.with(this)
                .setWebSettings(new SybeZaWebSettings())
                .setLoadListener(new LoadListener(getContext()))
                .setErrorListener(new ErrorListener())
                .setLongClickCallback(new DefaultWebViewLongClickListener())
                .setJSBridge(mJSBridge)
                .createWDWeb();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Sample side in pixels: 10 dp at density 3.0 is 30, giving a 30 by 30 bitmap with 900
        // pixels.
        int touchAreaLength = (int) (TOUCH_AREA_SIZE * displayMetrics.density);
        touchAreaBitmap = Bitmap.createBitmap(touchAreaLength, touchAreaLength, Bitmap.Config.ARGB_8888);
        pixels = new int[touchAreaLength * touchAreaLength];
        touchAreaCanvas = new Canvas(touchAreaBitmap);
        clearPaint = new Paint();
        // CLEAR mode erases the scratch bitmap to fully transparent before each sample, so no
        // earlier sample lingers.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        touchType = TOUCH_TYPE_INTERCEPT;
        stateChangeListenerList = new ArrayList<>();
        // With state 0 this call sets the view INVISIBLE unless it already is, so a new view stays
        // hidden until it is both enabled and displayed.
        hide();
    }

    /**
     * Replaces the whole bit set and does nothing if it is unchanged and the visibility already
     * matches it. Listeners get the old and new value and must not add or remove listeners during
     * the callback, or the iterator throws.
     */
    public void updateState(int state) {
        // Shown only when both STATE_ENABLE and STATE_VISIBLE are set: 17 shows the view, while 1
        // or 16 alone hides it.
        boolean shown = (STATE_ENABLE | STATE_VISIBLE) == (state & (STATE_ENABLE | STATE_VISIBLE));
        if(state == this.state && getVisibility() == (shown ? View.VISIBLE : View.INVISIBLE)) {
            return;
        }
        int oldState = this.state;
        this.state = state;
        if (shown) {
            setVisibility(View.VISIBLE);
            if(loadStatusListener != null){
                loadStatusListener.onWebViewShowStatus(true,this.state);
            }
        } else {
            setVisibility(View.INVISIBLE);
            if(loadStatusListener != null){
                loadStatusListener.onWebViewShowStatus(false,this.state);
            }
        }

        Iterator<OnTrickStateChangeListener<TrickBaseWebView>> iterator = stateChangeListenerList.iterator();
        while(iterator.hasNext()){
            OnTrickStateChangeListener<TrickBaseWebView> l = iterator.next();
            l.onStateChange(this,oldState,state);
        }
    }

    /**
     * Clearing the enable bit hides the view whatever the visible bit says; enable() shows it
     * again only if the visible bit is set.
     */
    public void disable() {
        updateState(state & ~STATE_ENABLE);
    }

    public void enable() {
        updateState(state | STATE_ENABLE);
    }

    public void display() {
        updateState(state | STATE_VISIBLE);
    }

    public void hide() {
        updateState(state & ~STATE_VISIBLE);
    }

    public int getState() {
        return state;
    }

    /**
     * True only when every bit in the mask is set: hasState(STATE_ENABLE | STATE_VISIBLE) tells
     * whether the view is shown, and hasState(0) is always true.
     */
    public boolean hasState(int state){
        return (this.state & state ) == state;
    }

    public void setMinInterceptTouchAlpha(int minInterceptTouchAlpha) {
        this.minInterceptTouchAlpha = minInterceptTouchAlpha;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Modes other than these two fall through to the pixel test below.
        switch (touchType) {
            case TOUCH_TYPE_INTERCEPT:
                return super.dispatchTouchEvent(ev);
            case TOUCH_TYPE_UN_INTERCEPT:
                return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // In auto mode an invisible view never takes the touch.
                if (getVisibility() == View.VISIBLE) {
                    postInvalidate();
                    int count = touchAreaCanvas.save();
                    touchAreaCanvas.drawPaint(clearPaint);
                    int width = touchAreaBitmap.getWidth();
                    int height = touchAreaBitmap.getHeight();
                    // Top-left corner of a square centred on the touch point, offset by the scroll
                    // position: with a 30 px square and an unscrolled touch at 100, 50 it is 85,
                    // 35.
                    int x = (int) (getScrollX() + ev.getX() - width / 2);
                    int y = (int) (getScrollY() + ev.getY() - height / 2);

                    // Translating by minus the corner makes draw() render just that square of the
                    // view into the scratch bitmap; restoreToCount() undoes the translation before
                    // the next sample.
                    touchAreaCanvas.translate(-x, -y);
                    draw(touchAreaCanvas);
                    touchAreaCanvas.restoreToCount(count);

                    touchAreaBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    boolean intercept = false;
                    // A single pixel above the threshold is enough, and the loops stop at the
                    // first one; the bitmap is square, so the index reaches each pixel once.
                    for (int i = 0; i < width && !intercept; i++) {
                        for (int j = 0; j < height; j++) {
                            if (Color.alpha(pixels[i * height + j]) > minInterceptTouchAlpha) {
                                intercept = true;
                                break;
                            }
                        }
                    }
                    // A transparent spot returns false, so the down event, and with it the rest of
                    // the gesture, goes to the views beneath.
                    if (intercept) {
                        return super.dispatchTouchEvent(ev);
                    }
                }
                return false;
            default:
                // Moves and ups are passed on; the framework delivers them here only after this
                // view has taken the down event.
                return super.dispatchTouchEvent(ev);
        }
    }
}
