/*
 * Static Android helpers covering main-thread posting, keyboard and clipboard access, dp/px
 * conversion, top-activity lookup and a server-time estimate. syncServerTime fetches the server
 * clock, stores its difference from the local clock in serverTimeOffset and then sets
 * serverTimeSynced. currentServerTime adds that offset to the local clock, so before a successful
 * sync it returns local time. Many helpers catch exceptions, log them and return a neutral value
 * instead of throwing.
 */
package melrelor.admin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.qualator.buyer.proxy.BuyerProxy;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.melrelor.activity.WDBLivePullActivity;
import melrelor.api4.LiveApiFactory;

public class WdUtils {
    private static Logger LOG = LoggerFactory.getLogger("wdutils");
    /**
     * The handler is bound to the main looper, so runnables posted from any thread run on the UI
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private WdUtils() {
        // Throwing here also blocks instantiation through reflection.
        throw new UnsupportedOperationException("you can't instantiate me");
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void post(Runnable runnable) {
        // A zero delay still queues the runnable behind pending messages instead of running it
        // inline.
        postDelayed(runnable, 0);
    }

    public static void killApp() {
        try {
            // Kills the current process; when that succeeds, nothing after this line runs.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            LOG.d("e=" + e + ":message=" + e.getMessage());
        }
    }

    public static boolean showKeyboard(Context context, View editView) {
        try {
            // Returns false for null arguments, a missing service or any exception; otherwise it
            // returns the result of showSoftInput.
            if (context != null && editView != null) {
                InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMgr != null) {
                    return inputMgr.showSoftInput(editView, 0);
                }
            }
        } catch (Exception e) {
            LOG.d("e=" + e + ":message=" + e.getMessage());
        }
        return false;
    }

    public static void hideKeyboard(Context context, View editView) {
        try {
            if (context != null && editView != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Any exception here, including one from a null service, is logged by the catch
                // below.
                imm.hideSoftInputFromWindow(editView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            LOG.d("e=" + e + ":message=" + e.getMessage());
        }
    }

    public static boolean copyToClipboard(Context context, String text) {
        try {
            // Below API 11 the legacy android.text clipboard is tried first, with android.content
            // as the fallback on NoClassDefFoundError. From API 11 on, the order is reversed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                try {
                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(text);
                } catch (NoClassDefFoundError e2) {
                    android.content.ClipboardManager cmb2 = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    BuyerProxy.setText(cmb2, text);
                }
            } else {
                try {
                    android.content.ClipboardManager cmb3 = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    BuyerProxy.setText(cmb3, text);
                } catch (NoClassDefFoundError e2) {
                    android.text.ClipboardManager cmb4 = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb4.setText(text);
                }
            }
            // Reached only when no exception or error escaped the write; anything caught below
            // returns false.
            return true;
        } catch (Exception e) {
            LOG.d("e=" + e + ":message=" + e.getMessage());
        } catch (Error error) {
            LOG.d("error=" + error + ":message=" + error.getMessage());
        }
        return false;
    }

    public static int dpToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dip * density + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Uses the same rounding: 100 px at density 3 gives 33.33 + 0.5, which truncates to 33.
        return (int) (px / density + 0.5f);
    }

    /**
     * Server time minus local time, in ms. It stays 0 until a sync succeeds.
     */
    private static long serverTimeOffset;
    /**
     * This flag is written after the offset, so a thread that reads true here also sees that
     * offset.
     */
    private static volatile boolean serverTimeSynced;

    public static void syncServerTime() {
        syncServerTime(null);
    }

    public static void syncServerTime(final Runnable onSuccess) {
        // Captured before the request, so the round trip can be split into halves later.
        final long requestStart = System.currentTimeMillis();
        LiveApiFactory.getLiveApi().getSystemTime(new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object response) {
                handleServerTime(status, (JSONObject) response);
            }

            @Override
            public void onFailure(ThorException e) {
                // 失败时保留现有偏移，继续使用本地时间。
            }

            public void handleServerTime(ThorStatus status, JSONObject result) {
                try {
                    Long serverTime = result.getLong("systime");
                    // A systime at or below 1000000 is ignored, and the previous offset is kept. A
                    // missing key gives null, whose unboxing throws and lands in the catch.
                    if (serverTime <= 1000000) {
                        return;
                    }
                    long responseEnd = System.currentTimeMillis();
                    // 以请求往返的中点作为服务器时间对应的本地时间
                    long currentTime = (requestStart + responseEnd) / 2;
                    // Example: a request at local 1000, a response at 1200 and a server time of
                    // 5000 give a local midpoint of 1100 and an offset of 3900.
                    serverTimeOffset = serverTime - currentTime;
                    serverTimeSynced = true;
                    if (onSuccess != null) {
                        // The success callback is posted to the main thread rather than run on the
                        // request callback's thread.
                        post(onSuccess);
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
        });
    }

    public static long currentServerTime() {
        // The offset is read without checking the volatile flag. Call isServerTimeSynced first
        // when the offset must come from a completed sync.
        return System.currentTimeMillis() + serverTimeOffset;
    }

    public static boolean isServerTimeSynced() {
        return serverTimeSynced;
    }

    public static Activity topActivity() {
        try {
            Application application = Globals.getApplication();
            // Only this application type provides a top activity. Otherwise, or when an exception
            // is thrown, null is returned.
            if (application instanceof KDApplication) {
                return ((KDApplication) application).getTopicActivity();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * 当前是否为直播拉流页且处于横屏；其他情况返回 false。
     */
    public static boolean isLiveLandscape(Activity ctx) {
        try {
            // Any other activity, including null, gives false. Throwable is caught, so errors
            // raised by the activity also give false.
            if (ctx != null && ctx instanceof WDBLivePullActivity) {
                WDBLivePullActivity activity = (WDBLivePullActivity) ctx;
                if (activity != null) {
                    return activity.isLiveLandScape();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
