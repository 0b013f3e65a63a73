/*
 * Wraps one FlashNative engine for flash-based liveness detection behind a lazily created
 * singleton. Its methods follow the engine's stages: initialize with licence, thresholds and model
 * bytes; optional configuration; start and stop of live detection; per-frame detect; reset;
 * release. Config, start, stop, reset and release calls lock on the FlashNative class object and
 * do nothing once the handle is 0. buildParams, detect, initialize and getFrame delegate without
 * taking that lock here.
 */
package melrelor.liveness;

import melrelor.engine.FlashNative;
import melrelor.result2.FlashResult;

public final class FlashDetector {

    /**
     * Set by the first getInstance call and shared by every later caller.
     */
    private static FlashDetector instance;

    private FlashNative detector;

    /**
     * Synchronizing on the class makes first-use creation happen once, even when several threads
     * call at the same time.
     */
    public static synchronized FlashDetector getInstance() {
        if (instance == null) {
            instance = new FlashDetector();
        }
        return instance;
    }

    private FlashDetector() {
        detector = new FlashNative();
    }

    /**
     * 返回抓拍图和活体视频路径
     *
     * @param dir       根路径
     * @param pushlog   是否生成活体日志文件
     * @param hashToken 人脸hash
     * @param file      h5根目录路径
     * @param html      活体结果path
     * @return 抓拍图和活体视频路径
     */
    public final String buildParams(String dir, boolean pushlog, String hashToken, String file, byte[] html, byte[] perspective) {
        return detector.buildParams(dir, pushlog, hashToken, file, html,perspective);
    }

    /**
     * Every argument is forwarded unchanged with each frame, including needReset, threshold and
     * flash. The result object is whatever the engine returns.
     */
    public final FlashResult detect(byte[] imageData, int imageWidth, int imageHeight, int nChannel, boolean needReset, float threshold, boolean flash) {

        return detector.detect(imageData, imageWidth, imageHeight, nChannel, needReset, threshold, flash);
    }

    /**
     * Seventeen values go to the native setter strictly by position, so reordering the parameters
     * here changes what the native side receives. The whole call is dropped when the handle is 0.
     */
    public final void setFlashConfig(float mirroredAreaRatio, float mirroredSimilarity, float mirroredSurfaces, float mirroredTimes,float max_proc_time,float time_fixed_seconds, float yawMax, float yawMin, float pitchMax, float pitchMin, float rollMax, float rollMin, float eulerSimilarity,
                                     int frameGoodType, int frameGoodCount, boolean isCheckMirror, float mirroredThreshold) {
        synchronized (FlashNative.class) {
            if (detector.handle == 0L) {
                return;
            }
            detector.jni.nativeFlashSetConfig(detector.handle, mirroredAreaRatio, mirroredSimilarity, mirroredSurfaces, mirroredTimes, max_proc_time, time_fixed_seconds, yawMax, yawMin,  pitchMax, pitchMin,  rollMax,  rollMin, eulerSimilarity,
                    frameGoodType, frameGoodCount, isCheckMirror, mirroredThreshold);
        }
    }

    public final void enableWhiteBalance(boolean whiteBalance) {
        synchronized (FlashNative.class) {
            if (detector.handle == 0L) {
                return;
            }
            detector.jni.nativeEnableWhiteBalance(detector.handle, whiteBalance);
        }
    }

    public final void setBadImageTypes(int[] types) {
        // A null or empty array returns before taking the lock, so it never reaches native code.
        if (types != null && types.length > 0) {
            synchronized (FlashNative.class) {
                if (detector.handle == 0L) {
                    return;
                }
                detector.jni.nativeSetBadImageTypes(detector.handle, types);
            }
        }
    }

    public final boolean initialize(String licenseModel, int enableFlash, long videoMegBestCount, long videoModelSeconds,
                                    long frameCount,
                                    float videoMegAlertThreshold,
                                    String live_detection_level,
                                    float videoModelHistory,
                                    float videoModelThreshold,
                                    String videoModelAlertThreshold,
                                    byte[] videoQualityPro,
                                    byte[] videoMegModel,
                                    byte[] flashModelPro,
                                    int ambiguity) {
        return detector.initialize(licenseModel, enableFlash, videoMegBestCount, videoModelSeconds, frameCount, videoMegAlertThreshold,
                live_detection_level, videoModelHistory, videoModelThreshold, videoModelAlertThreshold,
                videoQualityPro, videoMegModel, flashModelPro, ambiguity);
    }

    /**
     * With no live handle the start request is ignored instead of failing; the stop request below
     * follows the same rule.
     */
    public final void startLiveDetect() {
        synchronized (FlashNative.class) {
            if (detector.handle == 0L) {
                return;
            }
            detector.jni.nativeStartFlashLiveDetect(detector.handle);
        }
    }

    public final void stopLiveDetect() {
        synchronized (FlashNative.class) {
            if (detector.handle == 0L) {
                return;
            }
            detector.jni.nativeStopFlashLiveDetect(detector.handle);
        }
    }

    /**
     * Zeroing the handle right after the native release makes later guarded calls no-ops. A
     * repeated release then skips the native call instead of freeing the same handle again.
     */
    public final void release() {
        synchronized (FlashNative.class) {
            if (detector.handle != 0L) {
                detector.jni.nativeFlashRelease(detector.handle);
                detector.handle = 0L;
            }
        }
    }

    /**
     * Guarded by the same monitor as release, so the reset can't run against a handle that is
     * being freed concurrently.
     */
    public final void resetDetect() {
        synchronized (FlashNative.class) {
            if (detector.handle == 0L) {
                return;
            }
            detector.jni.nativeFlashDetectReset(detector.handle);
        }
    }

    public final byte[] getFrame() {
        return detector.getFrame();
    }
}
