/*
 * Holds one process-wide runtime slot. The first owner to call start loads the native library,
 * starts the engine and becomes the owner. Each later operation runs only if the caller's token is
 * that same object. All methods lock on the class, so calls that CocosGameView makes while holding
 * its own lock are serialized here as well. release clears the slot so a new owner can start.
 */
package com.cocos.lib.runtime;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Surface;

/**
 * 静态运行时管理器。
 * <p>
 * 按 owner 管理 native 侧 runtime 的启动、Surface 挂载和生命周期状态。
 * 本类禁止实例化，只通过静态方法切换。
 */
public final class CocosRuntime {
    private static final String TAG = "VDCocosLifecycle";

    /**
     * sStarted and sOwner change together: start sets both, release clears both, and isOwner needs
     * both.
     */
    private static boolean sLibraryLoaded;
    private static boolean sStarted;
    private static Object sOwner;

    private CocosRuntime() {
    }

    /**
     * 加载原生库。
     * <p>
     * 首次调用时加载 cocos 原生库，然后把 Application Context 交给 native 侧。
     */
    public static synchronized void loadLibrary(final Context context) {
        ensureLibraryLoaded();
        // Runs on every call, not just the first, so each start passes the Application Context to
        // native again.
        nativeInitContext(context.getApplicationContext());
    }

    private static void ensureLibraryLoaded() {
        if (!sLibraryLoaded) {
            Log.i(TAG, "CocosRuntime loadLibrary begin");
            // If this throws, sLibraryLoaded stays false and the next call tries again.
            System.loadLibrary("cocos");
            sLibraryLoaded = true;
            Log.i(TAG, "CocosRuntime loadLibrary end");
        }
    }

    /**
     * 启动 runtime。
     * <p>
     * 同一 owner 重复启动只会重新 attach 当前 Activity，不会重复启动 native 引擎；
     * 已被其他 owner 启动时拒绝并返回 false。
     */
    public static synchronized boolean start(final Activity activity, final Object owner) {
        if (owner == null) {
            throw new IllegalArgumentException("owner must not be null");
        }
        // A repeated start by the same owner passes this check and only re-initializes the context
        // and the Activity.
        if (sStarted && sOwner != owner) {
            log("start rejected: another owner", owner);
            return false;
        }
        log("start begin", owner);
        loadLibrary(activity);
        nativeAttachActivity(activity);
        // nativeStart runs once per started session. release resets sStarted, so the next start
        // calls it again.
        if (!sStarted) {
            nativeStart();
            sStarted = true;
        }
        sOwner = owner;
        log("start end", owner);
        return true;
    }

    public static synchronized boolean isStarted() {
        return sStarted;
    }

    public static synchronized boolean isOwner(final Object owner) {
        // Compared by reference. After release, sOwner is null and sStarted is false, so every
        // owner, including the previous one, gets false.
        return sStarted && sOwner == owner;
    }

    public static synchronized void attachActivity(final Activity activity, final Object owner) {
        if (!isOwner(owner)) {
            log("attachActivity ignored: not owner", owner);
            return;
        }
        log("attachActivity", owner);
        nativeAttachActivity(activity);
    }

    public static synchronized void attachSurface(final Surface surface, final int width, final int height, final Object owner) {
        if (!isOwner(owner)) {
            log("attachSurface ignored: not owner", owner);
            return;
        }
        log("attachSurface begin surface=" + surfaceId(surface) + " size=" + width + "x" + height, owner);
        nativeAttachSurface(surface, width, height);
        log("attachSurface end surface=" + surfaceId(surface) + " size=" + width + "x" + height, owner);
    }

    public static synchronized void detachSurface(final Object owner) {
        if (!isOwner(owner)) {
            log("detachSurface ignored: not owner", owner);
            return;
        }
        log("detachSurface begin", owner);
        nativeDetachSurface();
        log("detachSurface end", owner);
    }

    public static synchronized void resume(final Object owner) {
        if (!isOwner(owner)) {
            log("resume ignored: not owner", owner);
            return;
        }
        log("resume", owner);
        nativeResume();
    }

    public static synchronized void pause(final Object owner) {
        if (!isOwner(owner)) {
            log("pause ignored: not owner", owner);
            return;
        }
        log("pause begin", owner);
        nativePause();
        log("pause end", owner);
    }

    public static synchronized void lowMemory(final Object owner) {
        if (!isOwner(owner)) {
            return;
        }
        nativeLowMemory();
    }

    public static synchronized boolean release(final Object owner) {
        if (!isOwner(owner)) {
            return false;
        }
        log("release begin", owner);
        nativeRelease();
        // Clearing this state after nativeRelease lets another owner's start succeed. The same
        // owner must call start again before any other call has an effect.
        sStarted = false;
        sOwner = null;
        log("release end", owner);
        return true;
    }

    public static synchronized boolean dispatchTouchEvent(
            final int action,
            final int actionIndex,
            final int[] pointerIds,
            final float[] xs,
            final float[] ys,
            final Object owner) {
        if (!isOwner(owner)) {
            return false;
        }
        // Returns false for a non-owner, which lets CocosGameView fall back to default touch
        // handling.
        return nativeDispatchTouch(action, actionIndex, pointerIds, xs, ys);
    }

    /**
     * Uses identity hashes so that the caller's token and the current owner can be compared in the
     * log.
     */
    private static void log(final String event, final Object owner) {
        Log.i(TAG, "CocosRuntime " + event
                + " owner=" + System.identityHashCode(owner)
                + " currentOwner=" + System.identityHashCode(sOwner)
                + " started=" + sStarted
                + " thread=" + Thread.currentThread().getName());
    }

    private static String surfaceId(final Surface surface) {
        if (surface == null) {
            return "null";
        }
        return System.identityHashCode(surface) + ":valid=" + surface.isValid();
    }

    // ========== native方法声明 ==========

    private static native void nativeInitContext(Context context);

    /**
     * These natives are reached only after the library loads. Apart from start and loadLibrary,
     * every caller is gated by isOwner, which requires sStarted, and sStarted is set only after
     * loading.
     */
    private static native void nativeAttachActivity(Activity activity);

    private static native void nativeStart();

    private static native void nativeAttachSurface(Surface surface, int width, int height);

    private static native void nativeDetachSurface();

    private static native void nativeResume();

    private static native void nativePause();

    private static native void nativeLowMemory();

    private static native void nativeRelease();

    private static native boolean nativeDispatchTouch(
            int action,
            int actionIndex,
            int[] pointerIds,
            float[] xs,
            float[] ys);
}
