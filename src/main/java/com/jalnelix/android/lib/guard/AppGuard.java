/*
 * Static entry points that switch on the crash guard, a main-thread block watchdog, an OS issue
 * fixer and receiver statistics for an application. startGuard reads the "proguard_exceptions"
 * entry from ConfigCenter to decide whether to install CrashGuard now, then keeps listening so
 * that later server changes install or uninstall it. startAll chains the guard, the OS fix and
 * receiver registration, while startOnlyGuard and uninstallOnlyGuard drive CrashGuard directly
 * without the on/off switch. The state queries forward to the CrashGuard singleton.
 */
package com.jalnelix.android.lib.guard;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.jalnelix.android.lib.guard.block.ANRError;
import com.jalnelix.android.lib.guard.block.ANRWatchdog;
import com.jalnelix.android.lib.guard.cockroach.CrashGuard;
import com.jalnelix.android.lib.guard.cockroach.CrashListener;
import com.jalnelix.android.lib.guard.internal.BlockConfig;
import com.jalnelix.android.lib.guard.internal.GuardConfig;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.qualator.configcenter.ConfigCenter;

import melrelor.json2.JsonUtils2;
import melrelor.receiver.OsIssueFixer;
import melrelor.receiver.ReceiverStats;

public class AppGuard {
    /**
     * 启动崩溃拦截，可配置
     */
    public static final void startGuard(final Context context, final CrashListener crashListener) {
        // 获取拦截配置，为null时不开启拦截，不拦截的话会传给系统处理，引起系统弹窗
        final GuardConfig guardConfig = ConfigCenter.getInstance().getConfigSync(context, "proguard_exceptions", GuardConfig.class);
        if (guardConfig != null && !guardConfig.close) {
            // 配置存在且未关闭时，立即安装
            CrashGuard.getInstance().install(crashListener);
        }
        /**
         * 服务端改变配置的监听
         */
        ConfigCenter.getInstance().addConfigChangedListener(context, "proguard_exceptions", new ConfigCenter.OnConfigChangedListener() {
            @Override
            public void configChanged(String s, Object o) {
                GuardConfig gc = JsonUtils2.parseObject(o.toString(), GuardConfig.class);
                // A null parse result leaves the guard as it is.
                if (gc == null) {
                    return;
                }
                if (gc.close) {
                    //关闭时进行uninstall
                    CrashGuard.getInstance().uninstall();
                } else {
                    //开启install
                    CrashGuard.getInstance().install(crashListener);
                }
            }
        });
    }

    /**
     * 启动卡顿监测，可配置
     */
    @Deprecated
    public static final void startWatchBlock(final Context context) {
        BlockConfig blockConfig = ConfigCenter.getInstance().getConfigSync(context, "online_apm", BlockConfig.class);
        // A missing "online_apm" config, or one with closeWatchBlock set, leaves no watchdog
        // running.
        if (blockConfig == null || blockConfig.closeWatchBlock == true) {
            return;
        }
        int blockTimeMils = blockConfig.blockTimeMils;
        // blockTimeMils from the config is the threshold handed to the watchdog.
        ANRWatchdog anrWatchdog = new ANRWatchdog(blockTimeMils);
        anrWatchdog.configure().setANRListener(new ANRWatchdog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                try {
                    // Event 4 records the block duration in arg1 and the stack trace of the
                    // error's cause in arg3; any failure while building or sending it is caught
                    // and logged instead of being thrown back into the watchdog.
                    UTEventInfo.Builder builder = new UTEventInfo.Builder().setEventId(4);
                    String s = Log.getStackTraceString(error.getCause());
                    builder.setArg3(s);
                    builder.setArg1(error.duration + "");

                    WDUT.trackEvent(builder.build());
                } catch (Throwable e) {
                    Log.e("ANRWatchdog", e.getMessage(), e);
                }

                Log.w("ANRWatchdog", "stackTrace");
            }
        }).setInterruptionListener(new ANRWatchdog.InterruptionListener() {
            @Override
            public void onInterrupted(InterruptedException exception) {
                try {
                    // Event 5 carries the interruption's message, class name and cause stack trace
                    // in arg1, arg2 and arg3.
                    UTEventInfo.Builder builder = new UTEventInfo.Builder().setEventId(5);
                    String s = Log.getStackTraceString(exception.getCause());

                    builder.setArg1(exception.getMessage());
                    builder.setArg2(exception.getClass().getName());
                    builder.setArg3(s);

                    WDUT.trackEvent(builder.build());
                } catch (Throwable e) {
                    Log.e("ANRWatchdog", e.getMessage(), e);
                }
            }
        });
        ShadowThread.setThreadName(anrWatchdog, "\u200bcom.jalnelix.android.lib.guard.AppGuard").start();
    }

    /**
     * 启动修复OS问题
     */
    public static final void startFixOsIssue(final Context context) {
        OsIssueFixer.fix();
    }


    /**
     * 获取receiver
     */
    public static final String getReceivers(Application application) {
        return ReceiverStats.countReceivers(application);
    }

    /**
     * Does not start the block watchdog, and the guard here still depends on the remote on/off
     * switch.
     */
    public static final void startAll(Application application, final CrashListener crashListener) {
        startGuard(application, crashListener);
        startFixOsIssue(application);
        ReceiverStats.register(application);
    }

    /**
     * Installs at once, bypassing the "proguard_exceptions" close switch; which throwables are
     * intercepted is still decided per throwable from that config's list.
     */
    public static final void startOnlyGuard(Application application, final CrashListener crashListener) {
        CrashGuard.getInstance().install(crashListener);
    }

    /**
     * Removes interception whatever the config says, restoring the default handler captured at
     * install.
     */
    public static final void uninstallOnlyGuard(Application application, final CrashListener crashListener) {
        CrashGuard.getInstance().uninstall();
    }

    /**
     * Whether crashes are being intercepted now, as crash reports record it.
     */
    public static boolean getGuardState() {
        return CrashGuard.getInstance().isEnabled();
    }

    /**
     * 是否产生了crash，exception除外
     */
    public static boolean isCrashed() {
        return CrashGuard.getInstance().isCrashed();
    }
}
