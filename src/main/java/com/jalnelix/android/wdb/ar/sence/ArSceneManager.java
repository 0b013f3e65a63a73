/*
 * Drives an AR scene by tying an ArCameraManager session, a RenderView's GL thread, a
 * SceneRenderer and a VideoRecorder to one Activity's lifecycle. Public methods lock on the
 * manager and pass rendering work to runOnRenderThread, which drops it when no view is bound or
 * the activity is destroyed. Completion, ready and take-start callbacks are posted back to the
 * main thread through mainHandler. The renderer and recorder are created in the GL thread's
 * onSurfaceCreated, so bindRenderView must come before anything that uses them. The camera starts
 * only once start() has been called and the activity is resumed, which started and cameraEnabled
 * track.
 */
package com.jalnelix.android.wdb.ar.sence;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import melrelor.ar.ArCameraManager;
import melrelor.ar.TargetTracker;
import melrelor.ar.VideoRecorder;
import melrelor.render.RecordFrameBuffer;

public class ArSceneManager {
    private Activity activity;
    private boolean started;
    /**
     * Set only by the lifecycle watcher: true between onActivityResumed and onActivityPaused. It
     * starts false, so a start() before the first resume defers the camera until that resume.
     */
    private boolean cameraEnabled;
    private boolean recording;
    /**
     * Touched only from notifyReady on the GL thread and never reset, so onReady fires at most
     * once per manager.
     */
    private boolean readyNotified;
    private ActivityWatcher lifecycleWatcher;
    private melrelor.ar.ArCameraManager arSession;
    private RenderView renderView;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private VideoRecorder recorder;
    private SceneRenderer renderer;
    /**
     * Volatile because callers write it while onTouchEvent reads it on the UI thread without the
     * lock; false makes touches consumed but ignored.
     */
    private volatile boolean frameEnabled = true;
    /**
     * Volatile because the main-thread runnable in notifyReady reads it without holding the lock.
     */
    private volatile ReadyCallback readyCallback;
    /**
     * Called on the UI thread for each touch whose TransformState reports a change, before the
     * render task for that touch is queued.
     */
    private volatile OnceTask trackListener;
    private SceneTouchController touchHandler;

    /**
     * 构造函数
     *  @param activity   Activity实例对象
     */
    public ArSceneManager(Activity activity) {
        this.activity = activity;
        this.touchHandler = new SceneTouchController();
        this.arSession = new ArCameraManager(activity);
        this.lifecycleWatcher = new ActivityWatcher(activity);
        // Registering here means a manager built for an already finishing or destroyed activity is
        // marked destroyed at once, and every guarded call becomes a no-op.
        this.lifecycleWatcher.register();
    }

    /**
     * 构造函数
     * @param activity   Activity实例对象
     */
    public ArSceneManager(Activity activity, int cameraFacing) {
        this.activity = activity;
        this.touchHandler = new SceneTouchController();
        this.arSession = new ArCameraManager(activity);
        this.lifecycleWatcher = new ActivityWatcher(activity);
        this.lifecycleWatcher.register();
        // The facing is applied before any start, so the first arSession.start() already uses it.
        this.arSession.setCameraType(cameraFacing);
    }

    /**
     * Unlike most methods, this and addConfig skip the isDestroyed check and go straight to the
     * session.
     */
    public synchronized void setConfig(String key, String value) {
        arSession.setOption(key, value);
    }

    public synchronized void addConfig(String key, String value) {
        arSession.setExtraOption(key, value);
    }

    public synchronized void setStateListener(TargetTracker.TargetListener listener) {
        arSession.setListener(listener);
    }

    public synchronized void bindRenderView(RenderView view) {
        if (isDestroyed()) {
            return;
        }
        // The view gets renderCallback here, and its onSurfaceCreated builds renderer and
        // recorder; until a view is bound, runOnRenderThread drops every task.
        view.setFrameRenderer(renderCallback);
        view.setSurfaceCallBack(surfaceCallBack);
        renderView = view;
    }

    public synchronized void setCameraCallback(CameraCallBack callback) {
        if (isDestroyed()) {
            return;
        }
        arSession.setCameraCallBack(callback);
    }

    public synchronized void setReadyCallback(ReadyCallback callback) {
        if (isDestroyed()) {
            return;
        }
        this.readyCallback = callback;
    }

    public synchronized void start() {
        if (isDestroyed() || started) {
            return;
        }

        started = true;
        // If the activity is not resumed yet, only the flag is set and onActivityResumed starts
        // the camera later.
        if (cameraEnabled) {
            arSession.start();
        }
    }

    public synchronized void stop() {
        if (isDestroyed() || !started) {
            return;
        }

        started = false;
        // Called even when the camera never started because the activity was paused.
        arSession.stop();
    }

