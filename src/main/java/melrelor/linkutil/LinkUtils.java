/*
 * Static helpers for the link component: running work on the main thread or on one of two
 * daemon-thread pools, a process-wide packet id counter, a cached preferences handle, network,
 * screen and service state checks, null-tolerant unboxing, and JSON to Map conversion. Main-thread
 * work goes through a single Handler on the main Looper, and background work goes to executor1 or
 * executor2, whose threads come from LinkThreadFactory. Each Context wrapper for activities,
 * broadcasts and services returns early on null arguments, catches and logs exceptions, or both,
 * instead of letting the caller handle them.
 */
package melrelor.linkutil;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThreadPoolExecutor;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import melrelor.linkutil.SharedPrefsCache.SharedPrefsHandle;

public class LinkUtils {

    /**
     * This Handler is bound to the main Looper, so everything posted here runs on the UI thread in
     * post order.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled lazily by getPrefs without a lock; two first calls racing still get the same object,
     * because SharedPrefsCache.getHandle is synchronized and caches by name.
     */
    private static SharedPrefsHandle prefsHandle;
    /**
     * 包唯一id编号，在没超过 整数的最大范围前，唯一
     */
    private static AtomicInteger uid = new AtomicInteger(1);
    /**
     * Tasks wait in an unbounded LinkedBlockingQueue and run on daemon threads named by
     * LinkThreadFactory; executeOnWorker is the only path in.
     */
    private static ExecutorService executor1 = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(1, 10,
            10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new LinkThreadFactory(),
            "\u200bcom.fenvolin.lib.link.utils.LinkUtils");
    /**
     * This is a separate pool with the same settings, used by executeOnSecondary so its tasks do
     * not queue behind executor1's work.
     */
    private static ExecutorService executor2 = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(1, 10,
            10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new LinkThreadFactory(),
            "\u200bcom.fenvolin.lib.link.utils.LinkUtils");

    private LinkUtils(){}

