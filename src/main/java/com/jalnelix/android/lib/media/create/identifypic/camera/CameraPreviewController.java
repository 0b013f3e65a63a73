/*
 * Drives a Camera2 back-camera preview on a TextureView, takes JPEG stills and can stream the luma
 * plane of each YUV preview frame to a PreviewCallback. Public calls (resumePreview, stopPreview,
 * freezePreview, takePicture and the flash and frame-mode setters) change shared flags under one
 * lock. They then reach openCamera, the CameraDevice.StateCallback and createCameraPreviewSession,
 * whose Camera2 and ImageReader callbacks run on a single background HandlerThread. Every
 * asynchronous callback captures the sessionId and object references current when it was posted
 * and drops itself if any has changed since. closeCamera, surface destruction and each session
 * rebuild bump that counter. In still mode, a MotionDetector reporting that motion has stopped
 * triggers a picture automatically.
 */
package com.jalnelix.android.lib.media.create.identifypic.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;

import androidx.core.app.ActivityCompat;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.base.util.DebugLogger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 相机预览控制器 - 管理相机预览和拍照
 */
public class CameraPreviewController {

    private static final String TAG = "IdentifyCamera";

    // 相机状态
    private boolean previewActive = false; // 预览是否成功配置
    // 冻结状态：为 true 时不自动打开相机，也不恢复预览
    private volatile boolean frozen = false;
    /**
     * 相机状态锁：保证 Camera2 回调和前后台/暂停路径互斥。
     */
    private final Object lock = new Object();
    /**
     * 相机是否已打开或正在打开，避免重复调用 openCamera。
     */
    private AtomicBoolean cameraOpening = new AtomicBoolean(false);
    /**
     * Written by takePicture and read later by onStillImageAvailable, so a still image reports the
     * flag of the most recent takePicture call, not necessarily the one that produced it.
     */
    private boolean pictureFlag = false; // 拍照时传入的标志，随静帧数据一起回调
    /**
     * Selects between two modes: true streams YUV frames to onPreviewFrame and ignores motion;
     * false keeps motion detection on and delivers JPEG stills to onFrameData.
     */
    private boolean frameCallbackEnabled = false;
    /**
     * 是否正在创建会话（防止并发创建）
     */
    private volatile boolean sessionCreating = false;
    /**
     * 闪光灯模式
     */
    private boolean flashEnabled = false;

    /**
     * Read without the lock from background-thread image callbacks, so it can be replaced at any
     * time and a frame may reach the old or the new callback.
     */
    private PreviewCallback frameCallback; // 预览回调

    // 视图组件
    private TextureView textureView;
    /** 宿主 Activity */
    private Activity activity;

    /**
     * resumePreview 后置为 true，stopPreview 后置为 false。
     * 仅当该标志为 true 时 surfaceTextureListener 的 onSurfaceTextureAvailable 才会触发 openCamera。
     */
    private volatile boolean previewEnabled = false;

    // Camera 2 组件
    private String cameraId;
    /**
     * Set only in onOpened once the open is still wanted, and cleared by closeCamera or by the
     * disconnect/error callbacks for this same instance.
     */
    private CameraDevice cameraDevice;
    /**
     * Null between sessions; onConfigured stores it only when its sessionId and device still match
     * the current ones.
     */
    private CameraCaptureSession captureSession;
    /**
     * The builder behind the current repeating request, reused by flash updates, resume and
     * post-capture recovery; null whenever there is no live session.
     */
    private CaptureRequest.Builder previewRequestBuilder;
    /**
     * Created at previewSize with maxImages 1, so only one JPEG can be held at a time and each one
     * must be closed before the next can arrive.
     */
    private ImageReader stillImageReader;  // 静态帧读取器（拍照）
    /**
     * Always part of the session outputs, but it becomes a request target only when
     * frameCallbackEnabled is true at session creation.
     */
    private ImageReader previewImageReader; // 动态帧读取器（预览分析）
    /**
     * Picked by chooseOptimalSize from the SurfaceTexture output sizes; it also sizes both
     * ImageReaders and the TextureView buffer.
     */
    private Size previewSize;
    /**
     * Degrees from the chosen camera's characteristics, used both to decide width/height swapping
     * and to compute JPEG_ORIENTATION.
     */
    private int sensorOrientation;
    /**
     * Camera 生命周期版本号：每次释放相机、surface 销毁、重建会话都递增。
     * Camera2 回调会捕获创建时的版本号，回调回来后若版本不一致就直接放弃。
     */
    private long sessionId = 0;
    /**
     * In still mode it is started when the camera opens or resumes and stopped before every
     * capture, on freeze and on stop.
     */
    private MotionDetector motionMonitor; // 运动检测

    // 后台线程
    private HandlerThread backgroundThread;
    /**
     * Every Camera2 state, session, capture and ImageReader callback is posted here, so those
     * callbacks run one after another on this thread.
     */
    private Handler backgroundHandler;

    // 屏幕方向到 JPEG 方向基准值的映射
    private static final SparseIntArray orientationMap = new SparseIntArray();
    static {
        // Base values added to sensorOrientation in getJpegOrientation; for a 90° sensor,
        // ROTATION_0 gives (90+90+270)%360 = 90 and ROTATION_90 gives (0+90+270)%360 = 0.
        orientationMap.append(Surface.ROTATION_0, 90);
        orientationMap.append(Surface.ROTATION_90, 0);
        orientationMap.append(Surface.ROTATION_180, 270);
        orientationMap.append(Surface.ROTATION_270, 180);
    }

    /**
     * {@link CameraPreviewController} 构造函数
     * @param activity 宿主 Activity
     * @param previewView 用于显示相机预览的 TextureView
     */
    public CameraPreviewController(Activity activity, TextureView previewView) {
        // Needed for the camera service, permission checks, finishing/destroyed checks and the
        // display rotation.
        this.activity = activity;
        this.textureView = previewView;
        // Built once per controller; the listener below only reacts while the controller is in
        // still-image mode.
        this.motionMonitor = new MotionDetector(activity);
        this.motionMonitor.setMotionListener(new MotionDetector.MotionListener() {
            @Override
            public void onMotionStateChanged(boolean isMotion) {
                // Motion changes are ignored in frame mode, because frames are streamed
                // continuously and no automatic still is wanted there.
                if (frameCallbackEnabled) {
                    // 视频帧回调模式下不处理运动检测
                    return;
                }
                // 当运动停止时，采集静帧
                if (!isMotion) {
                    // Motion has stopped, so a still is taken with flag true; takePicture itself
                    // also stops the monitor once a capture is actually sent.
                    takePicture(true);
                    DebugLogger.logWithTag(TAG, "onMotionStateChanged true");
                    motionMonitor.stop(); // 停止运动检测
                }
            }
        });
        // The listener only opens the camera once resumePreview has set previewEnabled, so
        // attaching it here starts nothing.
        previewView.setSurfaceTextureListener(surfaceTextureListener);
    }