    public synchronized boolean isRunning() {
        return !isDestroyed() && started;
    }

    public synchronized boolean isRecording() {
        return !isDestroyed() && recording;
    }

    public void setTrackListener(OnceTask listener) {
        this.trackListener = listener;
    }

    public synchronized void startRecording(String videoPath, RecordVideoCallBack callback) {
        // The flag flips now, under the lock, while the recorder starts later on the GL thread; a
        // second call made before that task runs is therefore still rejected.
        if (isDestroyed() || recording || renderView == null) {
            return;
        }

        recording = true;
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread; renderer.start() starts the RecordFrameBuffer that
                // onDrawFrame checks when it picks its target buffer.
                recorder.startRecording(videoPath, callback);
                renderer.start();
            }
        });
    }

    public synchronized void stopRecording() {
        if (isDestroyed() || !recording) {
            return;
        }

        recording = false;
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                // Reverse order of startRecording: the recorder stops first, then the record
                // framebuffer.
                recorder.stopRecording();
                renderer.stop();
            }
        });
    }

    public synchronized void takePicture(final String imagePath, final TakeCallback callback) {
        // Posted before the capture task is queued and without an isDestroyed check, so
        // onTakeStart arrives even when runOnRenderThread drops the task.
        notifyTakeStart(callback);
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                renderer.takePicture(imagePath, callback);
            }
        });
    }

    private void notifyTakeStart(final TakeCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onTakeStart();
                }
            }
        });
    }

    public synchronized void loadModel(String modelPath) {
        loadModel(modelPath, false, null);
    }

    public synchronized void loadModel(final String modelPath, final CompletionCallback callback) {
        loadModel(modelPath, false, callback);
    }

    public synchronized void loadModel(final String modelPath, final boolean keepState, final CompletionCallback callback) {
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                // The completion is posted only after loadModel returns on the GL thread; if the
                // task is dropped, the callback is never called.
                renderer.loadModel(modelPath, keepState);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
            }
        });
    }

    public synchronized void setModelIndex(final int index) {
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                renderer.setModelIndex(index);
            }
        });
    }

    public synchronized void setModelVisible(final boolean visible) {
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                renderer.setModelVisible(visible);
            }
        });
    }

    public synchronized void clearModels() {
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                renderer.reset();
            }
        });
    }

    public synchronized void setCaptureEnabled(final boolean enabled) {
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                renderer.setCaptureEnabled(enabled);
            }
        });
    }

    public synchronized void unloadModel(String modelPath) {
        unloadModel(modelPath, false, null);
    }

    public synchronized void unloadModel(final String modelPath, final CompletionCallback callback) {
        unloadModel(modelPath, false, callback);
    }

    public synchronized void unloadModel(final String modelPath, final boolean keepState, final CompletionCallback callback) {
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as loadModel: the completion reaches the main thread after the
                // unload finishes on the GL thread.
                renderer.unloadModel(modelPath, keepState);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Tasks queued before a surface exists are kept: GLRendererView buffers them until its EGL
     * context appears, then runs them right after onSurfaceCreated, when renderer is already set.
     */
    private synchronized void runOnRenderThread(Runnable runnable) {
        if (renderView == null || isDestroyed()) {
            return;
        }

        renderView.queueEvent(runnable);
    }

    /**
     * Only pauses the session; renderer and recorder are freed separately in onSurfaceDestroyed.
     */
    private synchronized void releaseAll() {
        arSession.pause();
    }

    /**
     * Does not mark the manager destroyed, because only onActivityDestroyed sets that flag, so
     * other calls keep working after release().
     */
    public synchronized void release(){
        if (isDestroyed()) {
            return;
        }
        releaseAll();
    }

    private boolean isDestroyed() {
        return lifecycleWatcher.isDestroyed();
    }

    /**
     * 设置是否处理触摸事件
     */
    public synchronized void setFrameEnabled(boolean enabled) {
        frameEnabled = enabled;
    }


    /**
     * Runs on the GL thread. onSurfaceCreated replaces renderer and recorder with new instances
     * each time it is called.
     */
    private RenderView.FrameRenderer renderCallback = new RenderView.FrameRenderer() {
        @Override
        public void onSurfaceCreated() {
            recorder = new VideoRecorder(arSession);
            renderer = new SceneRenderer(activity);
            renderer.setTrackListener(trackingListener);
        }

        @Override
        public void onSurfaceChanged(int width, int height) {
            if (renderer == null) {
                return;
            }
            renderer.resize(width, height);
        }

        @Override
        public void onDrawFrame(int viewWidth, int viewHeight) {
            if (renderer == null) {
                return;
            }
            // The order matters: the session gets the display size, this frame's data feeds the
            // renderer, notifyReady checks it, and only then is the frame drawn.
            arSession.updateDisplaySize(viewWidth, viewHeight);
            renderer.updateFrame(arSession.getRenderer());
            notifyReady();
            renderer.onDrawFrame();
        }

        @Override
        public void onSurfaceDestroyed() {
            if (renderer == null) {
                return;
            }
            // renderer and recorder stay non-null here until the next onSurfaceCreated replaces
            // them.
            renderer.clearModels();
            recorder.release();
        }
    };

    private void notifyReady() {
        // Fires on the first frame whose data is valid; the flag is set on the GL thread before
        // posting, so later frames never post again.
        if (arSession.getRenderer().valid && !readyNotified) {
            readyNotified = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ReadyCallback callback = readyCallback;
                    if (callback != null) {
                        callback.onReady();
                    }
                }
            });
        }
    }

    private RenderView.SurfaceCallBack surfaceCallBack = new RenderView.SurfaceCallBack() {
        @Override
        public void onSizeChanged(int width, int height) {
            // Keeps the touch controller's viewport in step with the view's laid-out size.
            touchHandler.setViewportSize(width, height);
        }

        @Override
        public void onVisibilityChanged(boolean resume) {
            Window window = activity.getWindow();
            if (resume) {
                // The screen is kept on only while the render view is visible.
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                runOnRenderThread(new Runnable() {
                    @Override
                    public void run() {
                        renderer.onSurfaceLost();
                    }
                });
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                runOnRenderThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the view is hidden, GLRendererView calls this before pausing its GL
                        // thread, so the task is queued while the thread can still run it.
                        renderer.releaseModel();
                    }
                });
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!frameEnabled) {
                // Returns true even when disabled, so the view keeps receiving the rest of the
                // gesture while ignoring it.
                return true;
            }
            touchHandler.onTouchEvent(event);
            // The state is filled on the UI thread and handed to the GL thread, which recycles it
            // after handleTouch.
            final TransformState state = TransformState.obtain();
            touchHandler.applyTransform(state);
            if (trackListener != null && state.isChanged()) {
                trackListener.runOnce();
            }
            runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    renderer.handleTouch(state);
                    state.recycle();
                }
            });
            return true;
        }
    };

    private RecordFrameBuffer.TrackListener trackingListener = new RecordFrameBuffer.TrackListener() {
        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight, int angle) {
            // Forwards the record buffer's video size and rotation angle to the recorder.
            recorder.updateFrame(videoWidth, videoHeight, angle);
        }
    };

    public interface ReadyCallback {
        void onReady();
    }

    /**
     * Activity lifecycle callbacks are application-wide, so each handler compares the activity
     * with its own. Every state change locks the outer manager, sharing one lock with the public
     * methods.
     */
    class ActivityWatcher implements Application.ActivityLifecycleCallbacks {
        private boolean destroyed;
        private boolean registered;
        private Application application;
        private Activity activity;

        public ActivityWatcher(Activity activity) {
            this.activity = activity;
            application = activity.getApplication();
        }

        public void register() {
            synchronized (ArSceneManager.this) {
                if (destroyed || registered) {
                    return;
                }
                // An activity that is already finishing or destroyed is marked destroyed right
                // away instead of registering.
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    application.registerActivityLifecycleCallbacks(this);
                    destroyed = false;
                    registered = true;
                } else {
                    destroyed = true;
                }
            }
        }

        public boolean isDestroyed() {
            synchronized (ArSceneManager.this) {
                return destroyed;
            }
        }

        @Override
        public void onActivityCreated(Activity act, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity act) {

        }

        @Override
        public void onActivityResumed(Activity act) {
            if (this.activity != act) {
                return;
            }
            synchronized (ArSceneManager.this) {
                cameraEnabled = true;
                // isRunning re-enters the manager lock, which Java monitors allow; the camera
                // starts only if start() was called.
                if (!isRunning()) {
                    return;
                }
                arSession.start();
            }
        }

        @Override
        public void onActivityPaused(Activity act) {
            if (this.activity != act) {
                return;
            }
            synchronized (ArSceneManager.this) {
                cameraEnabled = false;
                if (!isRunning()) {
                    return;
                }
                // Stops the camera while paused but keeps started, so the next resume restarts it.
                arSession.stop();
            }
        }

        @Override
        public void onActivityStopped(Activity act) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity act, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity act) {
            synchronized (ArSceneManager.this) {
                if (destroyed || this.activity != act) {
                    return;
                }
                // Unregistering, pausing the session and setting destroyed happen in one locked
                // step, after which every guarded public method returns early.
                application.unregisterActivityLifecycleCallbacks(this);
                releaseAll();
                destroyed = true;
            }
        }
    }
}
