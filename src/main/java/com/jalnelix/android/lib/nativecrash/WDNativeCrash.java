/*
 * Bridges Java to the "nativecrash" native library. A static initializer tries to load the
 * library, and init passes an optional crash directory to nativeInit once and records the start
 * time. callbackByNative then fans a crash's signal, code, thread id and call stack out to every
 * registered Callback, along with the application context and the milliseconds since init. The
 * shared state lives in static fields: load and init flags, the context, the init time and the
 * callback list. Each getter or trigger retries the load if needed and quietly returns -1, null or
 * nothing when the library is unavailable.
 */
package com.jalnelix.android.lib.nativecrash;

import android.content.Context;
import android.support.annotation.Keep;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Keep
public class WDNativeCrash {

    /**
     * Set by init to the application context, or to the passed context when that is null; stays
     * null until init gets a non-null context, and is handed to every callback.
     */
    static Context sContext = null;

    /**
     * Set right after nativeInit runs, whether or not it returned 0; if init never got that far it
     * stays 0, so timeSinceInit becomes the current epoch time in milliseconds.
     */
    static long sInitTime = 0;
    /**
     * sLoaded turns true on the first successful library load; sInited only when nativeInit
     * returns 0, after which init returns true without doing anything.
     */
    static boolean sLoaded = false;
    static boolean sInited = false;

    static {
        // Runs on class initialization, so a load is attempted before any native method is
        // reachable; on failure sLoaded stays false and each entry point retries through loadSo.
        loadSo();
    }

    /**
     * 注册Callback到回调列表，相当于setCallback
     *
     * @param callback
     */
    public static void registerCallback(Callback callback) {
        // The list is created lazily on the first registration; there is no duplicate check, so a
        // callback registered twice is called twice, and null entries are kept but skipped later.
        if ( sCallbackList == null ) {
            sCallbackList = new ArrayList<Callback>();
        }
        sCallbackList.add(callback);
    }

    /**
     * Calls System.loadLibrary at most twice, catching any Throwable such as UnsatisfiedLinkError,
     * and once loaded never tries again.
     */
    private static boolean loadSo() {
        if ( !sLoaded ) {
            try {
                System.loadLibrary("nativecrash");
                sLoaded = true;
            } catch ( Throwable t ) {
                try {
                    System.loadLibrary("nativecrash");
                    sLoaded = true;
                } catch ( Throwable t2 ) {
                    sLoaded = false;
                }
            }
        }
        return sLoaded;
    }


    /**
     * 初始化NativeCrash库，只需初始化一次
     *
     * @param context
     * @return
     */
    public static boolean init(Context context) {
        // Uses ifEnableBreakPad false, so the default path clears and uses the cache "nativecrash"
        // directory.
        return init(context, false);
    }


