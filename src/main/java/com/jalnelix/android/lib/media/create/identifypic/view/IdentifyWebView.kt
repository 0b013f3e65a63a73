/*
 * Hosts a transparent web page over other UI and decides, per touch, whether the page or the views
 * beneath it get the gesture. Loads go through loadPage, which adds query parameters to the stored
 * base URL and records the final address. A bit-packed state field tracks attachment, loading and
 * foreground flags, and setState turns it into visibility. initialize wires the JS bridge, load
 * listener, error listener and settings through WDBWebCreator. It also allocates the bitmap,
 * canvas and paint that dispatchTouchEvent reuses for its pixel hit test. destroy tears all of
 * this down once, after which getLifeCycle returns null.
 */
package com.jalnelix.android.lib.media.create.identifypic.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.jalnelix.android.lib.media.base.util.DebugLogger
import com.jalnelix.android.wdb.webview.WDBJSBridge
import com.jalnelix.android.wdb.webview.WDBWebCreator
import com.jalnelix.android.wdb.webview.impl.DefaultWebViewLongClickListener
import com.qualator.lib.webview.WDWebView
import com.qualator.lib.webview.external.IWebSettingsCallback
import com.qualator.lib.webview.external.listener.IErrorListener
import com.qualator.lib.webview.internal.lifecycle.WebLifeCycle
import melrelor.bridge.CloseRecognizePicturePlugin
import melrelor.callback2.IdentifyWebLoadListener
import melrelor.callback2.ViewAction
import melrelor.callback2.ViewHandler

class IdentifyWebView : WDWebView {

    private val TAG = "IdentifyWebView"

    /**
     * Side length in dp of the square sample taken around a touch; initialize converts it to
     * pixels using the display density.
     */
    private val bitmapSizeDp = 10
    /**
     * A touch reaches the page only if some sampled pixel has alpha strictly above this value;
     * callers can change it through setMinInterceptTouchAlpha.
     */
    private var minInterceptTouchAlpha = 0x4c
    /**
     * 0 dispatches normally, 1 rejects every event, and any other value runs the alpha hit test;
     * initialize overwrites this default with 0.
     */
    private var touchType = 2

    /**
     * Bit set: 1 is the attached flag and 0x10 the foreground flag; loadPage sets 2 on each
     * accepted load and sets 4 when given a null URL. setState shows the view only when bits 1, 4
     * and 0x10 are all present.
     */
    private var state = 0
    private set
    private var listener: ViewHandler<IdentifyWebView>? = null
    private var pageFinishListener: ViewAction<IdentifyWebView>? = null
    /**
     * url is the base address without query parameters and is reused when loadPage gets null;
     * loadedUrl is what was actually passed to loadUrl.
     */
    private var url: String? = null
    private var loadedUrl: String? = null

    private var bitmap: Bitmap? = null
    private var webLoadListener: IdentifyWebLoadListener? = null
    private var canvas: Canvas? = null
    /**
     * Filled by getPixels on each hit test and sized in initialize to match the bitmap exactly.
     */
    private lateinit var pixels: IntArray
    private var webCreator: WDBWebCreator? = null
    private var jsBridge: WDBJSBridge? = null

    private var paint: Paint? = null

    private var isDestroyed = false


