/*
 * Keeps the app alive after selected uncaught exceptions by replacing the default uncaught
 * exception handler and wrapping the main ActivityThread handler's message dispatch. install
 * captures the previous handler, picks a per-SDK message fixer and hooks the mH callback;
 * uninstall restores the captured handler and, if a recovery loop is running inside that callback,
 * posts an exception to end it. Each throwable is classified by shouldHandle against the
 * "proguard_exceptions" list: accepted ones go back to the original handler, the rest are reported
 * to the CrashListener and the main thread resumes its message loop through runLooperLoop.
 */
package com.jalnelix.android.lib.guard.cockroach;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.guard.internal.GuardConfig;
import com.qualator.configcenter.ConfigCenter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import melrelor.activity.MessageFixerApi15;
import melrelor.activity.MessageFixerApi21;
import melrelor.activity.MessageFixerApi24;
import melrelor.activity.MessageFixerApi26;
import melrelor.activity.MessageFixerApi28;
import melrelor.activity.MessageHandler;

/**
 * Crash监控器
 */
public final class CrashGuard {

    /**
     * Lazily created with double-checked locking; volatile so other threads see a fully
     * constructed instance.
     */
    private static volatile CrashGuard sInstance = null;
    /**
     * Default handler in place at install time; restored on uninstall and used for throwables that
     * are not intercepted.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private CrashListener listener;
    private MessageHandler messageFixer;
    /**
     * Set on the first intercepted throwable and never cleared, not even by uninstall.
     */
    private boolean crashed;
    private boolean enabled = false;
    /**
     * True only while handleException runs a nested message loop inside the mH callback; tells
     * uninstall it must post a quit.
     */
    private volatile boolean loopInCallback;

    private CrashGuard() {
    }

