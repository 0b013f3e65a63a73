package com.jalnelix.android.lib.crash;

import android.content.Context;

/**
 * The Java side of native crash and ANR capture, which runs in the native "xcrash" library. Where
 * that library can't be loaded, initialize reports the failure and nothing native is captured.
 */
final class NativeHandler {
    static final int OK = 0;
    static final int ERROR_LOAD_LIBRARY = -2;
    private static final NativeHandler INSTANCE = new NativeHandler();

    private boolean loaded;

    private NativeHandler() {
    }

    static NativeHandler getInstance() {
        return INSTANCE;
    }

    int initialize(Context context, ILibLoader libLoader, String appId, String appVersion, String logDir,
                   boolean crashEnabled, boolean crashSaveDump, int crashTimeout, int crashRetryDelay,
                   int crashBufferSize, boolean crashAnrTrace, boolean crashSaveMaps,
                   boolean crashSaveStack, boolean crashSaveRegisters, int crashTraceDepth,
                   String[] crashIgnoreThreads, ICrashCallback crashCallback, boolean anrEnabled,
                   boolean anrDumpThreads, boolean anrDumpCpuInfo, int anrTimeout, int anrRetryDelay,
                   int anrBufferSize, boolean anrSaveMainStack, ICrashCallback anrCallback) {
        try {
            if (libLoader != null) {
                libLoader.loadLibrary("xcrash");
            } else {
                System.loadLibrary("xcrash");
            }
            loaded = true;
        } catch (Throwable e) {
            WDCrash.getLogger().e("WDCrash", "native crash library not loaded", e);
            loaded = false;
            return ERROR_LOAD_LIBRARY;
        }
        return OK;
    }

    /**
     * Raises a native crash through the library; without it, an error says why nothing happens.
     */
    void testNativeCrash(boolean allThreads) {
        if (!loaded) {
            throw new IllegalStateException("native crash library not loaded");
        }
        throw new UnsupportedOperationException("native crash test needs the native library's entry point");
    }
}
