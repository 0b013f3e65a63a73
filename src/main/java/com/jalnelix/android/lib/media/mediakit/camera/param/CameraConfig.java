/*
 * Holds one process-wide set of camera preview, recording and capture parameters as public fields
 * that callers read and write directly, with no locking. The single instance is built when the
 * class loads: the constructor sets longDelayMs and then resetDefaults fills the remaining fields.
 * Helper methods derive the output size from sourceWidth and a chosen aspect mode, map mode
 * numbers to fixed resolutions, keep mirrorMode in step with mirrorEnabled and range-check the
 * focus weight. Two static helpers build .jpg paths under the app cache directory and create their
 * parent folders.
 */
package com.jalnelix.android.lib.media.mediakit.camera.param;

import android.content.Context;
import android.os.Environment;
import android.util.Pair;

import com.jalnelix.android.lib.media.mediakit.camera.callback.BitmapCallback;
import com.jalnelix.android.lib.media.mediakit.camera.callback.FloatCallback;
import com.jalnelix.android.lib.media.mediakit.camera.callback.IntTripleMapper;
import com.jalnelix.android.lib.media.mediakit.camera.callback.OnPreviewCaptureListener;

import java.io.File;

/**
 * 相机配置参数类 — 相机预览，录像，拍照参数统一在此管理
 * <p>
 * 单例模式，整个 Camera 模块共享同一份配置。
 *
 */
public final class CameraConfig {

    // ============================================================
    // 常量定义
    // ============================================================

    /** 最大对焦权重 */
    public static final int MAX_FOCUS_WEIGHT = 1000;
    /** 默认超时时间(ms) */
    public static final int DEFAULT_TIMEOUT_MS = 60000;
    /** 拍照超时时间(ms) */
    public static final int CAPTURE_TIMEOUT_MS = 60000;
    /** 短延迟(ms) */
    public static final int SHORT_DELAY_MS = 3000;
    /** 长延迟(ms) */
    public static final int LONG_DELAY_MS = 6000;
    /** 存储超时时间(ms) */
    public static final int STORAGE_TIMEOUT_MS = 60000;

    /** DPI/分辨率 相关常量 */
    public static final int VIDEO_WIDTH_2K = 2560;
    public static final int VIDEO_HEIGHT_2K = 1440;
    public static final int PHOTO_SIZE_A = 2048;
    public static final int PHOTO_HEIGHT_1536 = 1536;
    public static final int PHOTO_WIDTH_1536 = 1536;
    /**
     * B, C and D are aliases of PHOTO_SIZE_A, so all four equal 2048.
     */
    public static final int PHOTO_SIZE_B = PHOTO_SIZE_A;
    public static final int PHOTO_SIZE_C = PHOTO_SIZE_A;
    public static final int PHOTO_SIZE_D = PHOTO_SIZE_A;

    /** 帧率 */
    public static final int DEFAULT_FRAME_RATE = 30;

    /** 视频长宽比 */
    public static final float RATIO_4_3 = 1.3333334F;
    /**
     * Each ratio is width over height as a float, for example 3/4 = 0.75 and 9/16 = 0.5625;
     * setAspectRatioMode divides a width by one of these to get a height.
     */
    public static final float RATIO_3_4 = 0.75F;
    public static final float RATIO_9_16 = 0.5625F;
    public static final float RATIO_1_1 = 1.0F;

    /** 默认相机延时 */
    public static final int DEFAULT_DELAY_MS = 3000;

    /** 1687 高度 */
    public static final int PREVIEW_HEIGHT_1687 = 1687;

    /**
     * 720x405 is 16:9, since 405 * 16 / 9 = 720.
     */
    public static final int VIDEO_WIDTH_720 = 720;
    public static final int VIDEO_HEIGHT_405 = 405;

    public static final int DEFAULT_ZOOM_STEP = 100;

    // ============================================================
    // 单例实例
    // ============================================================

    private static final CameraConfig instance = new CameraConfig();

    // ============================================================
    // 相机基础参数
    // ============================================================

    /** 相机 ID */
    public int cameraId;

    /** 帧率 */
    public int frameRate;

    /** 预览宽度 */
    public int previewWidth;

    /** 预览高度 */
    public int previewHeight;

    /** 原始图像宽度 */
    public int sourceWidth;

    /** 原始图像高度 */
    public int sourceHeight;

    /** 输出宽度 */
    public int targetWidth;

    /** 输出高度 */
    public int targetHeight;

    /** 画幅比例(4:3 3:4 1:1 9:16) 默认 9:16 */
    public float aspectRatio;

    /**
     * Per-instance final copy of 9:16 that resetDefaults loads into aspectRatio.
     */
    public final float initialAspectRatio = RATIO_9_16;

    /**
     * resetDefaults does not touch this field, so it keeps its 9:16 initializer value.
     */
    public float videoAspectRatio = RATIO_9_16;