    public static void runOnMainThread(Runnable runnable){
        // On the main thread the runnable runs synchronously before this method returns; from any
        // other thread it is posted and runs later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()){
            if(runnable != null){
                runnable.run();
            }
        } else {
            // A delay of 0 queues the runnable behind any messages already waiting on the main
            // Looper.
            runDelayed(runnable, 0);
        }
    }

    public static void runDelayed(Runnable runnable, long delay){
        // The delay is in milliseconds, counted from the time of posting.
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * 存储数据的句柄
     */
    public static SharedPrefsHandle getPrefs(Context context){
        if(prefsHandle == null){
            // Preferences file "lib_link"; the handle is shared with any other getHandle caller
            // that uses that name.
            prefsHandle = SharedPrefsCache.getHandle(context, "lib_link");
        }
        return prefsHandle;
    }

    /**
     * 获取连接进程名称
     */
    public static String getLinkProcessName(Context context){
        if(context == null){
            return null;
        }
        // For example, package "com.example.app" gives "com.example.app:link".
        return context.getPackageName() + ":link";
    }

    /**
     * 获取包名
     */
    public static String getPackageNameOf(Context context){
        if(context == null){
            return null;
        }
        return context.getPackageName();
    }

    /**
     * 网络是否为wifi
     * @param context 上下文
     */
    public static boolean isWifiConnected(Context context){
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the method returns false; only the type of the active network
            // is compared.
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }
            return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e){
            // Any exception, such as one from a null context, is logged and reported as not
            // connected.
            LinkLog.error("get is wifi connected error : ", e);
            return false;
        }

    }

    /**
     * 网络是否为移动网络
     * @param context 上下文
     */
    public static boolean isMobileConnected(Context context){
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }
            return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        } catch (Exception e){
            // Failures give false here as well, so false covers both "not mobile" and "could not
            // tell".
            LinkLog.error("get is mobile connected error : ", e);
            return false;
        }
    }

    /**
     * 是否有组件可处理该意图
     */
    public static boolean canResolveIntent(Context context, Intent intent){
        PackageManager packageManager = context.getPackageManager();
        // Only activities are queried, so an intent meant only for a service or receiver reports
        // false.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        if(list.isEmpty()){
            return false;
        }
        return true;
    }

    public static void executeOnWorker(Runnable runnable){
        // The pool runs tasks with no ordering against tasks sent to executeOnSecondary.
        executor1.execute(runnable);
    }

    public static void executeOnSecondary(Runnable runnable){
        executor2.execute(runnable);
    }

    /**
     * 获取应用版本名
     */
    public static final String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // 使受检异常 NameNotFoundException 可以被捕获
            if (false) {
                throw (PackageManager.NameNotFoundException) null;
            }
            // Package info is read through PrivacyProxyCall's wrapper with flags 0; an unknown
            // package name ends in the catch, which returns "unknown".
            return PrivacyProxyCall.Proxy.getPackageInfo(packageManager, context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LinkLog.error("obtain app version error", e);
            return "unknown";
        }
    }

    /**
     * 包编号
     */
    public static int nextPacketId(){
        int number = uid.incrementAndGet();
        // A counter value of Integer.MAX_VALUE comes back as 1; for example, when the counter
        // holds 2147483646, the next call increments it to MAX_VALUE and returns 1.
        return number >= Integer.MAX_VALUE ? 1 : number;
    }

    public static int intOrZero(Integer val){
        // Returns 0 for null, where plain auto-unboxing would throw a NullPointerException; the
        // three helpers below follow the same rule.
        return val != null ? val : 0;
    }

    public static long longOrZero(Long val){
        return val != null ? val : 0L;
    }

    public static short shortOrZero(Short val){
        return val != null ? val : (short)0;
    }

    public static double doubleOrZero(Double val){
        return val != null ? val : 0.0;
    }

    /**
     * 数据包标识
     */
    public static String packetLabel(int packetNumber){
        // For example, 42 gives "packetNum:42".
        return "packetNum:" + packetNumber;
    }

    /**
     * 字符串json 转 Map
     * @return null 输入为空
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> jsonToMap(String json) {
        // Null or empty input returns null, while a parse failure returns an empty map, so callers
        // can tell the two apart.
        if(TextUtils.isEmpty(json)){
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            Iterator<String> iterator = jsonObj.keys();
            String key;
            Object value;
            while (iterator.hasNext()) {
                key = iterator.next();
                // Values are stored as org.json returns them, so nested objects stay JSONObject or
                // JSONArray and JSON null becomes JSONObject.NULL.
                value = jsonObj.get(key);
                map.put(key, value);
            }
        } catch (Exception e) {
            LinkLog.warn("has fail:" + e.getMessage());
        }
        return map;
    }

    /**
     * map转 jsonString 转换
     */
    public static String mapToJsonString(Map<String, Object> map){
        JSONObject json = mapToJson(map);
        if(json == null){
            // A null or empty map, or a failed conversion, gives an empty string rather than null.
            return "";
        }
        return json.toString();
    }

    /**
     * map转 json 转换
     */
    public static JSONObject mapToJson(Map<String, Object> map){
        if(map == null || map.size() == 0){
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            Object value;
            for(String key : map.keySet()){
                value = map.get(key);
                // Entries with an empty key or a null value are skipped; if every entry is
                // skipped, the result is an empty JSONObject, not null.
                if(TextUtils.isEmpty(key) || value == null){
                    continue;
                }
                // put throws JSONException for a non-finite Double such as NaN, and the catch then
                // returns null for the whole map.
                json.put(key, value);
            }
            return json;
        } catch (Exception e){
            LinkLog.warn("has fail:" + e.getMessage());
        }
        return null;
    }

    public static void startActivitySafely(Context context, Intent intent) {
        try {
            // The activity starts only when some activity resolves the intent; otherwise the
            // method returns without logging.
            if (LinkUtils.canResolveIntent(context, intent)) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Any exception from resolving or starting, including one from a null context, is
            // logged with this one message.
            LinkLog.error("there is no component to process intent");
        }
    }

    public static void sendBroadcastSafely(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and higher the broadcast is limited to this app's own package; older
            // versions send the intent as given.
            intent.setPackage(context.getPackageName());
        }
        context.sendBroadcast(intent);
    }

    public static void startServiceSafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        try {
            context.startService(intent);
            // The success line is logged whenever startService returns without throwing.
            LinkLog.debug("服务启动成功: " + intent.toString());
        } catch (Exception e) {
            LinkLog.error("服务启动失败: ", e);
        }
    }

    public static void bindServiceSafely(Context context, Intent intent, ServiceConnection serviceConnection, int flags) {
        if (context == null || intent == null || serviceConnection == null) {
            return;
        }
        try {
            // The result of bindService is not read; the success line only means the call did not
            // throw.
            context.bindService(intent, serviceConnection, flags);
            LinkLog.debug("服务绑定成功: " + intent.toString());
        } catch (Exception e) {
            LinkLog.error("服务绑定失败: ", e);
        }
    }

    public static void stopServiceSafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        try {
            context.stopService(intent);
            LinkLog.debug("服务停止成功: " + intent.toString());
        } catch (Exception e) {
            LinkLog.error("服务停止失败: ", e);
        }
    }

    public static void unbindServiceSafely(Context context, ServiceConnection serviceConnection) {
        if (context == null || serviceConnection == null) {
            return;
        }
        try {
            // Unbinding a connection that is not bound throws IllegalArgumentException, which is
            // caught and logged here.
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            LinkLog.error("解绑服务失败:", e);
        }
    }

    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 200 running services are checked; on API 26 and higher the system returns only
        // the caller's own services.
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(200);
        if ((serviceList == null) || (serviceList.isEmpty())) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // The match is exact on the fully qualified class name, so serviceClassName must
            // include the package.
            if (serviceList.get(i).service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 屏幕是否点亮
     */
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = null;
        try {
            powerManager = (PowerManager) context.getSystemService( Context.POWER_SERVICE );
        } catch (Exception ignore) {
            // A failed lookup or a null PowerManager is reported as screen on.
            return true;
        }
        if (powerManager == null) {
            return true;
        }
        // KITKAT_WATCH is API 20; older versions use isScreenOn, newer ones isInteractive.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH){
            return powerManager.isScreenOn();
        } else {
            return powerManager.isInteractive();
        }
    }

    private static final class LinkThreadFactory implements ThreadFactory{
        /**
         * Each pool gets its own factory, so threads in both pools are named from "link:0" upward;
         * the counter only affects names.
         */
        private int i = 0;
        @Override
        public Thread newThread(Runnable r) {
            Thread t = ShadowThread.newThread(r, "link:" + i++, "\u200bcom.fenvolin.lib.link.utils.LinkUtils$ExecutorThreadFactory");
            // Daemon threads do not keep the process's JVM from exiting.
            t.setDaemon(true);
            return t;
        }
    }
}