    constructor(context: Context?) : super(context) {
        initialize()
    }

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initialize()
    }

    constructor(context: Context?, attributeSet: AttributeSet?, p: Int) : super(context, attributeSet, p) {
        initialize()
    }

    constructor(context: Context?, attributeSet: AttributeSet?, p: Int, b: Boolean) : super(context, attributeSet, p, b) {
        initialize()
    }

    constructor(context: Context?, attributeSet: AttributeSet?, p: Int, map: MutableMap<String, Any>?, b: Boolean) : super(context, attributeSet, p, map, b) {
        initialize()
    }

    fun getListener(): ViewHandler<IdentifyWebView>? {
        return this.listener
    }

    fun setListener(p: ViewHandler<IdentifyWebView>?) {
        this.listener = p
    }

    fun getPageFinishListener(): ViewAction<IdentifyWebView>? {
        return this.pageFinishListener
    }

    fun setPageFinishListener(q: ViewAction<IdentifyWebView>?) {
        this.pageFinishListener = q
        // Also forwards the callback to the load listener so page-finish events reach it.
        this.webLoadListener?.viewCallback = q
    }

    fun getWebLoadListener(): IdentifyWebLoadListener? {
        return this.webLoadListener
    }

    fun loadPage(url: String?, force: Boolean): Boolean {
        return this.loadPage(url, null, force)
    }

    /**
     * Returns false without loading when both the new and stored URLs are null or empty, or when
     * the same URL is requested again without force.
     */
    fun loadPage(url: String?, map: Map<String, String>?, force: Boolean): Boolean {
        if (url == null) {
            // setState replaces the whole value here, so every other flag is dropped before the
            // empty-URL check.
            this.setState(4)
            if (TextUtils.isEmpty(this.url)) {
                return false
            }
        } else if (url == this.url && !force) {
            return false
        }
        // Clears bits 1, 4 and 8 and sets 2; for example 0x15 becomes 0x12, so a visible view
        // turns invisible until those flags are set again.
        this.setState((this.state and 0xd.inv()) or 2)
        this.url = url ?: this.url
        var uriBuilder = Uri.parse(this.url).buildUpon()
        // Each entry becomes a query parameter on the stored base URL; an exception while
        // appending is printed, and the load goes ahead with whatever was built so far.
        if (map?.isEmpty() == false) {
            try {
                map.keys.forEach {
                    if (map[it] is String) {
                        uriBuilder = uriBuilder.appendQueryParameter(it, map[it] as String)
                    } else {
                        uriBuilder = uriBuilder.appendQueryParameter(it, map[it].toString())
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        loadedUrl = uriBuilder.toString()
        loadUrl(loadedUrl)
        return true
    }

    fun getTouchType(): Int {
        return touchType
    }


    fun setTouchType(touchType: Int) {
        this.touchType = touchType
    }

    fun getLifeCycle(): WebLifeCycle? {
        // Returns null once destroy has run, even though webCreator is still referenced.
        if (isDestroyed) {
            return null
        }
        webCreator?.apply {
            return this.webLifeCycle
        }
        return null
    }

    override fun destroy() {
        // Repeated calls are no-ops; the flag is set first so getLifeCycle stops handing out the
        // lifecycle during teardown.
        if (isDestroyed) {
            return
        }
        isDestroyed = true
        setListener(null)
        setPageFinishListener(null)
        webLoadListener?.apply {
            this.finishCallback = null
        }
        try {
            jsBridge?.removeAllPlugins()
        } catch (e: Exception) {
            DebugLogger.logErrorWithTag(TAG, "Unable to remove WebView plugins: " + e.message)
        }

        try {
            val applicationContext = context.applicationContext
            // replace context from WebView to application context.
            val mContext = View::class.java.getDeclaredField("mContext")
            if (mContext != null) {
                mContext.isAccessible = true
                mContext.set(this, applicationContext)
            }
        } catch (fe: Exception) {
            DebugLogger.logErrorWithTag(TAG, "Unable to replace WebView context: " + fe.message)
        }


        try {
            stopLoading()
            loadUrl("about:blank")
            setWebChromeClient(null as WebChromeClient?)
            setWebViewClient(null as WebViewClient?)
            url = ""
            clearCache(false)
            destroyDrawingCache()
            removeAllViews()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            super.destroy()
        }
    }

    fun clearForegroundFlag() {
        this.setState(this.state and 0x10.inv())
    }

    fun setForegroundFlag() {
        this.setState(this.state or 0x10)
    }

    fun setAttachedFlag() {
        this.setState(this.state or 1)
    }

    fun clearAttachedFlag() {
        this.setState(this.state and 0x1.inv())
    }

    fun notifyListener() {
        if (this.listener != null) {
            // Hands this view to the handler set through setListener; after destroy the handler is
            // cleared, so this does nothing.
            this.listener!!.handle(this)
        }
    }

    fun getState(): Int {
        return state
    }

    fun hasFlags(flag: Int): Boolean {
        // True only if every bit in flag is set in state; a flag of 0 always yields true.
        return flag == this.state and flag
    }

    fun setState(state: Int) {
        // Equal values return early, so visibility is recomputed only on a real change.
        if (state == this.state) {
            return
        } else {
            this.state = state
            // 21 is 1 | 4 | 0x10: VISIBLE (0) only when all three bits are set, otherwise
            // INVISIBLE (4).
            this.visibility = if ((this.state and 21) == 21) 0 else 4
        }
    }

    fun setMinInterceptTouchAlpha(minInterceptTouchAlpha: Int) {
        this.minInterceptTouchAlpha = minInterceptTouchAlpha
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        return when (touchType) {
            0 -> super.dispatchTouchEvent(event)
            1 -> false
            else -> {
                // Only ACTION_DOWN is hit-tested; later events in the gesture go to super
                // unconditionally.
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    // An invisible view never takes a DOWN, so it falls through to views beneath.
                    if (this.visibility == View.VISIBLE) {
                        postInvalidate()
                        val id = canvas!!.save()
                        // The CLEAR paint wipes the bitmap to fully transparent so pixels from the
                        // previous touch do not count.
                        canvas!!.drawPaint(this.paint!!)
                        val bw = this.bitmap!!.width
                        val bh = this.bitmap!!.height
                        // Centers the sample on the touch in content coordinates. With a 30 px
                        // bitmap, no scroll and a touch at (100, 200), the origin is (85, 185),
                        // and translating by its negative draws that 30 by 30 region into the
                        // bitmap.
                        val x = (this.scrollX + event.x - bw / 2).toInt()
                        val y = (this.scrollY + event.y - bh / 2).toInt()
                        canvas!!.translate((-x).toFloat(), (-y).toFloat())
                        this.draw(canvas!!)
                        canvas!!.restoreToCount(id)
                        this.bitmap!!.getPixels(this.pixels, 0, bw, 0, 0, bw, bh)
                        for (px in 0 until bw) {
                            for (py in 0 until bh) {
                                // The bitmap is square, so this index stays inside the array and
                                // the loops visit every entry once.
                                val index = px * bh + py
                                val pixel = this.pixels[index]
                                val alpha = Color.alpha(pixel)
                                // The first pixel over the threshold sends the DOWN to the page;
                                // if none is, the method returns false so the event can reach
                                // views below.
                                if (alpha > minInterceptTouchAlpha) {
                                    return super.dispatchTouchEvent(event)
                                }
                            }
                        }

                    }
                    return false
                }
                super.dispatchTouchEvent(event)
            }
        }
    }

    private fun initialize() {
        // A transparent background leaves areas without page content at alpha 0, which the touch
        // hit test relies on.
        this.setBackgroundColor(Color.TRANSPARENT)
        this.isHorizontalScrollBarEnabled = false
        this.isVerticalScrollBarEnabled = false

        //init JSBridge
        jsBridge = WDBJSBridge.create(this)
            .addPlugin(CloseRecognizePicturePlugin(this))

        // init web load listener
        webLoadListener = IdentifyWebLoadListener(context)

        // This sets up the WDBWebCreator with all the WebView callbacks
        webCreator = WDBWebCreator.with(this)
            // required to set the supported web settings
            .setWebSettings(WebSettingsUpdater)
            // to set up the ILoadListener for us
            .setLoadListener(webLoadListener)
            // to set up the IErrorListener for us
            .setErrorListener(object : IErrorListener {
                // Errors are only logged; state flags and the stored URLs are left as they were.
                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    DebugLogger.logWithTag(TAG, "onReceivedError: " + errorCode + ", " + description + ", " + failingUrl)
                }

                override fun onReceivedError(webView: WebView?, webResourceRequest: WebResourceRequest?, webResourceError: WebResourceError?) {
                    DebugLogger.logWithTag(TAG, "onReceivedError: " + webResourceError)
                }

                override fun onReceivedHttpError() {
                    DebugLogger.logWithTag(TAG, "onReceivedHttpError")
                }

                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                    DebugLogger.logWithTag(TAG, "onReceivedSslError: " + error)
                    // Cancels the request on any SSL error, so that page does not continue
                    // loading.
                    handler?.cancel()
                }
            })
            // the long click listener
            .setLongClickCallback(DefaultWebViewLongClickListener())
            // attach the JSBridge
            .setJSBridge(jsBridge)
            // create the WDWeb
            .createWDWeb()

        webCreator?.webView?.setBackgroundColor(Color.TRANSPARENT)

        // sample size in pixels for the touch hit test
        val px = bitmapSizeDp.toFloat() * resources.displayMetrics.density
        // For example, a density of 3 gives a 30 by 30 bitmap and a 900-entry pixel array.
        val bitmapSize = px.toInt()

        bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888)

        pixels = IntArray(bitmapSize * bitmapSize)

        //为控件初始化画布
        canvas = Canvas(bitmap!!)

        //创建画笔
        paint = Paint()

        //清除模式，用于清空画布
        paint!!.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        // Starts with normal dispatch; the alpha hit test is used only after setTouchType receives
        // a value other than 0 or 1.
        touchType = 0
        // state is still 0 here, so setState returns early and this call does not recompute
        // visibility.
        clearAttachedFlag()
    }

    private object WebSettingsUpdater : IWebSettingsCallback {
        override fun updateSettings(settings: WebSettings?): WebSettings {
            // Throws if the creator passes null settings; the same object is returned after
            // changes.
            settings!!.apply {
                // disable zoom
                setSupportZoom(false)
                // The mixed content call is made only on API 21 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    setMixedContentMode(2)
                }
            }
            return settings
        }
    }


}