    /**
     * 初始化NativeCrash库，只需初始化一次
     *
     * @param context
     * @param ifEnableBreakPad 为false时清空缓存目录下的nativecrash目录并把其路径传给native层，为true时传null
     * @return
     */
    public static boolean init(Context context, boolean ifEnableBreakPad) {
        // Stays false for a null context, a failed load, a nonzero nativeInit result or a thrown
        // Throwable.
        boolean ret = false;
        try {
            // A repeat call after success changes neither the context, the directory nor
            // sInitTime.
            if ( sInited ) {
                return true;
            }
            if ( context == null ) {
                return ret;
            }
            sContext = context.getApplicationContext();
            if ( sContext == null ) {
                sContext = context;
            }

            // Stays null when ifEnableBreakPad is true, so nativeInit then receives null.
            String dir = null;
            if ( !ifEnableBreakPad ) {
                File nativeCrashDir = new File(context.getCacheDir(), "nativecrash");

                // mkdirs is tried at most twice; if the directory still does not exist the cleanup
                // is skipped, but its path is still passed on.
                if ( !nativeCrashDir.exists() ) {
                    boolean isOK = nativeCrashDir.mkdirs();
                    if ( !nativeCrashDir.exists() && !isOK ) {
                        nativeCrashDir.mkdirs();
                    }
                }

                if ( nativeCrashDir.exists() ) {
                    // Only plain files are deleted, and subdirectories are left in place; each
                    // delete is tried at most twice, and a null from listFiles skips the cleanup.
                    File[] files = nativeCrashDir.listFiles();
                    if ( files != null ) {
                        for ( int i = 0; i < files.length; ++i ) {
                            File file = files[i];
                            if ( file != null && file.exists() && file.isFile() && !file.delete() ) {
                                file.delete();
                            }
                        }
                    }
                }
                dir = nativeCrashDir.getAbsolutePath();
            }

            // Short-circuit: once loaded, no further load attempt is made; if loading fails, ret
            // stays false and sInitTime is left unchanged.
            if ( sLoaded || loadSo() ) {
                int ret_init = nativeInit(dir);
                if ( ret_init == 0 ) {
                    sInited = true;
                }
                // Recorded even when nativeInit fails, so a later successful init overwrites it.
                sInitTime = System.currentTimeMillis();
                ret = ret_init == 0;
            }

        } catch ( Throwable t ) {
            t.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns null when the library cannot be loaded or the native call throws.
     */
    public static String getNativeCrashVersion() {
        String ret = null;
        try {
            if ( sLoaded || loadSo() ) {
                ret = nativeVersion();
            }
        } catch ( Throwable t ) {
            t.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取NativeCrash信号值
     *
     * @return 返回信号值
     */
    static int getSignalNumber() {
        // -1 is returned when the library is unavailable or the native call throws; the same
        // applies to getSignalCode and getTID.
        int ret = -1;
        try {
            if ( sLoaded || loadSo() ) {
                ret = nativeSignalNumber();
            }
        } catch ( Throwable t ) {
            t.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取NativeCrash信号编码
     *
     * @return 返回编码值
     */
    static int getSignalCode() {
        int ret = -1;
        try {
            if ( sLoaded || loadSo() ) {
                ret = nativeSignalCode();
            }
        } catch ( Throwable t ) {
            t.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取NativeCrash线程id值
     *
     * @return 返回线程id
     */
    static int getTID() {
        int ret = -1;
        try {
            if ( sLoaded || loadSo() ) {
                ret = nativeTID();
            }
        } catch ( Throwable t ) {
            t.printStackTrace();
        }
        return ret;
    }

    /**
     * This and the next three triggers forward to their native counterparts only when the library
     * is loaded, and otherwise do nothing; any Throwable is printed, not rethrown.
     */
    public static void makeNativeCrash() {
        try {
            if ( sLoaded || loadSo() ) {
                nativeCrash();
            }
        } catch ( Throwable t ) {
            t.printStackTrace();
        }
    }

    public static void makeNativeAbort() {
        try {
            if ( sLoaded || loadSo() ) {
                nativeAbort();
            }
        } catch ( Throwable t ) {
            t.printStackTrace();
        }

    }

    public static void makeNativeExit() {
        try {
            if ( sLoaded || loadSo() ) {
                nativeExit();
            }
        } catch ( Throwable t ) {
            t.printStackTrace();
        }
    }

    public static void makeNativeSimulate(int signal) {
        try {
            if ( sLoaded || loadSo() ) {
                nativeSimulate(signal);
            }
        } catch ( Throwable t ) {
            t.printStackTrace();
        }
    }

    /**
     * native crash发生时的回调接口
     */
    @Keep
    public interface Callback {
        /**
         * Values follow Linux signal numbering; SIGABRT and SIGIOT share 6, SIGIO and SIGPOLL
         * share 29, and SIGSYS and SIGUNUSED share 31.
         */
        public static final int SIGHUP = 1;
        public static final int SIGINT = 2;
        public static final int SIGQUIT = 3;
        public static final int SIGILL = 4;
        public static final int SIGTRAP = 5;
        public static final int SIGABRT = 6;
        public static final int SIGIOT = 6;// abort
        public static final int SIGBUS = 7;
        public static final int SIGFPE = 8;
        public static final int SIGKILL = 9;
        public static final int SIGUSR1 = 10;
        public static final int SIGSEGV = 11;
        public static final int SIGUSR2 = 12;
        public static final int SIGPIPE = 13;
        public static final int SIGALRM = 14;
        public static final int SIGTERM = 15;
        public static final int SIGSTKFLT = 16;
        public static final int SIGCHLD = 17;
        public static final int SIGCONT = 18;
        public static final int SIGSTOP = 19;
        public static final int SIGTSTP = 20;
        public static final int SIGTTIN = 21;
        public static final int SIGTTOU = 22;
        public static final int SIGURG = 23;
        public static final int SIGXCPU = 24;
        public static final int SIGXFSZ = 25;
        public static final int SIGVTALRM = 26;
        public static final int SIGPROF = 27;
        public static final int SIGWINCH = 28;
        public static final int SIGIO = 29;
        public static final int SIGPOLL = 29;
        public static final int SIGPWR = 30;
        public static final int SIGSYS = 31;
        public static final int SIGUNUSED = 31;

        /**
         * Arrays.asList gives a fixed-size list, so add or remove throws; a callback can test
         * contains(signal) against these seven signals.
         */
        public static final List<Integer> FATAL_SIGNAL_LIST = Arrays.asList(SIGSEGV, SIGABRT, SIGFPE, SIGILL, SIGBUS, SIGTRAP, SIGSTKFLT);

        /**
         * The context may be null if init never stored one, and timeSinceInit is measured against
         * sInitTime as described above.
         */
        public void onNativeCrashed(Context context, int signal, int code, int tid, String callstack, long timeSinceInit);
    }

    /**
     * Null until the first registerCallback, which is why callbackByNative checks for null.
     */
    private static List<Callback> sCallbackList;

    /**
     * init treats a return of 0 as success and any other value as failure.
     */
    static native int nativeInit(String dir);

    static native String nativeVersion();

    static native int nativeSignalNumber();

    static native int nativeSignalCode();

    static native int nativeTID();

    static native void nativeCrash();

    static native void nativeAbort();

    static native void nativeExit();

    static native void nativeSimulate(int signal);

    @Keep
    static void callbackByNative(int signal,
                                 int code,
                                 int tid,
                                 String callstack) {
        // Computed once, so every callback gets the same elapsed value.
        long timeSinceInit = System.currentTimeMillis() - sInitTime;
        if ( sCallbackList != null && sCallbackList.size() > 0 ) {
            // Callbacks run in registration order; an Exception from one is printed and the rest
            // still run, but an Error is not caught.
            for ( int i = 0; i < sCallbackList.size(); ++i ) {
                Callback callback = sCallbackList.get(i);
                if ( callback != null ) {
                    try {
                        callback.onNativeCrashed(sContext, signal, code, tid, callstack, timeSinceInit);
                    } catch ( Exception ex ) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
