/*
 * Translates SurfaceHolder callbacks and host lifecycle calls into owner-checked CocosRuntime
 * calls, all serialized on this view's monitor. Surface events only record size and availability,
 * then post a delayed attach on the main thread. The posted callback rechecks state under the same
 * lock before it attaches the surface and resumes. A generation counter, bumped by every schedule,
 * pause, release and destroy, makes stale callbacks give up. The host calls startRuntime first,
 * then onHostResume and onHostPause with its lifecycle, and releaseRuntime at the end.
 */
package com.cocos.lib.runtime;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 游戏画面容器。
 * <p>
 * 本类把 Android Surface 生命周期转换为 Cocos runtime 的 surface 生命周期。
 */
public class CocosGameView extends SurfaceView implements SurfaceHolder.Callback2 {
    // ========================================================================
    // 状态 Java 侧用同一把锁串行化 Surface、runtime start/pause、native attach/detach。
    //
    // Surface 口径 Surface 可用和 runtime 可用是两件事。surfaceAvailable 只表示 holder 回调给过有效 Surface；surfaceAttached 才表示 native 已收到 surface。
    //
    // ========================================================================
    private static final String TAG = "VDCocosLifecycle";

    private final Activity mActivity;
    /**
     * Every delayed attach and listener notification is posted here. Clearing it with a null token
     * drops all of them at once, including a pending onSurfaceReady.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AttachDelayPolicy mAttachDelayPolicy = new AttachDelayPolicy();
    /**
     * Identity token that CocosRuntime compares by reference. It is created per view, so two views
     * never share ownership.
     */
    private final Object mRuntimeOwner = new Object();

    // hostPaused：宿主 onHostPause 后为 true，防止旧 delay 回调恢复画面。
    // runtimeStarted：owner 是否已启动过 Cocos；releaseRuntime 时据此决定是否 release。
    // surfaceAvailable：记录 Java Surface 可用性，可能先于 native attach 为 true。
    // surfaceAttached：记录 native 是否已拿到当前 Surface。
    // everSurfaceAttached：本次 runtime 会话内是否 attach 过 Surface，用于首次 attach 不延迟。
    private boolean mHostPaused = true;
    /**
     * Holds the result of CocosRuntime.start, so it stays false when another owner already holds
     * the runtime; every later call then takes the not-started branch.
     */
    private boolean mRuntimeStarted;
    private boolean mSurfaceAvailable;
    private boolean mSurfaceAttached;
    private boolean mEverSurfaceAttached;
    /**
     * Width and height come from getWidth/getHeight in surfaceCreated and from the callback
     * arguments in surfaceChanged. A value of 0 blocks scheduling.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Attach generation. A posted callback runs only if its captured value still equals this
     * field, so any increment cancels it.
     */
    private int mSurfaceGeneration;

    public CocosGameView(final Context context) {
        super(context);
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("CocosGameView context must be Activity");
        }
        mActivity = (Activity) context;
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * 启动 runtime。
     * <p>
     * 只连接 Activity 和 wrapper 自己的 owner，重复调用启动会被忽略。
     */
    public synchronized void startRuntime() {
        if (mRuntimeStarted) {
            logState("startRuntime ignored: already started");
            return;
        }
        logState("startRuntime begin");
        // A false result means another owner holds the runtime. mHostPaused is still cleared, and
        // the schedule below skips because mRuntimeStarted is false.
        mRuntimeStarted = CocosRuntime.start(mActivity, mRuntimeOwner);
        mHostPaused = false;
        logState("startRuntime end started=" + mRuntimeStarted);
        // Covers a surface created before start: surface callbacks skipped scheduling while
        // mHostPaused was true, so this is the first chance to attach.
        scheduleAttachSurfaceIfReadyLocked();
    }

