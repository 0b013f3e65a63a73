/*
 * Captures the current activity's screen as a bitmap and passes it to the share poster flow. It
 * also provides a throttle-and-timeout wrapper for bridge callbacks. Both public poster methods go
 * through getPageViewShotBitmapAsync. From API 26 it copies the whole window with PixelCopy on a
 * short-lived background thread. On older versions it draws views on the main thread, choosing a
 * Flutter, mixed or plain capture from the activity's class name. ScreenShotToSharer is
 * independent of the capture code: it drops requests closer than 2000 ms apart and wraps an
 * ICallback so that its first outcome or a 1500 ms timeout wins.
 */
package com.jalnelix.android.wdb.business.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.base.IPageUrlLinkListener;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.flutter.WDBFlutter;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ScreenShotShareUtil {

    /**
     * PixelCopy.request with a Window needs Android O, which getPageViewShotBitmapAsync checks
     * before calling this. The callback receives a bitmap whose recycling is left to the receiver,
     * or null. On the timeout and exception paths the callback is skipped when the activity has
     * already gone.
     */
    private static void pixelCopyViewBitmapAsync(Activity activityRef, BitmapCallback bitmapCallback) {
        Window window = activityRef.getWindow();
        View decorView = window.getDecorView();
        // There is nothing to copy from a closing activity or a detached, hidden or zero-sized
        // decor view, so null is reported at once, without a thread or bitmap being created.
        if (activityRef.isFinishing() || activityRef.isDestroyed() || !decorView.isAttachedToWindow() ||
            decorView.getVisibility() != View.VISIBLE || decorView.getWidth() <= 0 || decorView.getHeight() <= 0) {
            bitmapCallback.onBitmapReady(null);
            return;
        }
        int width = decorView.getWidth();
        int height = decorView.getHeight();
        Bitmap bitmap;
        try {
            // A full-window ARGB_8888 buffer takes 4 bytes per pixel, so a 1080x2340 window needs
            // about 10 MB. An OutOfMemoryError is therefore caught and reported as null.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmapCallback.onBitmapReady(null);
            return;
        }
        // A fresh HandlerThread per capture receives the PixelCopy result. The success, timeout
        // and exception paths each quit it.
        HandlerThread handlerThread = ShadowHandlerThread.newHandlerThread("PixelCopyThread",
                "\u200bcom.jalnelix.android.wdb.business.common.util.ScreenShotShareUtil");
        ShadowThread.setThreadName(handlerThread, "\u200bcom.jalnelix.android.wdb.business.common.util.ScreenShotShareUtil")
                .start();
        // getLooper waits for the started thread's looper, so this must stay after the start call
        // above.
        Handler handler = new Handler(handlerThread.getLooper());
        Handler sMainHandler = new Handler(Looper.getMainLooper());
        // Shared by the timeout, the PixelCopy listener and the exception handler. Whichever wins
        // compareAndSet(false, true) first owns the bitmap and the outcome, and the others do
        // nothing.
        AtomicBoolean isCallbackInvoked = new AtomicBoolean(false);
        // Held weakly so that the pending timeout and the listener do not keep a closed activity
        // alive. Each outcome checks it again before calling back.
        WeakReference<Activity> activityWeakReference = new WeakReference<>(activityRef);
        // Cleanup for paths where the caller never receives the bitmap: it stops the copy thread
        // and frees the buffer.
        Runnable bitmapRecycleRunnable = () -> {
            if (handlerThread != null) {
                handlerThread.quitSafely();
            }
            bitmapRecycle(bitmap);
        };
        Runnable timeOutRunnable = () -> {
            if (isCallbackInvoked.compareAndSet(false, true)) {
                bitmapRecycleRunnable.run();
                Activity temActivity = activityWeakReference.get();
                if (temActivity != null && !temActivity.isFinishing() && !temActivity.isDestroyed()) {
                    bitmapCallback.onBitmapReady(null);
                }
            }
        };
        // If PixelCopy has not answered within 2000 ms, the main thread gives up and reports null.
        sMainHandler.postDelayed(timeOutRunnable, 2000);
        try {
            // The listener runs on the copy thread's handler, so the result is moved to the main
            // thread before any activity or callback is touched.
            PixelCopy.request(window, bitmap, copyResult -> {
                if (isCallbackInvoked.compareAndSet(false, true)) {
                    sMainHandler.removeCallbacks(timeOutRunnable);
                    // Only the listener used this thread, so it can stop now. The bitmap is not
                    // recycled on success because it goes to the callback.
                    handlerThread.quitSafely();
                    // deliver the result on the main thread
                    sMainHandler.post(() -> {
                        Activity temActivity = activityWeakReference.get();
                        // A closed activity cannot use the bitmap, so it is freed and the callback
                        // is not called.
                        if (temActivity == null || temActivity.isFinishing() || temActivity.isDestroyed()) {
                            bitmapRecycle(bitmap);
                            return;
                        }
                        if (copyResult == PixelCopy.SUCCESS) {
                            bitmapCallback.onBitmapReady(bitmap);
                        } else {
                            bitmapRecycle(bitmap);
                            bitmapCallback.onBitmapReady(null);
                        }
                    });
                }
            }, handler);
        } catch (Exception e) {
            // PixelCopy.request can throw, for example when the window has no surface yet. This
            // path then cleans up like the timeout does.
            if (isCallbackInvoked.compareAndSet(false, true)) {
                sMainHandler.removeCallbacks(timeOutRunnable);
                bitmapRecycleRunnable.run();
                Activity temActivity = activityWeakReference.get();
                if (temActivity != null && !temActivity.isFinishing() && !temActivity.isDestroyed()) {
                    bitmapRecycle(bitmap);
                    bitmapCallback.onBitmapReady(null);
                }
            }
        }
    }

    /**
     * The null and isRecycled checks let several outcome paths call this on the same bitmap
     * without error.
     */
    private static void bitmapRecycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Accepts only a DefaultActivity or an activity matched by isFlutterPage, casting either one
     * to IPageUrlLinkListener to read the link. result is false for a wrong activity type, an
     * empty link, a failed capture or an activity closed during capture. It is true after the
     * poster screen has been started.
     */
    public static void nativeViewShotSharePosterAsync(
        final Activity context,
        final ResultCallback resultCallback) {
        if (!(context instanceof DefaultActivity) && !isFlutterPage(context)) {
            if (resultCallback != null) {
                resultCallback.onResult(false);
            }
            return;
        }
        final String urlLink = ((IPageUrlLinkListener) context).getUrlLink();
        if (TextUtils.isEmpty(urlLink)) {
            if (resultCallback != null) {
                resultCallback.onResult(false);
            }
            return;
        }
        getPageViewShotBitmapAsync(context,
            bitmap -> {
                // The capture is asynchronous, so the activity may have closed meanwhile and is
                // checked again here.
                if (bitmap == null || context == null || context.isFinishing() || context.isDestroyed()) {
                    if (resultCallback != null) {
                        resultCallback.onResult(false);
                    }
                } else {
                    WDBShareManager.jumpToShotSharePoster(
                        context.getBaseContext(),
                        urlLink,
                        bitmap);
                    if (resultCallback != null) {
                        resultCallback.onResult(true);
                    }
                }
            });
    }

    /**
     * Uses the caller's url instead of reading one from the activity and does no activity type
     * check. Unlike nativeViewShotSharePosterAsync, it reports true before starting the poster
     * screen rather than after.
     */
    public static void jumpToShotSharePosterAsync(final Activity activity,
                                                  final String url,
                                                  final ResultCallback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        getPageViewShotBitmapAsync(activity, bitmap -> {
            if (bitmap == null || activity == null || activity.isFinishing() || activity.isDestroyed()) {
                if (callback != null) {
                    callback.onResult(false);
                }
            } else {
                if (callback != null) {
                    callback.onResult(true);
                }
                WDBShareManager.jumpToShotSharePoster(
                    activity.getBaseContext(),
                    url,
                    bitmap);
            }
        });
    }

    /**
     * 获取截图
     */
    private static void getPageViewShotBitmapAsync(Activity activityRef, BitmapCallback bitmapCallback) {
        // From API 26 the window is copied as a whole regardless of page type. Older versions
        // render views into a bitmap and pick a method by page type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pixelCopyViewBitmapAsync(activityRef, bitmapCallback);
        } else {
            Handler sMainHandler = new Handler(Looper.getMainLooper());
            // Posted to the main looper because views must be drawn on the UI thread, so the
            // callback always runs later rather than inside this call.
            sMainHandler.post(() -> {
                Bitmap bitmap;
                if (isFlutterPage(activityRef)) {
                    bitmap = flutterViewBitmap();
                } else if (isFlutterFragment(activityRef)) {
                    bitmap = activityWithFlutterBitmap(activityRef);
                } else {
                    bitmap = activityViewBitmap(activityRef);
                }
                bitmapCallback.onBitmapReady(bitmap);
            });
        }
    }

    /**
     * Gets the captured bitmap, or null when capture failed or was skipped.
     */
    interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Identifies the page by a substring of the activity's component class name, not by its type.
     */
    private static boolean isFlutterPage(Activity activity) {
        return activity.getComponentName().getClassName().contains("WDBBriroZoActivity") ||
               activity.getComponentName().getClassName().contains("WDBBriroZoTranslucentActivity");
    }

    private static boolean isWebPage(Activity activity) {
        return activity.getComponentName().getClassName().contains("WebViewActivity");
    }

    /**
     * A match sends the old-API capture to activityWithFlutterBitmap, which merges a Flutter
     * bitmap with the activity's own drawing.
     */
    private static boolean isFlutterFragment(Activity activity) {
        return activity.getComponentName().getClassName().contains("MainTabsActivity");
    }

    /**
     * 获取flutter截屏
     */
    private static Bitmap flutterViewBitmap() {
        Bitmap bitmap;
        try {
            // Any exception from the Flutter capture is reported as null.
            bitmap = WDBFlutter.getCurrentFlutterViewBitmap();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (bitmap != null) {
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * 混合栈截屏
     */
    private static Bitmap activityWithFlutterBitmap(Activity activity) {
        // Returns null unless both captures succeed. The Flutter bitmap is the first argument of
        // mergeBitmaps, so the activity drawing is painted centred over it.
        try {
            Bitmap flutterBitmap = WDBFlutter.getCurrentFlutterViewBitmap();
            Bitmap activityBitmap = activityViewBitmap(activity);
            Bitmap activityWidthFlutterBitmap = null;
            if (flutterBitmap != null && activityBitmap != null) {
                activityWidthFlutterBitmap = mergeBitmaps(flutterBitmap, activityBitmap);
                if (activityWidthFlutterBitmap != null) {
                    return activityWidthFlutterBitmap;
                }
            } else {
                return null;
            }
            //避免内存泄漏 回收 bitmap
            if (activityBitmap != null && !activityBitmap.isRecycled()) {
                // Reached only when both captures succeeded but the merge returned null. On a
                // successful merge the two source bitmaps are returned unrecycled.
                activityBitmap.recycle();
            }
            if (flutterBitmap != null && !flutterBitmap.isRecycled()) {
                flutterBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * native 截屏
     */
    private static Bitmap activityViewBitmap(Activity activity) {
        try {
            View rootView = activity.getWindow().getDecorView();
            // A decor view that has not been laid out reports zero size, and createBitmap throws
            // on a zero dimension. So the view is measured unconstrained and laid out at its
            // natural size first.
            if (rootView.getWidth() == 0 || rootView.getHeight() == 0) {  //确保View的布局先进行
                rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
            }
            Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            rootView.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The canvas takes the larger width and the larger height of the two bitmaps. The first
     * argument is drawn at the top-left and the second is centred on top of it, so the second
     * one's opaque pixels cover the first. Example: a 1080x2340 first and a 1000x2000 second give
     * a 1080x2340 result, with the second drawn at (40, 170).
     */
    private static Bitmap mergeBitmaps(Bitmap foregroundBitmap, Bitmap backgroundBitmap) {
        try {
            int combinedWidth = Math.max(backgroundBitmap.getWidth(), foregroundBitmap.getWidth());
            int combinedHeight = Math.max(backgroundBitmap.getHeight(), foregroundBitmap.getHeight());
            Bitmap combinedBitmap = Bitmap.createBitmap(combinedWidth, combinedHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(combinedBitmap);
            canvas.drawBitmap(foregroundBitmap, 0, 0, null);
            float centerX = (combinedWidth - backgroundBitmap.getWidth()) / 2f;
            float centerY = (combinedHeight - backgroundBitmap.getHeight()) / 2f;
            canvas.drawBitmap(backgroundBitmap, centerX, centerY, null);
            return combinedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Implementers override getUrl to offer a shareable link; the default of null offers none.
     */
    public interface PageUrlListener {
        /**
         * 对殿下提供可以分享的外链接
         *
         * @return 链接地址
         */
        default String getUrl() {
            return null;
        }
    }

    public interface ResultCallback {
        void onResult(boolean result);
    }

    /**
     * Each instance keeps its own throttle mark and pending timeout, posted on the main looper.
     */
    public static class ScreenShotToSharer {
        /**
         * 防截屏分享抖动，间隔 2000 毫秒
         */
        private long shotTimeMark = 0L;
        /**
         * 默认超时时间（毫秒）
         */
        private long timeoutMillis = 1500;
        private Handler mHandler;
        /**
         * Timeout of the most recent wrap; the next withTimeOutCallback call cancels and replaces
         * it.
         */
        private Runnable mTimeoutRunnable;

        public ScreenShotToSharer() {
            mHandler = new Handler(Looper.getMainLooper());
        }

        /**
         * 获取截图后进行分享 带超时的回调
         */
        public ICallback throttleShotToShareWithTimeOut(Activity sourCeActivity, ICallback callback,
                                                        Runnable timeoutRunnable) {
            // The mark is refreshed even when a call is rejected, so a call passes only after a
            // 2000 ms gap since the last attempt. Example: attempts at 0, 1500 and 3600 ms give
            // pass, reject, pass. A rejected call returns null without telling the callback.
            if (System.currentTimeMillis() - shotTimeMark < 2000) {
                shotTimeMark = System.currentTimeMillis();
                return null;
            }
            shotTimeMark = System.currentTimeMillis();
            // A missing source or top activity cancels the callback. An activity mismatch below
            // returns null without telling it.
            if (sourCeActivity == null) {
                callback.onCancel();
                return null;
            }
            Activity curActivity = AppUtil.getTopActivity();
            if (curActivity == null) {
                callback.onCancel();
                return null;
            }
            // Proceeds only when the requesting activity is the one currently on top, compared by
            // hashCode.
            if (sourCeActivity.hashCode() != curActivity.hashCode()) {
                return null;
            }
            // A null return means the request was dropped. Otherwise the caller reports its
            // outcome through the returned wrapper.
            return withTimeOutCallback(callback, timeoutRunnable);
        }

        private ICallback withTimeOutCallback(ICallback callback, Runnable timeoutRunnable) {
            // Only one timeout is pending per instance, so starting a new wrap cancels the
            // previous one.
            if (mTimeoutRunnable != null) {
                mHandler.removeCallbacks(mTimeoutRunnable);
            }
            // The first of timeout, success, fail or cancel to win compareAndSet acts, and later
            // ones are ignored. A timeout runs only timeoutRunnable and never calls the wrapped
            // callback.
            final AtomicBoolean done = new AtomicBoolean(false);
            mTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (done.compareAndSet(false, true)) {
                        Log.e("ScreenshotPlugin", "callback timeout, execute onTimeout");
                        if (timeoutRunnable != null) {
                            timeoutRunnable.run();
                        }
                    }
                }
            };
            // Fires 1500 ms from now unless an outcome arrives first.
            mHandler.postDelayed(mTimeoutRunnable, timeoutMillis);
            return new ICallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (done.compareAndSet(false, true)) {
                        mHandler.removeCallbacks(mTimeoutRunnable);
                        callback.onSuccess(jsonObject);
                    }
                }

                @Override
                public void onFail(String s) {
                    if (done.compareAndSet(false, true)) {
                        mHandler.removeCallbacks(mTimeoutRunnable);
                        callback.onFail(s);
                    }
                }

                @Override
                public void onCancel() {
                    if (done.compareAndSet(false, true)) {
                        mHandler.removeCallbacks(mTimeoutRunnable);
                        callback.onCancel();
                    }
                }
            };
        }
    }
}