    /**
     * 获取预览回调
     * @return 预览回调
     */
    public PreviewCallback getFrameCallback() {
        return frameCallback;
    }

    /**
     * 设置预览回调
     * @param callback 预览回调
     */
    public void setFrameCallback(PreviewCallback callback) {
        // Swapping the callback does not rebuild the session; only the mode flag changes which
        // callback method receives data.
        this.frameCallback = callback;
    }

    /**
     * 设置是否回调视频帧数据
     * <p>
     * 开启后会：
     * - 在预览会话配置阶段绑定 preview frame reader surface；
     * - 每帧 preview 会触发 {@link PreviewCallback#onPreviewFrame(byte[], int, int, int)}；
     * 关闭后：
     * - 停止处理 preview frame；
     * - 运动静止时触发拍照，并回调 {@link PreviewCallback#onFrameData(byte[], boolean)}。
     * @param enabled 是否回调视频帧数据
     */
    public void setFrameCallbackEnabled(boolean enabled) {
        // 只读快照：用于决定是否要重建会话，避免无意义的 createCameraPreviewSession。
        if (frameCallbackEnabled != enabled) {
            // Written before the session rebuild is posted, so the new session reads the new mode
            // when it decides whether the YUV reader is a request target.
            frameCallbackEnabled = enabled;
            // 开启时不获取运动状态，也不检测运动
            if (frameCallbackEnabled) {
                // Frame mode streams continuously, so automatic stills from motion must not fire.
                motionMonitor.stop();
            } else {
                // Returning to still mode restarts detection only if the preview is running, not
                // frozen and still permitted; otherwise the next resume or open starts it.
                if (previewEnabled && !frozen && hasCameraPermission()) {
                    motionMonitor.start();
                }
            }
            DebugLogger.logWithTag(TAG, "setFrameCallbackEnabled: " + enabled);
            // 在锁内读取版本号快照。
            final long currentId;
            // The snapshot lets createSessionIfCurrent tell whether the camera was closed or the
            // surface destroyed between this post and its run.
            synchronized (lock) {
                currentId = sessionId;
            }
            // 重建 session，版本号判断防止切后台时重建会话。
            if (cameraDevice != null && previewSize != null) {
                // Copied locally because stopBackgroundThread can null the field; if the thread is
                // already gone no rebuild is posted and the next open picks up the new mode.
                final Handler handler = backgroundHandler;
                if (handler != null) {
                    // The rebuild runs on the camera thread rather than the caller's thread, in
                    // order with the other Camera2 callbacks.
                    handler.post(() -> createSessionIfCurrent(currentId));
                }
            }
        }
    }

    /**
     * Rebuilds the session only if nothing has invalidated the snapshot: the sessionId is
     * unchanged, the preview is enabled and not frozen, and a device is open. All checks and the
     * rebuild happen under one lock hold, and createCameraPreviewSession re-enters the same
     * monitor. Failures are logged, not thrown, because this runs from a posted Runnable.
     */
    private void createSessionIfCurrent(long expectedSessionId) {
        try {
            synchronized (lock) {
                // Any closeCamera or surface destruction since the post bumps sessionId, so a
                // rebuild that arrives late after a background/foreground switch is skipped.
                if (expectedSessionId != sessionId
                    || !previewEnabled
                    || frozen
                    || cameraDevice == null) {
                    return;
                }
                // This bumps sessionId again, so a second rebuild still queued with the same
                // snapshot is discarded instead of running twice.
                createCameraPreviewSession();
            }
        } catch (Exception e) {
            DebugLogger.logErrorWithTag(
                TAG,
                "Error updating camera session: " + e.getMessage());
        }
    }

    /**
     * 设置闪光灯模式
     */
    public void setFlashEnabled(boolean enabled) {
        // Repeated calls with the same value do nothing, so no extra repeating request is sent.
        if (this.flashEnabled != enabled) {
            this.flashEnabled = enabled;
            DebugLogger.logWithTag(TAG, "setFlashEnabled: " + enabled);
            // 闪光灯需要更新预览请求，而不是创建新会话
            postFlashUpdate();
        }
    }

    /**
     * 获取闪光灯状态
     */
    public boolean isFlashEnabled() {
        return flashEnabled;
    }

    /**
     * 切换闪光灯状态
     */
    public void toggleFlash() {
        // The read and write are not done under one lock, so two threads toggling at the same
        // moment can both set the same value.
        setFlashEnabled(!flashEnabled);
    }

    /**
     * 通过后台线程更新闪光灯模式
     */
    private void postFlashUpdate() {
        // The references are captured under the lock so that applyFlashMode can later verify it is
        // still talking to the same session.
        synchronized (lock) {
            final CameraCaptureSession session = captureSession;
            final CaptureRequest.Builder requestBuilder = previewRequestBuilder;
            final Handler handler = backgroundHandler;
            // With no live session the new value is only stored, and onConfigured applies it when
            // the next session is built.
            if (session == null || requestBuilder == null || handler == null) {
                return;
            }
            // A session rebuild between this post and its run changes sessionId, and the queued
            // update then does nothing.
            final long currentSessionId = sessionId;
            // flashEnabled is read again when the task runs, so several quick toggles end up
            // applying the latest value.
            handler.post(() -> applyFlashMode(currentSessionId, session, requestBuilder, handler));
        }
    }