    /**
     * 宿主进入可见状态。
     * <p>
     * runtime 已启动时重新关联当前 Activity，并在 Surface 就绪时安排重新附加 Surface。
     */
    public synchronized void onHostResume() {
        mHostPaused = false;
        logState("onHostResume");
        if (!mRuntimeStarted) {
            logState("onHostResume ignored: runtime not started");
            return;
        }
        CocosRuntime.attachActivity(mActivity, mRuntimeOwner);
        scheduleAttachSurfaceIfReadyLocked();
    }

    /**
     * 宿主暂停。
     * <p>
     * 取消待执行的 attach；runtime 已启动时暂停，并在已挂载时解除 Surface。
     */
    public synchronized void onHostPause() {
        logState("onHostPause begin");
        mHostPaused = true;
        // Bumping the generation and removing callbacks both keep a delayed attach from resuming
        // the picture after pause. The reset makes the next surface event start a fresh run of
        // delays.
        mSurfaceGeneration++;
        mAttachDelayPolicy.reset();
        mMainHandler.removeCallbacksAndMessages(null);
        if (!mRuntimeStarted) {
            logState("onHostPause ignored: runtime not started");
            return;
        }
        // Pause is requested before detach, and even when no surface is attached.
        CocosRuntime.pause(mRuntimeOwner);
        if (mSurfaceAttached) {
            logState("onHostPause detachSurface");
            CocosRuntime.detachSurface(mRuntimeOwner);
            mSurfaceAttached = false;
        }
        logState("onHostPause end");
    }

    /**
     * 转发内存警告。
     * <p>
     * 只有 wrapper 自己启动过 runtime 才转发。
     */
    public synchronized void onHostLowMemory() {
        if (!mRuntimeStarted) {
            return;
        }
        CocosRuntime.lowMemory(mRuntimeOwner);
    }

    /**
     * Stored under the lock and read by the attach callback, which posts onSurfaceReady after each
     * successful attach and resume.
     */
    public synchronized void setSurfaceReadyListener(final SurfaceReadyListener listener) {
        mSurfaceReadyListener = listener;
    }

    public interface SurfaceReadyListener {
        void onSurfaceReady();
    }

    private SurfaceReadyListener mSurfaceReadyListener;

    /**
     * 释放 runtime。
     * <p>
     * 暂停、解除 Surface 并释放本 owner 启动的 runtime；释放前要求 owner 一致。
     */
    public synchronized void releaseRuntime() {
        logState("releaseRuntime begin");
        mSurfaceGeneration++;
        mAttachDelayPolicy.reset();
        mMainHandler.removeCallbacksAndMessages(null);
        // Order matters here. CocosRuntime.pause and detachSurface only act while isOwner is true,
        // and release makes it false, so both must come before release.
        if (mRuntimeStarted) {
            CocosRuntime.pause(mRuntimeOwner);
        }
        if (mSurfaceAttached) {
            CocosRuntime.detachSurface(mRuntimeOwner);
            mSurfaceAttached = false;
        }
        if (mRuntimeStarted) {
            CocosRuntime.release(mRuntimeOwner);
            mRuntimeStarted = false;
            // Cleared so that the first attach of a future runtime session again uses the zero
            // initial delay.
            mEverSurfaceAttached = false;
        }
        logState("releaseRuntime end");
    }

    /**
     * 分发触摸事件。
     * <p>
     * runtime 未启动时交给父类处理；否则先交给 runtime，未处理时再交给父类。
     */
    @Override
    public synchronized boolean onTouchEvent(final MotionEvent event) {
        if (!mRuntimeStarted) {
            return super.onTouchEvent(event);
        }
        // The runtime is asked first. When it returns false, including when this view is not the
        // owner, the event falls through to SurfaceView.
        return dispatchTouchEventToRuntime(event) || super.onTouchEvent(event);
    }

    /**
     * Surface 创建回调。
     * <p>
     * 只记录可用状态和尺寸并尝试安排 attach；resume 要等 native surface 挂上后才执行。
     */
    @Override
    public synchronized void surfaceCreated(final SurfaceHolder holder) {
        mSurfaceAvailable = true;
        // surfaceCreated receives no size, so the view's laid-out size is used. If that is still
        // 0, scheduling is skipped until surfaceChanged supplies a size.
        mSurfaceWidth = getWidth();
        mSurfaceHeight = getHeight();
        logState("surfaceCreated holderSurface=" + surfaceId(holder.getSurface()));
        scheduleAttachSurfaceIfReadyLocked();
    }

