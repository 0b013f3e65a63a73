/*
 * Static helpers for the IM library: fixed thread pools for message, packet, blocking, worker and
 * serial tasks, plus small wrappers for the app version lookup, main-thread checks, starting
 * activities, package-scoped broadcasts and permission queries. Each execute method hands its
 * Runnable to one pool that lives as long as the class, and no pool is shut down here.
 */
package com.fenvolin.lib.im.util.others;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.lib.im.util.ImLog;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * AppUtils工具类
 *
 */
@SuppressWarnings("UnusedDeclaration")
public final class AppUtils2 {

    private AppUtils2() {
    }

    public final static String getAppVersion(Context context) {
        // Stays "unknown" when the package lookup throws NameNotFoundException; other exceptions
        // reach the caller.
        String appVersion = "unknown";
        try {
            // getPackageInfo 未声明受检异常，此分支使 NameNotFoundException 可被捕获
            if (false) {
                throw (PackageManager.NameNotFoundException) null;
            }
            appVersion = PrivacyProxyCall.Proxy.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ImLog.error("obtain app version error", e);
        }
        return appVersion;
    }

    /**
     * One thread from the default factory runs tasks in submission order.
     */
    private static ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bounded queue of 100: threads beyond the six core ones start only once the queue is full,
     * and with 12 busy threads and a full queue, execute throws RejectedExecutionException.
     */
    private static ExecutorService msgExecutor = new ThreadPoolExecutor(6, 12,
            10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(100),
            new MsgThreadFactory());

    /**
     * Unbounded queue, so this pool never grows past its six core threads.
     */
    private static ExecutorService packetExecutor = new ThreadPoolExecutor(6, 12,
            10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new DefaultThreadFactory());

    /**
     * A single thread runs these tasks one after another; it uses MsgThreadFactory, so its threads
     * carry the Msg name.
     */
    private static ExecutorService blockingExecutor = new ThreadPoolExecutor(1, 1,
            10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new MsgThreadFactory());

    /**
     * Single thread with an unbounded queue; its threads are named by PacketThreadFactory, unlike
     * those of packetExecutor.
     */
    private static ExecutorService workerExecutor = new ThreadPoolExecutor(1, 1,
            10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new PacketThreadFactory());

    static {
        ((ThreadPoolExecutor) msgExecutor).allowCoreThreadTimeOut(true);
        ((ThreadPoolExecutor) workerExecutor).allowCoreThreadTimeOut(true);
    }

    /**
     * Names threads with a running counter and makes them daemons, so pool threads do not keep the
     * JVM from exiting.
     */
    private final static class PacketThreadFactory implements ThreadFactory {

        private int counter = 0;

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "IM-AppUtils Packet:"+(counter++));
            t.setDaemon(true);
            return t;
        }
    }

    private final static class MsgThreadFactory implements ThreadFactory {

        private int counter = 0;

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "IM-AppUtils Msg:"+(counter++));
            t.setDaemon(true);
            return t;
        }
    }


    /**
     * Same pattern as the other factories, with its own counter starting at 0.
     */
    private final static class DefaultThreadFactory implements ThreadFactory {

        private int counter = 0;

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "IM-AppUtils :"+(counter++));
            t.setDaemon(true);
            return t;
        }
    }

    public static void executePacket(Runnable r) {
        packetExecutor.execute(r);
    }

    public static void executeMsg(Runnable r) {
        msgExecutor.execute(r);
    }
    public static void executeBlocking(Runnable r) {
            blockingExecutor.execute(r);
    }

    public static void executeWorker(Runnable r) {
        workerExecutor.execute(r);
    }

    public static void executeSingle(Runnable r) {
        singleExecutor.execute(r);
    }

    public static boolean isMainThread() {
        // A thread without a Looper gets null from myLooper and so does not count as the main
        // thread.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void startActivitySafely(Context context, Intent intent) {
        try {
            // Any exception, such as no activity matching the intent, is logged and swallowed.
            context.startActivity(intent);
        } catch (Exception e) {
            ImLog.warn("there is no component to process intent");
        }
    }

    /**
     * Public and mutable; from this API level on, the broadcast helpers restrict the intent to
     * this app's package.
     */
    public static int packageSetSdkVersion = 26;

    public static void sendOrderedBroadcastSafely(Context context, Intent intent, String receiverPermission) {
        // A null context or intent sends nothing.
        if (intent != null && context != null) {
            if(Build.VERSION.SDK_INT >= packageSetSdkVersion){
                // setPackage limits delivery to receivers in this app's own package.
                intent.setPackage(context.getPackageName());
            }
            context.sendOrderedBroadcast(intent, receiverPermission);
        }
    }

    public static void sendBroadcastSafely(Context context, Intent intent) {
        if (intent != null && context != null) {
            if(Build.VERSION.SDK_INT >= packageSetSdkVersion){
                intent.setPackage(context.getPackageName());
            }
            context.sendBroadcast(intent);
        }
    }

    public static void sendLocalBroadcast(Context context, Intent intent) {
        if (intent != null && context != null) {
            if(Build.VERSION.SDK_INT >= packageSetSdkVersion){
                intent.setPackage(context.getPackageName());
            }
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
            bm.sendBroadcast(intent);
        }
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // True when at least one activity resolves the intent; context must be non-null.
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return infos.size() > 0;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Checks whether this app's own package was granted the permission.
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
}