    /**
     * 应用闪光灯模式到预览请求
     */
    private void applyFlashMode(
        long expectedSessionId,
        CameraCaptureSession session,
        CaptureRequest.Builder requestBuilder,
        Handler handler) {
        // Runs on the background thread. It acts only if the session, builder, handler and
        // sessionId captured in postFlashUpdate are all still current and the preview is enabled
        // and not frozen; otherwise it returns silently.
        synchronized (lock) {
            // Comparing the object references as well as the counter keeps a new request from
            // being sent to a session that has since been closed.
            if (expectedSessionId != sessionId
                || captureSession != session
                || previewRequestBuilder != requestBuilder
                || backgroundHandler != handler
                || !previewEnabled
                || frozen) {
                return;
            }
            try {
                // 设置闪光灯模式
                if (flashEnabled) {
                    // 开启闪光灯
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
                } else {
                    // 关闭闪光灯
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                }
                // Replacing the repeating request with the changed builder is enough to switch the
                // torch; the session itself stays as it is.
                session.setRepeatingRequest(requestBuilder.build(), null, handler);
                DebugLogger.logWithTag(TAG, "Flash mode updated: " + (flashEnabled ? "TORCH" : "OFF"));
            } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
                DebugLogger.logErrorWithTag(TAG, "Unable to update flash mode: " + e.getMessage());
            }
        }
    }

    /**
     * 提取YUV_420_888图像的Y平面数据为byte数组
     */
    private byte[] convertImageToByteArray(Image image) {
        // Only YUV input is accepted, since the method reads plane 0 as luma; a JPEG image would
        // carry the wrong layout.
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException("Invalid image format");
        }

        // 获取图像尺寸
        int width = image.getWidth();
        int height = image.getHeight();

        // 获取图像平面信息
        Image.Plane[] planes = image.getPlanes();
        // Only the Y plane is copied; the U and V planes are read here only for the log line.
        ByteBuffer yBuffer = planes[0].getBuffer();

        // 计算Y平面数据大小
        int ySize = yBuffer.remaining();

        // Y平面步长可能不等于width（存在padding），需要按行复制
        int yRowStride = planes[0].getRowStride();
        Log.d(TAG, "convertImageToByteArray: 图像尺寸=" + width + "x" + height + ", Y stride=" + yRowStride
            + ", UV stride=" + planes[1].getRowStride() + ", UV pixel stride=" + planes[1].getPixelStride());

        byte[] yData;
        // Without row padding the remaining bytes of plane 0 are taken as the whole luma plane in
        // one bulk copy.
        if (yRowStride == width) {
            // 无padding，直接复制
            yData = new byte[ySize];
            yBuffer.get(yData);
            Log.d(TAG, "convertImageToByteArray: 无padding，直接复制Y数据，长度=" + ySize);
        } else {
            // 有padding，需要逐行复制
            yData = new byte[width * height];
            int yPosition = yBuffer.position();
            for (int i = 0; i < height; i++) {
                // Seeking to the start of each row skips the stride padding, so the last row needs
                // only width bytes rather than a full stride.
                yBuffer.position(yPosition + i * yRowStride);
                yBuffer.get(yData, i * width, width);
            }
            Log.d(TAG, "convertImageToByteArray: 处理padding，复制Y数据，长度=" + yData.length);
        }

        // The array is newly allocated, so callers may keep it after the Image is closed.
        return yData;
    }

    /**
     * 恢复相机预览
     * @param motionRecover true 表示相机已打开时直接恢复预览重复请求和运动检测，不重新创建会话；
     *                      恢复失败时关闭相机并重新打开
     */
    public void resumePreview(boolean motionRecover) {
        // 相机权限检查：没权限就不要打开相机，避免崩溃。
        if (!hasCameraPermission() || activity.isFinishing() || activity.isDestroyed()) {
            // No state is changed on these early exits, so a later call with permission and a live
            // activity still works.
            return;
        }

        // 相机启用标志：允许 surfaceTextureListener 启动相机。
        previewEnabled = true;

        // 使用 lock 保证 sessionId/state/frozen 管理一致：surface 回调与前后台恢复互斥。
        synchronized (lock) {
            // 检查相机是否已打开。
            if (cameraOpening.get()) {
                // With motionRecover, an already-open camera (for example one frozen by
                // freezePreview) restarts its repeating request instead of being reopened.
                if (motionRecover) {
                    // 仅恢复暂停的视频预览重复请求，不重新创建会话
                    frozen = false;
                    // If no session exists, nothing is attempted here and the cameraOpening check
                    // below returns, leaving the session to be built by the open or surface
                    // callbacks.
                    if (captureSession != null
                        && previewRequestBuilder != null
                        && backgroundHandler != null) {
                        boolean recovered = false;
                        try {
                            // Runs on the calling thread under the lock, with results delivered to
                            // backgroundHandler.
                            captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
                            recovered = true;
                        } catch (CameraAccessException
                            | IllegalStateException
                            | IllegalArgumentException e) {
                            DebugLogger.logErrorWithTag(
                                TAG,
                                "Unable to resume preview: " + e.getMessage());
                        }
                        // Success ends here, so a running camera never goes through the open path
                        // below.
                        if (recovered) {
                            // 重新启动运动监测（仅在非视频帧捕捉模式下）
                            if (!frameCallbackEnabled) {
                                motionMonitor.start();
                            }
                            return;
                        }
                        // A failed restart means the session is no longer usable; the camera is
                        // closed and cameraOpening is cleared so the code below can open it again.
                        closeCamera();
                        cameraOpening.set(false);
                    }
                }
                // An open that is already under way, or a camera already open when motionRecover
                // is false, is left alone.
                if (cameraOpening.get()) {
                    return;
                }
            }
            // 解除冻结
            frozen = false;
        }

        // 启动后台线程，surface 可用时打开相机
        startBackgroundThread();
        // If the surface is not ready yet, onSurfaceTextureAvailable opens the camera later
        // because previewEnabled is now true.
        if (textureView.isAvailable()
            && previewEnabled
            && !frozen
            && hasCameraPermission()) {
            // The background thread is started first because openCamera registers reader listeners
            // and the state callback on backgroundHandler.
            openCamera();
        }
    }

    /**
     * 停止预览。
     *
     * 步骤：
     * 1) previewEnabled=false：关闭 surfaceTextureListener 的自动唤醒路径；
     * 2) closeCamera：释放相机资源；
     * 3) stopBackgroundThread：保证停止后不再产生 Camera2 回调；
     * 4) 停止运动监测。
     */
    public void stopPreview() {
        // Cleared first, so callbacks already in flight see the preview as disabled and release
        // what they receive instead of using it.
        previewEnabled = false;
        // Cleared before closeCamera, so a late onOpened finds no open pending and closes the
        // device it is handed.
        cameraOpening.set(false);
        // 关闭闪光灯
        flashEnabled = false;
        // 关闭相机
        closeCamera();
        // Joining after closeCamera lets already queued Camera2 callbacks finish;
        // backgroundHandler is then null and later opens are refused until resumePreview starts a
        // new thread.
        stopBackgroundThread();
        // Also stops detection in the case where motion would otherwise trigger a takePicture on a
        // camera that is already closed.
        motionMonitor.stop(); // 停止运动监测
    }

    /**
     * 冻结预览：停止预览 repeating request 并终止进行中的 capture。
     */
    public void freezePreview() {
        // 尽快停掉 repeating 并终止 capture
        synchronized (lock) {
            // 冻结：不让 surfaceTextureListener 的自动唤醒拉起 session
            frozen = true;
            // The camera device and session stay open, so resumePreview(true) can restart the
            // repeating request without reopening.
            try {
                if (captureSession != null) {
                    // Stopping the repeating request first keeps new frames from being queued
                    // while pending captures are aborted.
                    captureSession.stopRepeating();
                    // An aborted still capture may never call onCaptureCompleted, and the frozen
                    // check in that callback also keeps it from restarting the preview.
                    captureSession.abortCaptures();
                }
            } catch (CameraAccessException
                | IllegalStateException
                | IllegalArgumentException e) {
                DebugLogger.logErrorWithTag(
                    TAG,
                    "Unable to freeze preview: " + e.getMessage());
            }
            motionMonitor.stop(); // 停止运动监测
        }
    }

    /**
     * 返回预览是否处于冻结状态。
     */
    public boolean isFrozen() {
        return frozen;
    }

    /**
     * TextureView 的 surface 生命周期监听。
     *
     * 注意：
     * - onSurfaceTextureAvailable：surface 已可用，相机未打开时 openCamera，已打开时只重建预览会话；
     * - onSurfaceTextureSizeChanged：宽高变化时，更新 transform；
     * - onSurfaceTextureDestroyed：surface 即将销毁，关闭预览会话并使旧回调失效，避免 Camera2 持有已失效 surface。
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        // Runs on the thread that owns the TextureView; onSurfaceTextureDestroyed has already
        // cleared the old session, so only a new session or a new open is needed.
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Surfaces that appear while stopped, frozen or without permission are ignored; the
            // resume path opens the camera when called.
            if (previewEnabled && !frozen && hasCameraPermission()) {
                synchronized (lock) {
                    // 相机仍处于打开状态时，只为新的 surface 重建预览会话
                    if (cameraDevice != null) {
                        // The device stayed open through surface destruction, so only a new
                        // session bound to the new SurfaceTexture is built.
                        createCameraPreviewSession();
                        return;
                    }
                }
                // Called outside the lock; openCamera takes it again and checks its own
                // conditions.
                openCamera();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Needs previewSize, so it does nothing until a camera has been opened once.
            configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Runs under the lock so that it cannot interleave with an onConfigured that is
            // storing the session.
            synchronized (lock) {
                // 使所有旧回调失效：哪怕底层 Camera2 回调迟到，也不会污染新状态。
                sessionId++;
                sessionCreating = false;
                previewActive = false;
                if (captureSession != null) {
                    captureSession.close();
                    captureSession = null;
                }
                previewRequestBuilder = null;
                // Returning true tells the TextureView to release the SurfaceTexture itself; the
                // camera device stays open for the next surface.
                return true;
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Opens the first back-facing camera, holding the lock for the whole setup. It releases
     * leftovers, picks previewSize, creates the JPEG and YUV readers, sets cameraOpening and
     * starts the asynchronous open; onOpened continues the chain. Every early exit before the open
     * request leaves cameraOpening false, so a later call can retry.
     */
    private void openCamera() {
        // 打开相机：
        // - 先做状态校验（previewEnabled/frozen/权限/surface 是否可用）；
        // - 再确保旧相机资源已释放（closeCamera）；
        // - 选择后摄，创建读取器并打开相机。
        synchronized (lock) {
            // The preconditions are checked again because this method is reached from both
            // resumePreview and the surface callback, with time in between.
            if (!previewEnabled || frozen || !hasCameraPermission() || !textureView.isAvailable()) {
                return;
            }

            // cameraOpening stays true from the open request until a close, a disconnect or an
            // error clears it, so a second call during that window does nothing.
            if (cameraOpening.get()) {
                // 已经在打开中，直接退出，避免多次 openCamera 造成资源竞争。
                return;
            }

            // Leftover readers or a device from an earlier open are released, and sessionId is
            // bumped, before new ones are created.
            if (cameraDevice != null || stillImageReader != null || previewImageReader != null) {
                // 先把旧资源收走
                closeCamera();
            }

            // 获取CameraManager
            CameraManager manager = ((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE));
            // Without the camera service cameraOpening is cleared, and a later call can retry.
            if (manager == null) {
                cameraOpening.set(false);
                return;
            }

            // 拿到相机设备并保存。
            String targetCameraId = null;
            try {
                // Stops at the first back-facing id; front and external cameras are skipped.
                for (String id : manager.getCameraIdList()) {
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                    // 只选择后摄
                    if (characteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_BACK) {
                        continue;
                    }
                    // 相机旋转角度
                    sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

                    // sensorOrientation is assigned just above because chooseOptimalSize reads it
                    // to decide whether to swap width and height.
                    previewSize = chooseOptimalSize(characteristics);

                    // 创建JPEG格式数据读取器
                    stillImageReader = ImageReader.newInstance(
                        previewSize.getWidth(),
                        previewSize.getHeight(),
                        ImageFormat.JPEG,
                        1 // maxImages
                    );
                    // Listener callbacks for the JPEG reader go to the background thread, the same
                    // thread as the session callbacks.
                    stillImageReader.setOnImageAvailableListener(
                        this::onStillImageAvailable,
                        backgroundHandler
                    );

                    // 创建YUV_420_888格式数据读取器
                    previewImageReader = ImageReader.newInstance(
                        previewSize.getWidth(),
                        previewSize.getHeight(),
                        ImageFormat.YUV_420_888,
                        2 // maxImages
                    );
                    // Registered in every mode; onPreviewFrameAvailable itself drops frames unless
                    // frame mode is on.
                    previewImageReader.setOnImageAvailableListener(
                        this::onPreviewFrameAvailable,
                        backgroundHandler
                    );
                    // The loop breaks after this, so the readers from the first back camera are
                    // the only ones created.
                    targetCameraId = id;
                    break;
                }
                // 如果没有找到摄像头，直接返回
                if (targetCameraId == null) {
                    cameraOpening.set(false);
                    return;
                }
                cameraId = targetCameraId;
                // Set before the asynchronous open, so overlapping calls see an open already in
                // progress.
                cameraOpening.set(true);
                // 非视频帧回调模式下启动运动监测
                if (!frameCallbackEnabled) {
                    // In still mode, detection starts here, before the device has finished
                    // opening.
                    motionMonitor.start();
                }
                // 打开相机
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // The device arrives in cameraStateCallback on the background thread; the lock is
                // released once this method returns.
                manager.openCamera(cameraId, cameraStateCallback, backgroundHandler);
            } catch (CameraAccessException | SecurityException e) {
                // A failed open clears the flag so that the next resume or surface callback can
                // try again.
                cameraOpening.set(false);
                e.printStackTrace();
            }
        }
    }

    /**
     * 静帧（JPEG）Image 回调：转成 byte[] 后分发给 frameCallback。
     */
    private void onStillImageAvailable(ImageReader reader) {
        // 获取 JPEG 数据
        Image image = reader.acquireLatestImage();
        // With maxImages 1, this image must be closed on every path, or later JPEGs cannot be
        // acquired.
        if (image != null) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            // The whole capacity of plane 0 is copied; the copy happens before the enabled check
            // so the image can be released afterwards.
            byte[] data = new byte[buffer.capacity()];
            buffer.get(data);

            // 如果其他线程已停止预览，则不回调
            if (!previewEnabled || !hasCameraPermission()) {
                // 即使不回调也要关闭image，避免缓冲区泄漏
                image.close();
                return;
            }

            // Copied locally, so a concurrent setFrameCallback cannot change the target between
            // the null check and the call.
            PreviewCallback callback = frameCallback;
            if (callback != null) {
                // pictureFlag is the value stored by the latest takePicture, for example true for
                // captures triggered by the motion listener.
                callback.onFrameData(data, pictureFlag);
            }

            // 关闭图像
            image.close();
        }
    }

    /**
     * 预览帧（YUV_420_888）Image 回调：提取 Y 平面数据后分发给 frameCallback。
     */
    private void onPreviewFrameAvailable(ImageReader reader) {
        // acquireLatestImage drops older queued frames, so a slow consumer receives the newest
        // frame rather than a backlog.
        Image image = reader.acquireLatestImage();
        if (image != null) {
            try {
                // 如果其他线程已停止预览或未开启视频帧回调，则不回调
                if (!previewEnabled || !hasCameraPermission() || !frameCallbackEnabled) {
                    // Returning inside the try still reaches the finally, which closes the image
                    // so the two-image reader does not run out of buffers.
                    return;
                }

                if (frameCallback != null) {
                    // 提取Y平面数据
                    byte[] yData = convertImageToByteArray(image);
                    // Width, height and format are taken from the Image, which matches previewSize
                    // because the reader was created at that size.
                    frameCallback.onPreviewFrame(yData, image.getWidth(), image.getHeight(), image.getFormat());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 关闭图像
                image.close();
            }
        }
    }

    /**
     * Camera2 状态回调：onOpened 后创建预览 session；onDisconnected/onError 后清理资源并释放 cameraOpening。
     */
    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice camera) {
            // The callback runs on the background thread and competes with stopPreview and
            // closeCamera through the same lock.
            synchronized (lock) {
                // 回调到来时若预览已停用、无权限、已不在打开状态或后台线程已停止，直接释放相机。
                if (!previewEnabled || !hasCameraPermission() || !cameraOpening.get() || backgroundHandler == null) {
                    // A device arriving after stop, after loss of permission or after the thread
                    // is gone is closed at once, so it is never stored.
                    camera.close();
                    return;
                }
                // 保存已打开的相机实例
                cameraDevice = camera;
                // The lock is still held here, and createCameraPreviewSession re-enters the same
                // monitor.
                createCameraPreviewSession();
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            synchronized (lock) {
                // Closed even when it is not the current device, so a stale instance does not keep
                // the camera.
                camera.close();
                // 只有当前实例才清除状态
                if (cameraDevice == camera) {
                    // cameraOpening is cleared too, so the next resume or surface callback reopens
                    // instead of assuming a live camera.
                    cameraDevice = null;
                    previewActive = false;
                    cameraOpening.set(false);
                }
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            synchronized (lock) {
                // Always close; clear state for the current device, or when no device has been
                // assigned yet because the open itself failed.
                camera.close();
                // 只有当前实例或尚未打开成功时才清除状态
                if (cameraDevice == camera || cameraDevice == null) {
                    // Clearing cameraOpening lets resumePreview or the surface callback attempt a
                    // fresh open.
                    cameraDevice = null;
                    previewActive = false;
                    cameraOpening.set(false);
                }

                DebugLogger.logErrorWithTag(TAG, "Camera error: " + error);
            }
        }
    };

    /**
     * 创建预览会话（CameraCaptureSession）。
     *
     * 相机回调可能迟到，因此回调中通过 sessionId 和设备引用判断是否仍是当前会话，过期回调直接丢弃。
     */
    private void createCameraPreviewSession() {
        // Builds a new capture session on the current device, targeting the TextureView surface
        // and, in frame mode, the YUV reader. The session is finished asynchronously in
        // onConfigured. sessionCreating blocks overlapping builds until a callback or an exception
        // clears it; a build that returns early because the surface is missing also clears it.
        try {
            synchronized (lock) {
                if (!previewEnabled || !hasCameraPermission() || cameraDevice == null) {
                    DebugLogger.logWithTag(TAG, "Cannot create session, camera device is null");
                    return;
                }

                // 防止并发创建会话
                if (sessionCreating) {
                    DebugLogger.logWithTag(TAG, "Session creation already in progress, skipping");
                    return;
                }
                // Stays set until onConfigured, onConfigureFailed or the catch blocks below clear
                // it, or until closeCamera or surface destruction resets it.
                sessionCreating = true;

                // 状态重置
                previewActive = false;
                // 会话代号
                final long newSessionId = ++sessionId;
                // The device reference is captured so the callbacks can check that the camera was
                // not reopened while the session was being configured.
                final CameraDevice device = cameraDevice;

                // 始终显式关闭旧的会话（如果存在），避免资源泄漏
                if (captureSession != null) {
                    try {
                        captureSession.close();
                        DebugLogger.logWithTag(TAG, "Closed existing camera session");
                    } catch (Exception e) {
                        DebugLogger.logErrorWithTag(TAG, "Error closing existing session: " + e.getMessage());
                    }
                    captureSession = null;
                }

                // 获取TextureView的SurfaceTexture，不可用时放弃创建，等待 surface 重新可用
                SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                // With no SurfaceTexture the flag is cleared and nothing is built;
                // onSurfaceTextureAvailable calls this method again once the surface exists.
                if (surfaceTexture == null || stillImageReader == null) {
                    sessionCreating = false;
                    return;
                }
                // The buffer is sized to previewSize so that camera frames match the stream size
                // that was chosen, and configureTransform then fits them to the view.
                surfaceTexture.setDefaultBufferSize(
                    previewSize.getWidth(),
                    previewSize.getHeight()
                );
                // A new Surface wraps the current SurfaceTexture, so each rebuild after a surface
                // change targets the new texture.
                Surface previewSurface = new Surface(surfaceTexture);

                // 创建预览请求
                final CaptureRequest.Builder requestBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                // 将TextureView的表面作为目标 Surface
                requestBuilder.addTarget(previewSurface);
                // The JPEG surface must be in the session outputs, because takePicture later
                // targets it with a separate still request.
                List<Surface> outputSurfaces = new ArrayList<>();
                outputSurfaces.add(previewSurface);
                // 添加stillImageReader
                outputSurfaces.add(stillImageReader.getSurface());
                // 添加previewImageReader
                if (previewImageReader != null) {
                    outputSurfaces.add(previewImageReader.getSurface());
                    // The YUV reader is always an output but becomes a repeating target only in
                    // frame mode; switching modes needs a new builder, which is why
                    // setFrameCallbackEnabled rebuilds the session.
                    if (frameCallbackEnabled) {
                        requestBuilder.addTarget(previewImageReader.getSurface());
                    }
                }

                // 创建会话
                device.createCaptureSession(
                    outputSurfaces,
                    new CameraCaptureSession.StateCallback() {
                        // Runs on the background thread when the session is ready. It keeps the
                        // session only if its sessionId and device are still current, then applies
                        // autofocus and flash and starts the repeating preview.
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // 预览会话创建是异步回调，切后台/重建时可能出现旧 device/旧 session 的回调延迟到达；
                            // sessionId/引用比较共同保证旧回调不会影响新 session。
                            synchronized (lock) {
                                // 丢弃过期回调：
                                // - sessionId 对齐：保证不是旧版回调；
                                // - 同时对齐 device：保证回调对应的仍是当前这台相机设备。
                                if (newSessionId != sessionId || cameraDevice != device) {
                                    // 只有新 session 才有权限清除 sessionCreating
                                    if (newSessionId == sessionId) {
                                        // Only a callback that still owns the current sessionId
                                        // clears sessionCreating, so a stale callback cannot
                                        // unblock a build that is still in progress.
                                        sessionCreating = false;
                                    }
                                    session.close();
                                    DebugLogger.logWithTag(TAG,
                                        "Ignoring configured callback from obsolete camera session");
                                    return;
                                }

                                // 额外保护：只接受当前正在使用的 captureSession，不把 flash/预览误设置到旧会话上。
                                if (captureSession != null && captureSession != session) {
                                    // 会话对象已过期，迟到的旧会话，直接丢弃并关闭
                                    if (newSessionId == sessionId) {
                                        sessionCreating = false;
                                    }
                                    DebugLogger.logWithTag(TAG, "Ignoring callback from old session");
                                    try {
                                        session.close();
                                    } catch (Exception e) {
                                        DebugLogger.logErrorWithTag(TAG,
                                        "Error closing old session: " + e.getMessage());
                                    }
                                    return;
                                }

                                // 会话引用
                                captureSession = session;
                                // The builder is kept together with its session so that flash
                                // updates, resume and post-capture recovery can rebuild the same
                                // request.
                                previewRequestBuilder = requestBuilder;
                                try {
                                    // 设置自动对焦模式为连续图片对焦
                                    requestBuilder.set(
                                        CaptureRequest.CONTROL_AF_MODE,
                                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                    // 设置闪光灯模式
                                    if (flashEnabled) {
                                        requestBuilder.set(
                                            CaptureRequest.FLASH_MODE,
                                            CameraMetadata.FLASH_MODE_TORCH);
                                    } else {
                                        requestBuilder.set(
                                            CaptureRequest.FLASH_MODE,
                                            CameraMetadata.FLASH_MODE_OFF);
                                    }
                                    // Autofocus and flash are set before the first repeating
                                    // request, so the first frames already use the stored flash
                                    // choice.
                                    session.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
                                    // Set only after the repeating request is accepted;
                                    // takePicture refuses to run while this is false.
                                    previewActive = true;
                                    DebugLogger.logWithTag(TAG,
                                        "Camera session configured successfully with flash: "
                                            + (flashEnabled ? "ON" : "OFF"));
                                } catch (IllegalArgumentException e) {
                                    DebugLogger.logErrorWithTag(
                                        TAG,
                                        "Preview surfaces no longer configured: " + e.getMessage());
                                    // The surfaces no longer match this session, so it is dropped
                                    // and cameraOpening is cleared, letting the next resume
                                    // perform a full reopen.
                                    previewActive = false;
                                    previewRequestBuilder = null;
                                    captureSession = null;
                                    // The device is still assigned at this point, so an open that
                                    // follows first releases it through closeCamera.
                                    cameraOpening.set(false);
                                    session.close();

                                } catch (IllegalStateException e) {
                                    // 会话在 setRepeatingRequest 前被关闭/替换
                                    DebugLogger.logErrorWithTag(TAG, "Session was closed before setRepeatingRequest: " + e.getMessage());
                                    // The session reference is kept; a later rebuild or close
                                    // replaces or clears it.
                                    previewActive = false;
                                } catch (CameraAccessException e) {
                                    DebugLogger.logErrorWithTag(TAG, "Camera access error: " + e.getMessage());
                                    e.printStackTrace();
                                    previewActive = false;
                                } finally {
                                    // Runs on every path after the reference checks, so a failure
                                    // here still lets the next build proceed.
                                    sessionCreating = false;
                                }
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            synchronized (lock) {
                                // 如果期间发生切后台/重建，这次失败回调不应该影响后续新 session。
                                if (newSessionId != sessionId || cameraDevice != device) {
                                    // A failure for an obsolete build leaves the current state
                                    // untouched, so it cannot clear sessionCreating for a newer
                                    // build.
                                    session.close();
                                    return;
                                }
                                // No new build is started here; a rebuild waits for the next
                                // surface callback, mode change or resume.
                                previewActive = false;
                                // 设置为 false 以允许重试
                                sessionCreating = false;
                                DebugLogger.logErrorWithTag(TAG, "Failed to configure camera");
                                try {
                                    session.close();
                                } catch (Exception e) {
                                    DebugLogger.logErrorWithTag(TAG,
                                    "Error closing failed session: " + e.getMessage());
                                }
                            }
                        }
                    },
                    backgroundHandler // 指定后台线程处理请求
                );
            }
        } catch (CameraAccessException e) {
            // Clearing both flags lets a later call retry the build instead of being blocked by
            // sessionCreating.
            synchronized (lock) {
                sessionCreating = false;
                previewActive = false;
            }
            DebugLogger.logErrorWithTag(TAG, "CameraAccessException in createCameraPreviewSession: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            // The broad catch also covers runtime failures inside the build, such as a null
            // previewSize; these only get logged.
            synchronized (lock) {
                sessionCreating = false;
                previewActive = false;
            }
            DebugLogger.logErrorWithTag(TAG, "Unexpected exception in createCameraPreviewSession: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 主动拍照：发送 still capture 请求；在 onCaptureCompleted 中恢复 repeatingRequest（拍照前会停掉 repeating）。
     * @param motionCheckEnable 拍照标志，随 JPEG 数据回调给 {@link PreviewCallback#onFrameData(byte[], boolean)}
     */
    public void takePicture(boolean motionCheckEnable) {
        synchronized (lock) {
            // Frozen or stopped controllers ignore the request, including captures triggered by
            // the motion listener.
            if (!previewEnabled || !hasCameraPermission() || frozen) {
                return;
            }
            // Stored before the readiness check, so even a rejected call changes the flag reported
            // with the next JPEG.
            pictureFlag = motionCheckEnable;
            DebugLogger.logWithTag(TAG, "takePicture");
            // Requires a configured session; a request made before onConfigured has run is only
            // logged.
            if (previewActive && cameraDevice != null && captureSession != null) {
                // Detection stays off after the capture; it is restarted only by resumePreview,
                // openCamera or a switch back to still mode.
                motionMonitor.stop(); // 拍照前停止运动检测
                try {
                    // 创建拍照请求
                    final CaptureRequest.Builder captureBuilder =
                        cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                    // Only the JPEG reader is targeted, so the still does not go to the preview
                    // surface or the YUV reader.
                    captureBuilder.addTarget(stillImageReader.getSurface());
                    // 与预览保持一致：连续图片对焦
                    captureBuilder.set(
                        CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

                    // 方向
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    int rotation = display.getRotation();
                    // For a 90° sensor in natural rotation this gives 90, so the JPEG is tagged to
                    // show upright for the current display rotation.
                    int jpegOrientation = getJpegOrientation(rotation);
                    captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, jpegOrientation);

                    // 拍照前停止预览
                    captureSession.stopRepeating();

                    // 添加拍摄回调，在拍摄完成后恢复预览
                    final CameraCaptureSession targetSession = captureSession;
                    // Captured together with the session so that onCaptureCompleted can tell
                    // whether a rebuild or close happened during the capture.
                    final long capturedSessionId = sessionId;
                    // A CameraAccessException here leaves repeating stopped; the preview stays
                    // paused until a rebuild or a resume.
                    targetSession.capture(
                        captureBuilder.build(),
                        new CameraCaptureSession.CaptureCallback() {
                            @Override
                            public void onCaptureCompleted(
                                CameraCaptureSession session,
                                CaptureRequest request,
                                TotalCaptureResult result) {
                                super.onCaptureCompleted(session, request, result);
                                synchronized (lock) {
                                    // 丢弃过期拍照回调（切后台/重建会话后不应再恢复 repeating）。
                                    if (frozen
                                        || capturedSessionId != sessionId
                                        || captureSession != targetSession
                                        || session != targetSession
                                        || previewRequestBuilder == null
                                        || backgroundHandler == null) {
                                        // A stale or frozen callback leaves the preview stopped; a
                                        // freeze made during the capture therefore stays in
                                        // effect.
                                        return;
                                    }

                                    try {
                                        // 拍摄完成后恢复预览
                                        session.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
                                    } catch (CameraAccessException
                                        | IllegalStateException
                                        | IllegalArgumentException e) {
                                        DebugLogger.logErrorWithTag(
                                            TAG,
                                            "Unable to resume preview after capture: " + e.getMessage());
                                        // Clearing previewActive makes later takePicture calls
                                        // report the camera as not ready until a new session is
                                        // configured.
                                        previewActive = false;
                                    }
                                }
                            }
                        },
                        backgroundHandler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            } else {
                // No capture is sent, so detection is not stopped on this path.
                DebugLogger.logErrorWithTag(TAG, "Camera is not ready");
            }
        }
    }

    /**
     * 工具方法：选择与预览画面纵横比尽量匹配的 SurfaceTexture 输出尺寸，作为 {@link #previewSize}。
     */
    private Size chooseOptimalSize(CameraCharacteristics characteristics) {
        // 获取所有支持的预览尺寸并选择最接近当前屏幕比例的尺寸
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // A null result leaves previewSize null, and the ImageReader creation in openCamera then
        // fails on it.
        if (map == null) {
            return null;
        }

        // 获取当前屏幕方向
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Swapping is needed when the sensor's long side is perpendicular to the current display's
        // long side; for example a 90° sensor in ROTATION_0 swaps.
        boolean swappedDimensions = false;
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                if (sensorOrientation == 90 || sensorOrientation == 270) {
                    swappedDimensions = true;
                }
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                if (sensorOrientation == 0 || sensorOrientation == 180) {
                    swappedDimensions = true;
                }
                break;
            default:
                break;
        }

        // 获取屏幕尺寸
        Point displaySize = new Point();
        // Uses the full display size, not the TextureView size, as the target shape.
        activity.getWindowManager().getDefaultDisplay().getSize(displaySize);
        int rotatedPreviewWidth = displaySize.x;
        int rotatedPreviewHeight = displaySize.y;
        // After swapping, a 1080×2340 portrait display is compared as 2340×1080, matching the
        // sensor's landscape output sizes.
        if (swappedDimensions) {
            rotatedPreviewWidth = displaySize.y;
            rotatedPreviewHeight = displaySize.x;
        }

        // 找到最接近屏幕比例的尺寸
        Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
        double minRatioDiff = Double.MAX_VALUE;
        Size optimalSize = null;

        // Only aspect ratio is compared, not area; for a target of 2340/1080 ≈ 2.17, 1920×1080
        // (1.78) wins over 1440×1080 (1.33) whatever the resolution.
        double targetRatio = (double) rotatedPreviewWidth / rotatedPreviewHeight;
        for (Size size : sizes) {
            double ratio = (double) size.getWidth() / size.getHeight();
            double diff = Math.abs(ratio - targetRatio);

            // The comparison is strict, so when two sizes tie the one listed first is kept.
            if (diff < minRatioDiff) {
                minRatioDiff = diff;
                optimalSize = size;
            }
        }

        // Null if the map lists no SurfaceTexture sizes, since optimalSize is never assigned.
        return optimalSize;
    }

    /**
     * 工具方法：根据屏幕方向与预览尺寸计算 TextureView transform，修正预览旋转/拉伸。
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        // Called from the size-change callback, which can fire before any camera has been opened
        // and previewSize set.
        if (null == previewSize || null == textureView || activity == null) {
            return;
        }

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // Height and width are swapped because the buffer is compared against the view after a 90°
        // rotation.
        RectF bufferRect = new RectF(
            0,
            0,
            previewSize.getHeight(),
            previewSize.getWidth());

        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();

        // Only landscape rotations need scaling plus rotation; ROTATION_0 keeps an identity
        // matrix.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // The larger of the two ratios fills the view completely, so part of the frame may be
            // cropped rather than letterboxed.
            float scale = Math.max(
                (float) viewHeight / previewSize.getHeight(),
                (float) viewWidth / previewSize.getWidth()
            );
            matrix.postScale(scale, scale, centerX, centerY);
            // With ROTATION_90 = 1 this rotates by -90°, and with ROTATION_270 = 3 by +90°.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (Surface.ROTATION_180 == rotation) {
            // Upside-down display only needs a half turn about the view centre, with no scaling.
            matrix.postRotate(180, centerX, centerY);
        }

        // Replaces any earlier transform, so each size change recomputes it from the identity
        // matrix.
        textureView.setTransform(matrix);
    }

    /**
     * 工具方法：将屏幕方向映射值与 sensorOrientation 相加，得到最终 JPEG_ORIENTATION。
     */
    private int getJpegOrientation(int rotation) {
        // With a 90° sensor: ROTATION_0 → 450 % 360 = 90, ROTATION_180 → 630 % 360 = 270,
        // ROTATION_270 → 540 % 360 = 180.
        return (orientationMap.get(rotation) + sensorOrientation + 270) % 360;
    }

    /**
     * 启动后台线程，用于 Camera2 callback/ImageReader 回调，避免主线程阻塞。
     */
    private void startBackgroundThread() {
        // Only one thread exists at a time; repeated resumes reuse it until stopPreview ends it.
        if (backgroundThread != null) {
            return;
        }
        // Created through the ShadowHandlerThread and ShadowThread helpers with a thread name and
        // the second string as given; start is chained on the renamed thread.
        backgroundThread = ShadowHandlerThread.newHandlerThread("CameraBackground",
            "\u200bcom.jalnelix.android.lib.media.create.identifypic.camera.IdentifyCamera");
        ShadowThread.setThreadName(backgroundThread,
            "\u200bcom.jalnelix.android.lib.media.create.identifypic.camera.IdentifyCamera").start();
        // getLooper waits for the started thread to prepare its looper, so the handler is usable
        // as soon as this returns.
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * 停止后台线程并置空 handler，保证停止后不会继续产生 Camera2 回调。
     */
    private void stopBackgroundThread() {
        if (backgroundThread != null) {
            // quitSafely lets messages already due finish, so Camera2 callbacks already queued
            // still run before the thread ends.
            backgroundThread.quitSafely();
            try {
                // The fields are cleared only after join returns; an interrupt leaves both
                // references in place.
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭相机资源：
     * - sessionId++ 让旧 Camera2 回调全部失效；
     * - 清理 previewRequestBuilder/captureSession/cameraDevice/stillImageReader/previewImageReader。
     */
    private void closeCamera() {
        synchronized (lock) {
            // 使旧回调全部失效
            sessionId++;
            // A build still waiting for onConfigured will never finish as the current build, so
            // the flag is reset here to let a later build start.
            sessionCreating = false;
            previewRequestBuilder = null;
            previewActive = false;
            if (captureSession != null) {
                // The session is closed before the device, so no repeating request is left on a
                // device being closed.
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                // cameraOpening is not changed here; callers such as stopPreview and resumePreview
                // clear it themselves when a fresh open must be allowed.
                cameraDevice.close();
                cameraDevice = null;
            }
            if (stillImageReader != null) {
                // The readers are released with the camera, so openCamera must create new ones
                // before each open.
                stillImageReader.close();
                stillImageReader = null;
            }
            if (previewImageReader != null) {
                previewImageReader.close();
                previewImageReader = null;
            }
        }
    }

    /**
     * 工具方法：判断相机权限是否已授予。
     */
    private boolean hasCameraPermission() {
        // Checked again at many callback entry points, so work arriving after permission is lost
        // delivers nothing.
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED;
    }
}