    /** 缩放倍数 */
    public int zoomLevel;

    /** Preview scale over the view, which the renderer's crop divides by. */
    public float scaleFactor = 1.0f;

    /** Shortest and longest recording, in ms. */
    public int minDuration = 0;
    /**
     * 60 * 1000 = 60000 ms, one minute; like scaleFactor, these keep their initializer values
     * because resetDefaults does not set them.
     */
    public int maxDuration = 60 * 1000;

    /** Told the preview frame rate while set. */
    public FpsListener fpsListener;

    public interface FpsListener {
        void onFpsChanged(float fps);
    }

    /** 是否镜像 */
    public boolean mirrorEnabled;

    /** 镜像模式（开启镜像时为 0，否则为 1） */
    public int mirrorMode;

    /** 是否使用闪光灯（默认关闭） */
    public boolean torchEnabled;

    /** 闪光灯模式 */
    public int flashEnabled;

    public boolean previewRunning;

    /** 是否锁定自动曝光（默认false） */
    public boolean exposureLocked;

    // ============================================================
    // 对焦/曝光/超时参数
    // ============================================================

    /** 自动对焦延迟(毫秒, 默认3000) */
    public int autoFocusDelayMs;

    /** 对焦超时(毫秒); the camera wrapper also keeps its upper bitrate bound here */
    public int focusTimeoutMs;

    /** 拍照超时(毫秒, 默认60000) */
    public int captureTimeoutMs;

    /** 长延迟(毫秒, 默认6000) */
    public int longDelayMs;

    /** 对焦权重(0-1000, 默认1000) */
    public int focusWeight;

    /** 是否自动曝光(默认true) */
    public boolean autoExposureEnabled;

    public boolean autoFocusEnabled;

    public boolean recordingEnabled;

    @Deprecated
    public int legacyWidth;

    @Deprecated
    public int legacyHeight;

    /** 视频防抖(默认true) */
    public boolean stabilizationEnabled;

    /** 视频降噪(默认false) */
    public boolean denoiseEnabled;

    /** HDR(默认false) */
    public boolean hdrEnabled;

    /** 人脸检测(默认false) */
    public boolean faceDetectEnabled;

    // ============================================================
    // 多相机支持
    // ============================================================

    /** 当前使用的相机索引（默认-1） */
    public int cameraIndex;

    // ============================================================
    // 预览抓帧
    // ============================================================

    /** 预览帧回调监听器 */
    public OnPreviewCaptureListener previewCaptureListener;

    // ---------- 回调 ----------
    public BitmapCallback captureCallback;

    public IntTripleMapper frameCallback;

    public FloatCallback audioProcessor;

    /** 低延迟模式（默认false） */
    public boolean lowLatencyEnabled;

    /** 调试日志（默认关） */
    public boolean debugEnabled;

    // ============================================================
    // 构造 & 重置
    // ============================================================

    private CameraConfig() {
        // longDelayMs is set here rather than in resetDefaults; focusTimeoutMs is set by neither
        // and starts at 0, and targetWidth and targetHeight stay 0 until setAspectRatioMode runs.
        longDelayMs = LONG_DELAY_MS;
        resetDefaults();
    }

    /**
     * 恢复默认值
     */
    private void resetDefaults() {
        // 相机基础参数
        cameraId = 0;
        frameRate = DEFAULT_FRAME_RATE;
        // 2560x1440 is 16:9, the landscape form of the 9:16 aspectRatio set below.
        previewWidth = VIDEO_WIDTH_2K;
        previewHeight = VIDEO_HEIGHT_2K;
        sourceWidth = 0;
        sourceHeight = 0;
        legacyWidth = 0;
        legacyHeight = 0;
        // Copies initialAspectRatio, so aspectRatio starts at 0.5625.
        aspectRatio = initialAspectRatio;
        zoomLevel = 0;
        // mirrorEnabled true pairs with mirrorMode 0, the same pairing setMirrorEnabled keeps.
        mirrorEnabled = true;
        mirrorMode = 0;
        torchEnabled = false;
        flashEnabled = 0;
        previewRunning = false;
        exposureLocked = false;

        // 对焦/曝光参数
        autoFocusEnabled = false;
        recordingEnabled = false;
        // Starts at the top of the 0 to 1000 range that setFocusWeight accepts.
        focusWeight = MAX_FOCUS_WEIGHT;
        autoExposureEnabled = true;
        autoFocusDelayMs = SHORT_DELAY_MS;
        captureTimeoutMs = CAPTURE_TIMEOUT_MS;
        stabilizationEnabled = true;
        denoiseEnabled = false;
        hdrEnabled = false;
        faceDetectEnabled = false;

        // 多相机
        cameraIndex = -1;

        // 预览抓帧
        previewCaptureListener = null;

        // 回调
        captureCallback = null;
        // All listener and callback fields start null until a caller assigns them.
        audioProcessor = null;
        frameCallback = null;
        lowLatencyEnabled = false;
        debugEnabled = false;
    }

