/*
 * Wraps one ActionNative engine for action-based liveness checks behind a lazily created
 * singleton. Callers get the instance, call initialize with licence and model bytes, then may tune
 * it with the config methods, feed camera frames to detect, and finally call release.
 * Configuration, queue, reset and release calls lock on the ActionNative class object and do
 * nothing while the engine handle is 0. buildParams, detect, initialize, getFrame and
 * getEncryptedData pass straight to the engine object without taking that lock here.
 */
package melrelor.liveness;

import melrelor.engine.ActionNative;
import melrelor.result2.ActionResult;

/**
 * 动作活体检测器
 */
public final class ActionDetector {

    /**
     * Created by the first getInstance call and then reused by every later call; nothing in this
     * class clears it.
     */
    private static ActionDetector instance;

    private ActionNative detector;

    private ActionDetector(){

        detector = new ActionNative();
    }

    /**
     * Class-level synchronization makes the null check and the creation one step, so two threads
     * racing on first use still get the same instance.
     */
    public final static synchronized ActionDetector getInstance(){
        if (instance == null){
            instance = new ActionDetector();
        }
        return instance;
    }

    /**
     * Forwards all five arguments unchanged and returns the engine's string as is.
     */
    public final String buildParams(String param, boolean enableVideo, String params,
                                    String faceToken, byte[] image) {
        return detector.buildParams(param, enableVideo, params, faceToken, image);
    }

    /**
     * 动作活体检测方法
     * @param frame 视频或者相机输出流
     * @param width 帧宽
     * @param height 帧高
     * @param channels 通道数
     * @return 动作活体检测状态
     */
    public final ActionResult detect(byte[] frame, int width, int height, int channels) {
        return detector.detect(frame, width, height, channels);
    }

    /**
     * 配置镜像重复检测特质
     */
    public final void setMirrorConfig(float di, float dj, float dm, float dn, float minf, float maxf, float pitch, float yaw, float roll, float yawT, float pitchT, float rollT, float eulerSimilarT,
                                      int area, int times, boolean isCheckMirror, float mirrorScores){
        // Holding the ActionNative monitor across both the handle check and the native call keeps
        // release from zeroing the handle in between. A handle of 0 means the engine has no live
        // native object, and the settings are then silently dropped.
        synchronized (ActionNative.class) {
            if (detector.handle == 0L) {
                return;
            }
            detector.jni.nativeSetMirrorConfig(detector.handle, di, dj, dm, dn, minf, maxf, pitch, yaw, roll, yawT, pitchT, rollT, eulerSimilarT,
                    area, times, isCheckMirror, mirrorScores);
        }
    }

    /**
     * Same guard as the other config calls: with no live handle the white-balance flag is ignored
     * rather than raising an error.
     */
    public final void enableWhiteBalance(boolean whiteBalance){
        synchronized (ActionNative.class) {
            if (detector.handle == 0L) {
                return;
            }
            detector.jni.nativeEnableWhiteBalance(detector.handle, whiteBalance);
        }
    }
    /**
     * 开启相关动作
     */
    public final void setActionConfig(boolean eye, boolean mouth, boolean pitch, boolean yaw, boolean normal, boolean brow, boolean one, boolean juzui) {
        synchronized (ActionNative.class) {
            if (detector.handle == 0L) {
                return;
            }
            detector.jni.nativeSetActionConfig(detector.handle, eye, mouth, pitch, yaw, normal, brow, one, juzui);
        }
    }

    /**
     * The != 0 test is the same guard written the other way round, so a queue passed before a live
     * handle exists is dropped.
     */
    public final void resetActionQueue(int[] queue) {
        synchronized (ActionNative.class) {
            if (detector.handle != 0L) {
                detector.jni.nativeResetActionQueue(detector.handle, queue);
            }
        }
    }

    public  final boolean initialize(String licence,
                               int ambiguity,
                               int limitFrameCount,
                               int[] actionsItems,
                               byte[] model,
                               byte[] moduleAssets,
                               byte[] offlineMoudle ){
        return  detector.initialize(licence, ambiguity, limitFrameCount ,actionsItems,model, moduleAssets, offlineMoudle);
    }

    /**
     * Runs under the same monitor as release, so a reset can't hit a handle that is being freed at
     * that moment.
     */
    public final void resetDetect() {
        synchronized (ActionNative.class) {
            if (detector.handle != 0L) {
                detector.jni.nativeActionDetectReset(detector.handle);
            }
        }
    }


    /**
     * Setting the handle to 0 after the native release turns every guarded method here into a
     * no-op. It also makes a second release skip the native call instead of freeing the same
     * handle twice.
     */
    public final void release(){
        synchronized (ActionNative.class) {
            if (detector.handle != 0L) {
                detector.jni.nativeActionRelease(detector.handle);
                detector.handle = 0L;
            }
        }
    }

    public final byte[] getFrame() {
        return detector.getFrame();
    }

    public final byte[] getEncryptedData() {
        return detector.getEncryptedData();
    }
}
