/*
 * Per-frame result of silent liveness detection, as returned by SilentDetector.detect. Besides its
 * public fields it offers two mutators, setDetectResult and markStepDone, so code holding the
 * object can overwrite the outcome after detect returns it. changeBadImage stays private with only
 * a getter, and progress has no getter at all.
 */
package melrelor.result2;

public final class SilentResult {

    /**
     * Starts at -1 until something fills it or markStepDone overwrites it.
     */
    public int currentStep = -1;//                                                  是否在进行活体检测
    public int qualityResult;//                                                 质量检测结果 当前帧的质量检测结果，具体错误码见字段说明
    public int detectResult;//                                                 活体检测结果 //检测结果 success success_video_action:0   retry:1  error:2
    public float progress;// float                                                 当前动作活体的进度
    /**
     * A String rather than a number, and null until set, so toString then prints the text null
     * between quotes.
     */
    public String failedScore;// String                                                活体静默检测失败分数
    private boolean changeBadImage;// boolean                                               是否改帧不符合返回true,否则返回false


    public final int getCurrentStep() {
        return currentStep;
    }

    public final void setDetectResult(int detectResult) {
        this.detectResult = detectResult;
    }

    /**
     * Overwrites currentStep with 2 whatever its previous value, including the initial -1.
     */
    public final void markStepDone() {
        currentStep = 2;
    }

    public final int getQualityResult() {
        return qualityResult;
    }

    public final int getDetectResult() {
        return detectResult;
    }


    public final String getFailedScore() {
        return failedScore;
    }

    public final boolean isChangeBadImage() {
        return changeBadImage;
    }

    @Override
    public final String toString() {
        return "FMPLivenessDetectResult{" +
                "currentStep=" + currentStep +
                ", qualityResult=" + qualityResult +
                ", detectResult=" + detectResult +
                ", progress=" + progress +
                ", failedScore='" + failedScore + '\'' +
                ", isChangeBadImage=" + changeBadImage +
                '}';
    }
}
