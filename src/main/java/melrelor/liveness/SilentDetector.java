/*
 * Wraps one SilentNative engine for silent (no-action) liveness detection behind a lazily created
 * singleton. Its methods follow the engine's stages: initialize with licence, quality settings and
 * model bytes; optional configuration and bad-image types; start and stop of live detection;
 * per-frame detect; reset; release. Guarded calls lock on the SilentNative class object and do
 * nothing while the handle is 0. buildParams, detect, initialize and getFrame delegate directly.
 */
package melrelor.liveness;

import melrelor.engine.SilentNative;
import melrelor.result2.SilentResult;

public final class SilentDetector {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SilentDetector instance;

    private SilentNative detector;

    public static synchronized SilentDetector getInstance() {
        if (instance == null) {
            instance = new SilentDetector();
        }
        return instance;
    }

    private SilentDetector() {
        detector = new SilentNative();
    }

    /**
     * 返回抓拍图和活体视频路径
     *
     * @param dir         根路径
     * @param pushlog     是否生成活体日志文件
     * @param hashToken   人脸hash
     * @param file        h5根目录路径
     * @param html        活体结果path
     * @param perspective perspective
     */
    public final String buildParams(String dir, boolean pushlog, String hashToken, String file, byte[] html, byte[] perspective) {
        return detector.buildParams(dir, pushlog, hashToken, file, html, perspective);
    }


    /**
     * The frame and its width, height and channel count are passed through unchanged, and the
     * engine's SilentResult is returned as is.
     */
    public final SilentResult detect(byte[] imageData, int imageWidth, int imageHeight, int imageChannel) {

        return detector.detect(imageData, imageWidth, imageHeight, imageChannel);
    }

    /**
     * Seventeen values reach the native setter by position, so the parameter order here must match
     * what the native call expects. The call is skipped while the handle is 0.
     */
    public final void setSilentConfig(float mirroredAreaRatio, float mirroredSimilarity, float mirroredSurfaces, float mirroredTimes, float yawMax, float yawMin, float pitchMax, float pitchMin, float rollMax, float rollMin, float eulerSimilarity, float faceAreaRatio,
                                      float faceAreaTimes, int frameGoodType, int frameGoodCount, boolean isCheckMirror, float mirroredThreshold) {
        synchronized (SilentNative.class) {
            if (detector.handle == 0L) {
                return;
            }
            detector.jni.nativeSilentSetConfig(detector.handle, mirroredAreaRatio, mirroredSimilarity, mirroredSurfaces, mirroredTimes, yawMax, yawMin,  pitchMax, pitchMin,  rollMax,  rollMin, eulerSimilarity, faceAreaRatio,
                    faceAreaTimes, frameGoodType, frameGoodCount, isCheckMirror, mirroredThreshold);
        }
    }

    public final void enableWhiteBalance(boolean whiteBalance) {
        synchronized (SilentNative.class) {
            if (detector.handle == 0L) {
                return;
            }
            detector.jni.nativeEnableWhiteBalance(detector.handle, whiteBalance);
        }
    }

    /**
     * Null or empty input returns early without locking, so it never reaches native code.
     */
    public final void setBadImageTypes(int[] types) {
        if (types != null && types.length > 0) {
            synchronized (SilentNative.class) {
                if (detector.handle == 0L) {
                    return;
                }
                detector.jni.nativeSetBadImageTypes(detector.handle, types);
            }
        }
    }

    /**
     * Six arguments are forwarded unchanged, and the boolean from the engine is returned as the
     * success flag.
     */
    public final boolean initialize(String licenseModel, int ambiguity, long videoMegBestCount, byte[] videoQualityPro
            , byte[] silentModel, byte[] moduleAssets) {
        return detector.initialize(licenseModel, ambiguity, videoMegBestCount, videoQualityPro, silentModel, moduleAssets);
    }

    /**
     * Ignored while there is no live handle; stopLiveDetect below follows the same rule.
     */
    public final void startLiveDetect() {
        synchronized (SilentNative.class) {
            if (detector.handle == 0L) {
                return;
            }
            detector.jni.nativeStartSilentLiveDetect(detector.handle);
        }
    }

    public final void stopLiveDetect() {
        synchronized (SilentNative.class) {
            if (detector.handle == 0L) {
                return;
            }
            detector.jni.nativeStopSilentLiveDetect(detector.handle);
        }
    }

    /**
     * Clearing the handle after the native release makes every guarded method a no-op. It also
     * keeps a second release from calling native code again on the same handle.
     */
    public final void release() {
        synchronized (SilentNative.class) {
            if (detector.handle != 0L) {
                detector.jni.nativeSilentRelease(detector.handle);
                detector.handle = 0L;
            }
        }
    }

    /**
     * Shares the release monitor, so the reset never runs against a handle in the middle of being
     * freed.
     */
    public final void resetDetect() {
        synchronized (SilentNative.class) {
            if (detector.handle == 0L) {
                return;
            }
            detector.jni.nativeSilentDetectReset(detector.handle);
        }
    }

    public final byte[] getFrame() {
        return detector.getFrame();
    }
}