    /**
     * 获取单例实例
     */
    public static CameraConfig getInstance() {
        // The instance is created during class initialization, so every call returns the same
        // object without a lazy check.
        return instance;
    }

    /**
     * Builds cacheDir/path.jpg, using the external cache directory when external storage is
     * mounted and the internal one otherwise, and creates any missing parent folders; the .jpg
     * file itself is not created. For path "shots/a" it returns <cache>/shots/a.jpg and makes the
     * shots folder.
     */
    public static String buildCachePath(Context context, String path) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = context.getCacheDir().getAbsolutePath() + File.separator + path + ".jpg";
        } else {
            path = context.getExternalCacheDir().getAbsolutePath() + File.separator + path + ".jpg";
        }
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return path;
    }

    /**
     * Runs the same steps as buildCachePath and returns the same path for the same input.
     */
    public static String buildCacheFilePath(Context context, String path) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = context.getCacheDir().getAbsolutePath() + File.separator + path + ".jpg";
        } else {
            path = context.getExternalCacheDir().getAbsolutePath() + File.separator + path + ".jpg";
        }
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return path;
    }

    // ============================================================
    // 辅助方法
    // ============================================================

    /**
     * 根据模式设置画幅比例，并按原始宽度计算输出宽高
     *
     * @param mode 0-9:16 / 1-3:4 / 2-1:1 / 3-4:3，其他值不改变画幅比例
     */
    public void setAspectRatioMode(int mode) {
        // Modes outside 0 to 3 match no case and leave aspectRatio as it was, but the output size
        // below is still recomputed.
        switch (mode) {
            case 0:
                this.aspectRatio = RATIO_9_16;
                break;
            case 1:
                this.aspectRatio = RATIO_3_4;
                break;
            case 2:
                this.aspectRatio = RATIO_1_1;
                break;
            case 3:
                this.aspectRatio = RATIO_4_3;
                break;
        }
        this.targetWidth = this.sourceWidth;
        // Width is copied from sourceWidth and height is that width divided by the ratio,
        // truncated to int: sourceWidth 1080 gives 1080x1920 in mode 0, 1080x1440 in mode 1 and
        // 1080x809 in mode 3, because the float 4:3 ratio is slightly above 4/3; with the default
        // sourceWidth of 0 both come out 0.
        this.targetHeight = (int) (this.targetWidth / this.aspectRatio);
    }

    /**
     * 根据模式获取对应的默认分辨率
     *
     * @param mode 0-9:16 / 1-3:4 / 2-1:1 / 3-4:3
     * @return 宽高 Pair
     */
    public Pair<Integer, Integer> getResolutionForMode(int mode) {
        // Returns a new Pair on each call; any mode other than 1, 2 and 3, negative ones included,
        // gets the same 2560x1440 as mode 0.
        switch (mode) {
            case 0:
                return new Pair<>(VIDEO_WIDTH_2K, VIDEO_HEIGHT_2K);       // 2560x1440
            case 1:
                return new Pair<>(PHOTO_SIZE_A, PHOTO_HEIGHT_1536);       // 2048x1536
            case 3:
                return new Pair<>(PHOTO_HEIGHT_1536, PHOTO_SIZE_A);        // 1536x2048
            case 2:
                return new Pair<>(PHOTO_SIZE_A, PHOTO_SIZE_A);            // 2048x2048
            default:
                return new Pair<>(VIDEO_WIDTH_2K, VIDEO_HEIGHT_2K);
        }
    }

    /**
     * 设置镜像
     */
    public void setMirrorEnabled(boolean enabled) {
        this.mirrorEnabled = enabled;
        // mirrorMode is derived rather than independent: enabled gives 0, disabled gives 1.
        this.mirrorMode = enabled ? 0 : 1;
    }

    /**
     * 设置对焦权重
     *
     * @param weight 0-MAX_FOCUS_WEIGHT
     */
    public void setFocusWeight(int weight) {
        // Both ends are inclusive, so 0 and 1000 pass while -1 or 1001 throws, leaving focusWeight
        // unchanged.
        if (weight < 0 || weight > MAX_FOCUS_WEIGHT) {
            throw new IllegalArgumentException("focusWeight must be 0 ~ " + MAX_FOCUS_WEIGHT);
        }
        this.focusWeight = weight;
    }

    /**
     * 获取原始画幅比
     */
    public float getSourceAspectRatio() {
        // Adding 0.0f forces float division instead of integer division; with the default 0x0
        // source this yields 0 / 0f = NaN, and a zero height with a nonzero width yields Infinity.
        return sourceWidth / (sourceHeight + 0.0f);
    }

    /**
     * 获取预览画幅比
     */
    public float getPreviewAspectRatio() {
        // Float division as above; the default 2560x1440 preview gives about 1.7777778.
        return previewWidth / (previewHeight + 0.0f);
    }
}
