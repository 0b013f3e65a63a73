/*
 * Reports framework diagnostics (load and wait times, install, dexopt, parse, hook, verify,
 * upgrade, space and resource failures, errors and exceptions) as trace events through WDUT. Every
 * tracker builds a TraceBuilder with the shared event id, an arg1 naming the event and a map of
 * string arguments, then hands it to commitEvent. commitEvent drops events outside the main
 * process and parks them in pendingEvents until the local "UT_INITED" broadcast arrives. The
 * receiver registered in the constructor sets utInited and flushes the queue. The flag and the
 * queue are guarded together by locking on pendingEvents, so each event is either queued before
 * the flag is set or committed directly after it.
 */
package framework.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.bean.TraceInfo.TraceBuilder;
import com.qualator.framework.Framework;
import com.qualator.framework.bundle.Bundle;
import com.qualator.framework.bundle.BundleManager;
import com.qualator.framework.bundle.PluginInfo;
import com.qualator.framework.monitor.DefaultMonitor;
import com.qualator.framework.monitor.IMonitor;
import com.qualator.framework.util.ZUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UtMonitor extends DefaultMonitor {
    
    private static final String TAG = "UTMonitor";
    /**
     * Every event this class sends carries this id; events are told apart by their arg1 value.
     */
    private static final int EVENT_ID = 3311;
    /**
     * Holds builders committed before UT is ready. It is also the lock object for utInited, and
     * being a concurrent queue lets the flush iterate it outside that lock.
     */
    private ConcurrentLinkedQueue<TraceBuilder> pendingEvents = new ConcurrentLinkedQueue<>();
    private Context context;
    /**
     * Only ever set to true, by the broadcast receiver; read in commitEvent under the
     * pendingEvents lock.
     */
    private boolean utInited = false;
    
    public UtMonitor(Context context) {
        IntentFilter intentFilter = new IntentFilter("UT_INITED");
        // events are queued until UT announces its initialization
        Context applicationContext = context;
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(applicationContext);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Setting the flag under the same lock commitEvent uses means no builder can be
                // queued after this point, so the flush below sees every queued builder.
                synchronized (pendingEvents) {
                    utInited = true;
                }
                flushPendingEvents();
            }
        };
        broadcastManager.registerReceiver(receiver, intentFilter);
        // The application context is kept rather than the caller's, so a short-lived caller
        // context is not retained; trackBundleLoadTime uses it to reach BundleManager.
        this.context = applicationContext.getApplicationContext();
    }
    
    @SuppressWarnings("deprecation")
    private void flushPendingEvents() {
        if (pendingEvents.isEmpty()) {
            return;
        }
        
        for (final TraceBuilder builder : pendingEvents) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WDUT.commitEvent(builder);
                }
            }, 500);
            
        }
        pendingEvents.clear();
    }
    
    /**
     * Registers the versions of dynamic plugins with WDUT, then reports load timings. For each
     * installed bundle whose plugin info is dynamic, its package-to-version pair is added to
     * pkgVersion and the whole growing map is injected again, so the last injection carries all of
     * them. With no dynamic bundles nothing is injected.
     */
    public void trackBundleLoadTime(long totalTime, long collectTime, long clearDiskTime) {
        final Map<String, Bundle> bundleMap = BundleManager.getInstance(context).getInstalledBundle();
        final Map<String, String> pkgVersion = new HashMap<>();
        if (!bundleMap.isEmpty()) {
            for (String packageName : bundleMap.keySet()) {
                // Bundles with null entries or null plugin info are skipped rather than failing.
                if (bundleMap.get(packageName) != null && bundleMap.get(packageName).mPluginInfo != null && bundleMap.get(packageName).mPluginInfo.isDynamic) {
                    pkgVersion.put(packageName, bundleMap.get(packageName).mPluginInfo.verName);
                    WDUT.injectValueForReserve5(pkgVersion);
                }
            }
        }
        
        TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(EVENT_ID)
                .setArg1("trackBundleLoadTime");
        
        HashMap<String, String> args = new HashMap<>(4);
        // Integer division truncates: a totalTime of 4500 gives spentTime "4", while totalTime
        // keeps the raw "4500".
        args.put("spentTime", String.valueOf(totalTime / 1000));
        args.put("totalTime", String.valueOf(totalTime));
        args.put("collectTime", String.valueOf(collectTime));
        args.put("clearDiskTime", String.valueOf(clearDiskTime));
        builder.setArgs(args);
        
        commitEvent(builder);
    }
    
    @Override
    public void trackWaitTime(String methodName, long delayTime, PluginInfo pi) {
        // The threshold is inclusive: a delay of 2999 is dropped, and 3000 is sent with spentTime
        // "3".
        if (delayTime < 3000) {
            //don't report the wait time less then 3s
            return;
        }
        TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(EVENT_ID)
                .setArg1("trackWaitTime");
        HashMap<String, String> args = new HashMap<>(4);
        args.put("point", methodName);
        args.put("spentTime", String.valueOf(delayTime / 1000));
        // pkg and vrs are added only when plugin info is given; the install, dexopt, parse and
        // verify trackers follow the same pattern.
        if (pi != null) {
            args.put("pkg", pi.packageName);
            args.put("vrs", pi.verName);
        }
        builder.setArgs(args);
        commitEvent(builder);
    }
    
    @Override
    public void trackBundleInstallFail(String errorMsg, PluginInfo pluginInfo) {
        TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(EVENT_ID)
                .setArg1("trackBundleInstallFail");
        
        HashMap<String, String> args = new HashMap<>(3);
        args.put("error", errorMsg);
        if (pluginInfo != null) {
            args.put("pkg", pluginInfo.packageName);
            args.put("vrs", pluginInfo.verName);
        }
        builder.setArgs(args);
        
        commitEvent(builder);
    }
    
    @Override
    public void trackDexOptError(String error, PluginInfo pluginInfo) {
        TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(EVENT_ID)
                .setArg1("trackDexOptError");
        
        HashMap<String, String> args = new HashMap<>(3);
        args.put("error", error);
        if (pluginInfo != null) {
            args.put("pkg", pluginInfo.packageName);
            args.put("vrs", pluginInfo.verName);
        }
        builder.setArgs(args);
        
        commitEvent(builder);
    }
    
    @Override
    public void trackParsePackageFail(PluginInfo request) {
        TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(EVENT_ID)
                .setArg1("trackParsePackageFail");
        
        HashMap<String, String> args = new HashMap<>(2);
        // With a null request the event is still sent, with an empty argument map.
        if (request != null) {
            args.put("pkg", request.packageName);
            args.put("vrs", request.verName);
        }
        builder.setArgs(args);
        
        commitEvent(builder);
    }
    
    @Override
    public void trackHookFail(String error) {
        TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(EVENT_ID)
                .setArg1("trackHookFail");
        
        HashMap<String, String> args = new HashMap<>(1);
        args.put("error", error);
        builder.setArgs(args);
        
        commitEvent(builder);
    }
    
    @Override
    public void trackLowSpace(IMonitor.SpaceType spaceType, int size) {
        TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(EVENT_ID)
                .setArg1("trackLowSpace");
        
        HashMap<String, String> args = new HashMap<>(2);
        // spaceType must be non-null because name() is called on it; size is sent as given.
        args.put("spaceType", spaceType.name());
        args.put("spaceSize", String.valueOf(size));
        builder.setArgs(args);
        
        commitEvent(builder);
    }
    
    @Override
    public void trackTraverseError(String clazz) {
        TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(EVENT_ID)
                .setArg1("trackTraverseError");
        
        HashMap<String, String> args = new HashMap<>(1);
        args.put("clazz", clazz);
        builder.setArgs(args);
        
        commitEvent(builder);
    }
    
    @Override
    public void trackVerifyFail(IMonitor.VerifyErrorType type, PluginInfo pluginInfo) {
        TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(EVENT_ID)
                .setArg1("trackVerifyFail");
        
        HashMap<String, String> args = new HashMap<>(3);
        args.put("errorType", type.name());
        if (pluginInfo != null) {
            args.put("pkg", pluginInfo.packageName);
            args.put("vrs", pluginInfo.verName);
        }
        builder.setArgs(args);
        
        commitEvent(builder);
    }
    
    @Override
    public void trackUpgradeFail(String error, String packageName) {
        TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(EVENT_ID)
                .setArg1("trackUpgradeFail");
        
        HashMap<String, String> args = new HashMap<>(2);
        args.put("error", error);
        // packageName is stored as given, null included, since HashMap accepts null values.
        args.put("pkg", packageName);
        builder.setArgs(args);
        
        commitEvent(builder);
    }
    
    @Override
    public void trackResourceNotFoundError(int resId) {
        // A resource id of 0 is never reported; only nonzero ids produce an event.
        if (resId == 0) {
            return;
        }
        TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(EVENT_ID)
                .setArg1("trackResourceNotFoundError");
        
        HashMap<String, String> args = new HashMap<>(1);
        args.put("resource_id", String.valueOf(resId));
        builder.setArgs(args);
        
        commitEvent(builder);
    }
    
    @Override
    public void trackStartStubActivity(Intent intent) {
        // The intent itself must be non-null. Data and component are each optional, and
        // toShortString gives the component in its short package/class form.
        TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(EVENT_ID)
                .setArg1("bundle_start_stub");
        
        HashMap<String, String> args = new HashMap<>(2);
        if (intent.getData() != null) {
            args.put("intent_data", intent.getData().toString());
        }
        if (intent.getComponent() != null) {
            args.put("intent_comp", intent.getComponent().toShortString());
        }
        builder.setArgs(args);
        
        commitEvent(builder);
    }
    
    /**
     * Single exit point for every tracker. Processes other than the main one drop events outright,
     * checked against Framework.appContext() rather than the stored context. The check-and-enqueue
     * runs under the pendingEvents lock so it cannot interleave with the receiver setting
     * utInited. Once the flag is seen as true, the direct commit happens outside the lock.
     */
    private void commitEvent(TraceBuilder builder) {
        if (!ZUtil.isInMainProcess(Framework.appContext())) {
            return;
        }
        synchronized (pendingEvents) {
            if (!utInited) {
                pendingEvents.add(builder);
                return;
            }
        }
        WDUT.commitEvent(builder);
    }
    
    /**
     * Per-plugin overload reported under arg1 "trackLazyLoadTime"; pluginInfo must be non-null.
     * loadTime / 1000 truncates, so 1999 gives "1".
     */
    public void trackBundleLoadTime(PluginInfo pluginInfo, long loadTime) {
        TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(EVENT_ID)
                .setArg1("trackLazyLoadTime");
        
        HashMap<String, String> args = new HashMap<>(2);
        args.put("spentTime", String.valueOf(loadTime / 1000));
        args.put("pkg", pluginInfo.packageName);
        builder.setArgs(args);
        
        commitEvent(builder);
    }
    
    @Override
    public void reportError(String errorMsg) {
        TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(EVENT_ID)
                .setArg1("reportError");
        
        HashMap<String, String> args = new HashMap<>(2);
        args.put("error", errorMsg);
        builder.setArgs(args);
        
        commitEvent(builder);
    }
    
    @Override
    public void reportException(String prefix, Throwable exception) {
        TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(EVENT_ID)
                .setArg1("reportException");
        
        HashMap<String, String> args = new HashMap<>(2);
        // exception must be non-null; toString gives the class name plus message, without the
        // stack trace.
        args.put("error", exception.toString());
        args.put("prefix", prefix);
        builder.setArgs(args);
        
        commitEvent(builder);
    }
    
}