    /**
     * Surface 尺寸变化回调。
     * <p>
     * 记录新尺寸并重新安排 attach，不触发 pause。
     */
    @Override
    public synchronized void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        mSurfaceAvailable = true;
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        logState("surfaceChanged format=" + format + " holderSurface=" + surfaceId(holder.getSurface()));
        scheduleAttachSurfaceIfReadyLocked();
    }

    /**
     * Surface 销毁回调。
     * <p>
     * 清除待执行的延迟回调；若 native 已挂载该 Surface，则暂停并解除。
     */
    @Override
    public synchronized void surfaceDestroyed(final SurfaceHolder holder) {
        logState("surfaceDestroyed begin holderSurface=" + surfaceId(holder.getSurface()));
        // Captured before the flags are cleared, because only a surface that native actually
        // received needs pause and detach.
        final boolean wasAttached = mSurfaceAttached;
        mSurfaceAvailable = false;
        mSurfaceAttached = false;
        mSurfaceGeneration++;
        mAttachDelayPolicy.reset();
        mMainHandler.removeCallbacksAndMessages(null);
        // Unlike onHostPause, pause is sent here only when a surface was attached. A surface that
        // was created but never attached is just forgotten.
        if (mRuntimeStarted && wasAttached) {
            logState("surfaceDestroyed pause/detachSurface");
            CocosRuntime.pause(mRuntimeOwner);
            CocosRuntime.detachSurface(mRuntimeOwner);
        }
        logState("surfaceDestroyed end wasAttached=" + wasAttached);
    }

    @Override
    public void surfaceRedrawNeeded(final SurfaceHolder holder) {
    }

    /**
     * 安排延迟 attach。
     * <p>
     * 宿主未暂停、runtime 已启动、owner 匹配、Surface 可用、holder 的 Surface 和尺寸有效时才安排 attach，
     * 生成新的 attach 代际，动态计算延迟后 post。
     */
    private void scheduleAttachSurfaceIfReadyLocked() {
        // Called only from synchronized methods, so the fields are read under this view's lock.
        // The ownership check skips scheduling when CocosRuntime would ignore the attach anyway.
        if (mHostPaused || !mRuntimeStarted || !mSurfaceAvailable || !CocosRuntime.isOwner(mRuntimeOwner)) {
            logState("scheduleAttach skipped");
            return;
        }
        // The holder's current Surface is checked here and again in the callback, because it can
        // become invalid during the delay.
        final Surface surface = getHolder().getSurface();
        if (surface == null || !surface.isValid()) {
            logState("scheduleAttach skipped: invalid surface=" + surfaceId(surface));
            return;
        }
        if (mSurfaceWidth <= 0 || mSurfaceHeight <= 0) {
            logState("scheduleAttach skipped: invalid size");
            return;
        }
        // 增加 attach 的代际。
        // 之前延迟中的尝试都会过期：回调里先比较代际，不一致就不再执行。
        final int generation = ++mSurfaceGeneration;
        // computeDelay() 根据与上次调用的时间间隔决定延迟：首次 attach 为 0，
        // 500ms 内连续触发时依次延长到 250ms、800ms，避免把 Surface 的中间态提交给 native。
        final AttachDelayPolicy.AttachDelay delay = mAttachDelayPolicy.computeDelay(SystemClock.uptimeMillis(), !mEverSurfaceAttached);
        // 过期的 delayed attach 先清掉
        mMainHandler.removeCallbacksAndMessages(null);
        // Example: the first attach of a session waits 0 ms; a surfaceChanged 100 ms later waits
        // 250 ms; a third event within 500 ms waits 800 ms. Each schedule removes the earlier
        // post, so only the last one survives.
        logState("scheduleAttach generation=" + generation + " delayMs=" + delay.delayMs + " reason=" + delay.reason
                + " surface=" + surfaceId(surface));
        // delay.delayMs 后，在主线程调用 attachSurfaceAndResumeIfStillReady。
        mMainHandler.postDelayed(() -> attachSurfaceAndResumeIfStillReady(generation), delay.delayMs);
    }

    /**
     * 真正 attach surface 并 resume。
     * <p>
     * 回调执行时再次检查代际、owner、surface 和尺寸，任一不一致说明生命周期已经变化，
     * 此时放弃旧回调，不把无效 Surface 交给 native。
     */
    private synchronized void attachSurfaceAndResumeIfStillReady(final int generation) {
        // 回调中再次校验状态，一致时才进行 surface attach。
        // 经过了延迟，生命周期可能已经变了，此时不 attach 这个 surface。
        if (generation != mSurfaceGeneration || mHostPaused || !mRuntimeStarted || !mSurfaceAvailable) {
            logState("attachSurface skipped generation=" + generation);
            return;
        }
        // Rechecked because during the delay the runtime may have been released and started by
        // another owner.
        if (!CocosRuntime.isOwner(mRuntimeOwner)) {
            logState("attachSurface skipped: not owner generation=" + generation);
            return;
        }
        final Surface surface = getHolder().getSurface();
        if (surface == null || !surface.isValid() || mSurfaceWidth <= 0 || mSurfaceHeight <= 0) {
            logState("attachSurface skipped: invalid surface/size generation=" + generation + " surface=" + surfaceId(surface));
            return;
        }
        logState("attachSurface begin generation=" + generation + " surface=" + surfaceId(surface));
        // Attach comes before resume so native has a surface when it resumes. Both calls are
        // owner-checked again inside CocosRuntime.
        CocosRuntime.attachSurface(surface, mSurfaceWidth, mSurfaceHeight, mRuntimeOwner);
        mSurfaceAttached = true;
        // From here on, later schedules in this session no longer get the zero initial delay.
        mEverSurfaceAttached = true;
        logState("attachSurface done; resume begin generation=" + generation);
        CocosRuntime.resume(mRuntimeOwner);
        logState("resume requested generation=" + generation);
        if (mSurfaceReadyListener != null) {
            // Posted rather than called, so the listener runs after this method returns and the
            // lock is released. A pause, destroy or new schedule before then removes it.
            mMainHandler.post(mSurfaceReadyListener::onSurfaceReady);
        }
    }

    private void logState(final String event) {
        Log.i(TAG, "CocosGameView " + event
                + " activity=" + System.identityHashCode(mActivity)
                + " owner=" + System.identityHashCode(mRuntimeOwner)
                + " started=" + mRuntimeStarted
                + " hostPaused=" + mHostPaused
                + " surfaceAvailable=" + mSurfaceAvailable
                + " surfaceAttached=" + mSurfaceAttached
                + " size=" + mSurfaceWidth + "x" + mSurfaceHeight
                + " generation=" + mSurfaceGeneration
                + " thread=" + Thread.currentThread().getName());
    }

    private static String surfaceId(final Surface surface) {
        if (surface == null) {
            return "null";
        }
        return System.identityHashCode(surface) + ":valid=" + surface.isValid();
    }

    private boolean dispatchTouchEventToRuntime(final MotionEvent event) {
        // Copies each pointer's id and coordinates into parallel arrays indexed by pointer index.
        // The masked action plus the action index tell native which pointer went down or up.
        final int pointerCount = event.getPointerCount();
        final int[] pointerIds = new int[pointerCount];
        final float[] xs = new float[pointerCount];
        final float[] ys = new float[pointerCount];
        for (int i = 0; i < pointerCount; ++i) {
            pointerIds[i] = event.getPointerId(i);
            xs[i] = event.getX(i);
            ys[i] = event.getY(i);
        }

        return CocosRuntime.dispatchTouchEvent(
                event.getActionMasked(),
                event.getActionIndex(),
                pointerIds,
                xs,
                ys,
                mRuntimeOwner);
    }
}