    /**
     * 获取实例对象
     */
    public static CrashGuard getInstance() {
        if (sInstance == null) {
            synchronized (CrashGuard.class) {
                if (sInstance == null) {
                    sInstance = new CrashGuard();
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置全局异常捕获器
     */
    public synchronized void install(final CrashListener crashListener) {
        // Repeated installs are ignored, so the listener from the first call stays until
        // uninstall.
        if (enabled) {
            return;
        }
        enabled = true;
        listener = crashListener;
        initMessageFixer();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // A true result means the throwable is not on the intercept list, so it goes to
                // the original handler as a normal crash.
                if (shouldHandle(throwable)) {
                    defaultHandler.uncaughtException(thread, throwable);
                    return;
                }
                markCrashed();
                // 接消息拦截回调
                CrashListener l = listener;
                if (l != null) {
                    l.onAbort(thread, throwable);
                }
                // Only the main thread is revived; on any other thread the handler returns after
                // the callbacks and that thread ends.
                if (thread == Looper.getMainLooper().getThread()) {
                    // 尝试上报Choreographer.doFrame异常
                    reportDoFrameError(throwable);

                    runLooperLoop();
                }
            }
        });
    }

    private void markCrashed() {
        this.crashed = true;
        CrashListener l = listener;
        if (l != null) {
            l.onCrashed();
        }
    }

    /**
     * Every SDK level maps to one fixer: 28 and up, 26 to 27, 24 to 25, 21 to 23, and everything
     * below 21 shares the API 15 fixer.
     */
    private void initMessageFixer() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            messageFixer = new MessageFixerApi28();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            messageFixer = new MessageFixerApi26();
        } else if (Build.VERSION.SDK_INT == 25 || Build.VERSION.SDK_INT == 24) {
            messageFixer = new MessageFixerApi24();
        } else if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 23) {
            messageFixer = new MessageFixerApi21();
        } else if (Build.VERSION.SDK_INT >= 15 && Build.VERSION.SDK_INT <= 20) {
            messageFixer = new MessageFixerApi15();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            messageFixer = new MessageFixerApi15();
        }

        // A reflection failure is printed and swallowed, leaving only the uncaught exception
        // handler active.
        try {
            hookMainHandler();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler dispatch consults mCallback first and skips the Handler's own handleMessage when it
     * returns true, so for the listed codes this callback calls handleMessage itself inside a try
     * and returns true, while every other code returns false and is dispatched normally. Any
     * callback already stored in mCallback is replaced.
     */
    private void hookMainHandler() throws Exception {
        Class<?> ActivityThreadMethodClass = Class.forName("android.app.ActivityThread");
        Method currentActivityThread = ActivityThreadMethodClass.getDeclaredMethod("currentActivityThread");
        Object mainActivityThread = currentActivityThread.invoke(null);
        Field mHField = ActivityThreadMethodClass.getDeclaredField("mH");
        mHField.setAccessible(true);
        Object handler = mHField.get(mainActivityThread);
        final Handler handler1 = (Handler) handler;
        Field callbackField = Handler.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        callbackField.set(handler1, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // On API 28 and above only code 159 is wrapped; below it each code gets its
                // matching fixer call, for example 101 and 102 call handleFinishMessage, while 109
                // has no fixer step.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (msg.what == 159) {
                        try {
                            handler1.handleMessage(msg);
                        } catch (Throwable throwable) {
                            // The fixer runs first because handleException may enter a nested loop
                            // and not return until it is broken.
                            messageFixer.handleTokenMessage(msg);
                            handleException(throwable);
                        }
                        return true;
                    }
                } else {
                    // ActivityThread.H 的消息类型
                    switch (msg.what) {
                        case 100:
                            try {
                                handler1.handleMessage(msg);
                            } catch (Throwable throwable) {
                                messageFixer.handleTokenMessage(msg);
                                handleException(throwable);
                            }
                            return true;

                        case 101:
                        case 102:
                            try {
                                handler1.handleMessage(msg);
                            } catch (Throwable throwable) {
                                messageFixer.handleFinishMessage(msg);
                                handleException(throwable);
                            }
                            return true;

                        case 104:
                            try {
                                handler1.handleMessage(msg);
                            } catch (Throwable throwable) {
                                messageFixer.handleDestroyMessage(msg);
                                handleException(throwable);
                            }
                            return true;

                        case 107:
                            try {
                                handler1.handleMessage(msg);
                            } catch (Throwable throwable) {
                                messageFixer.handleActivityMessage(msg);
                                handleException(throwable);
                            }
                            return true;

                        case 109:
                            try {
                                handler1.handleMessage(msg);
                            } catch (Throwable throwable) {
                                handleException(throwable);
                            }
                            return true;
                    }
                }

                return false;
            }
        });
    }

    private void handleException(Throwable throwable) {

        try {
            // On SDK 28 a throwable whose message contains both fixed substrings is dropped with
            // no report and no fallback.
            if (Build.VERSION.SDK_INT == 28 && throwable != null && !TextUtils.isEmpty(throwable.getMessage())
                    && throwable.getMessage().contains("reportSizeConfigurations: ActivityRecord not")
                    && throwable.getMessage().contains("WakkEachActivity")) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Not on the intercept list, or the guard is already uninstalled: restore the original
        // handler and let it treat the throwable as a main-thread crash.
        if (shouldHandle(throwable) || !isEnabled()) {
            handleAbort(Looper.getMainLooper().getThread(), throwable);
            return;
        }

        if (listener == null) {
            return;
        }

        // Only the first intercepted throwable in the process reaches the else branch, because
        // crashed is never reset.
        if (isCrashed()) {
            listener.onException(throwable);
        } else {
            markCrashed();
            // 这里补发一下 abort 事件
            listener.onAbort(Looper.getMainLooper().getThread(), throwable);
            // 继续运行主线程的消息循环
            loopInCallback = true;
            runLooperLoop();
            // Reached once runLooperLoop breaks, for instance on the quit exception posted by
            // uninstall.
            loopInCallback = false;
        }

    }

    /** Whether the crash interception is installed now. */
    public synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * 是否发生过崩溃
     */
    public boolean isCrashed() {
        return this.crashed;
    }

    /**
     * 使异常线程继续运行loop
     */
    private void runLooperLoop() {
        // Each pass re-enters Looper.loop; the while ends only on QuitCockroachException or on a
        // throwable sent to the original handler, and any other throwable is reported and the loop
        // resumed.
        while (true) {
            try {
                Looper.loop();
            } catch (Throwable t) {
                if (t instanceof QuitCockroachException) {
                    break;
                }

                if (shouldHandle(t) || !isEnabled()) {
                    handleAbort(Looper.getMainLooper().getThread(), t);
                    break;
                }

                reportDoFrameError(t);

                CrashListener l = listener;
                if (l != null) {
                    l.onException(t);
                }
            }
        }
    }

    /**
     * Puts the original handler back as the process default before delegating, so later uncaught
     * throwables bypass this guard; with no captured handler the throwable is only logged.
     */
    private void handleAbort(Thread t, Throwable e) {
        Log.w("AppGuard-handleAbort", e.getMessage(), e);
        Thread.UncaughtExceptionHandler exceptionHandler = defaultHandler;
        if (exceptionHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
            exceptionHandler.uncaughtException(t, e);
        }
    }

    /**
     * 如果 doFrame 方法发生异常，先上报一下。
     */
    private void reportDoFrameError(Throwable e) {
        // Scans from the outermost frame at the end of the trace upward, checking at most 20
        // frames: for a trace of 50, i runs from 49 down to 30 before stackTrace.length - i
        // exceeds 20.
        if (e != null && listener != null) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            if (stackTrace == null) {
                return;
            }

            for (int i = stackTrace.length - 1; i > -1; i--) {
                if (stackTrace.length - i > 20) {
                    break;
                }

                StackTraceElement element = stackTrace[i];
                if ("android.view.Choreographer".equals(element.getClassName())
                        && "Choreographer.java".equals(element.getFileName())
                        && "doFrame".equals(element.getMethodName())) {
                    listener.onDoFrameError(e);
                    return;
                }
            }
        }
    }

    /**
     * True hands the throwable to the original handler, false intercepts it. With exceptions
     * ["java.lang.NullPointerException"], an NPE is intercepted while an IllegalStateException is
     * not; matching is by exact class name, so subclasses of a listed class do not match.
     */
    private boolean shouldHandle(Throwable e) {
        //如果实现了业务自己的拦截，请拦截
        if (listener != null && listener.isIgnored(e)) {
            return false;
        }

        GuardConfig guardConfig = ConfigCenter.getInstance().getConfigSync("proguard_exceptions", GuardConfig.class);
        String s = e.getClass().getName();//getName为全包名称
        // The broadcast message check below applies only when a non-empty list exists.
        if (guardConfig == null || guardConfig.exceptions == null || guardConfig.exceptions.isEmpty()) {
            //配置中心不返回值，全部交给系统处理
            return true;
        } else {
            for (String s1 : guardConfig.exceptions) {
                if (s.equals(s1)) {
                    //在配置清单中的异常进行拦截
                    return false;
                }
            }
            if ("can't deliver broadcast".equals(e.getMessage())) {
                return false;
            }
        }

        return true;
    }

    /**
     * 取消拦截
     */
    public synchronized void uninstall() {
        if (!enabled) {
            return;
        }
        enabled = false;
        // With the listener cleared, no crash callbacks fire and shouldHandle decides from the
        // config alone.
        listener = null;
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        // When a runLooperLoop runs inside the mH callback, the posted throw makes it break out and
        // return.
        if (loopInCallback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    throw new QuitCockroachException("Quit Cockroach.....");
                }
            });
        }
    }
}
