/*
 * Per-frame result of flash liveness detection, as returned by FlashDetector.detect. Four fields
 * are public and can be read or written directly. changeBadImage is private and is exposed only
 * through isChangeBadImage; nothing in this class assigns it, so a plain new instance reports
 * false.
 */
package melrelor.result2;

public final class FlashResult {

    /**
     * Starts at -1, so an unfilled result is distinguishable from step 0.
     */
    public int currentStep = -1;//                                                       是否在进行活体检测
    public int qualityResult;//                                                  质量检测结果 当前帧的质量检测结果，具体错误码见字段说明
    public int detectResult;//                                              活体检测结果 活体检测结果: processing 0
    // success_flash 1
    // success_moire 2
    // success_copy 3
    // success_video 4
    // retry 5
    // error 6
    public float progress;// float                                                    当前动作活体的进度
    private boolean changeBadImage;// boolean                                                  当前帧是否改变为背景帧，返回true代表改变，需要重新相机内部算法初始化，否则返回false


    public final boolean isChangeBadImage() {
        return changeBadImage;
    }

    public final int getCurrentStep() {
        return currentStep;
    }

    public final int getQualityResult() {
        return qualityResult;
    }

    public final int getDetectResult() {
        return detectResult;
    }

    public final float getProgress() {
        return progress;
    }

    /**
     * Prints all five fields, with changeBadImage shown under the isChangeBadImage label.
     */
    @Override
    public final String toString() {
        return "FlashLivenessDetectResult{" +
                "currentStep=" + currentStep +
                ", qualityResult=" + qualityResult +
                ", detectResult=" + detectResult +
                ", progress=" + progress +
                ", isChangeBadImage=" + changeBadImage +
                '}';
    }
}
