/*
 * Plain holder for the state of one action liveness detection call, as returned by
 * ActionDetector.detect. All eight fields are public and mutable, so anyone holding the object can
 * read or overwrite them directly. Getters exist for only five of them: currentStep,
 * qualityResult, currentActionIndex, selectedAction and detectResult.
 */
package melrelor.result2;

public final class ActionResult {

    /**
     * Starts at -1, so a result that was never filled reads -1 here rather than 0.
     */
    public int currentStep = -1;//                                                        当前是否有任务进行
    public int qualityResult;//                                                      质量检测结果
    public int currentActionIndex;//                                              当前动作索引
    public int selectedAction;//                                               动作类型
    /**
     * Like actionCount and detectTime, this field has no getter and is read only through the
     * public field.
     */
    public long actionTimeout;//                                                 动作超时时间或者是剩余时间
    public int actionCount;//                                                     返回的当前动作的数量，代表几个动作
    public long detectTime;//                                                    当前动作活体检测时间
    public int detectResult;//                                                 活体检测结果 //检测结果 success success_video_action:0   retry:1  error:2


    public final int getCurrentStep() {
        return currentStep;
    }

    public final int getQualityResult() {
        return qualityResult;
    }

    public final int getCurrentActionIndex() {
        return currentActionIndex;
    }

    public final int getSelectedAction() {
        return selectedAction;
    }

    public final int getDetectResult() {
        return detectResult;
    }

    /**
     * Prints all eight fields, including the three without getters. Its labels are written out by
     * hand, so they are not guaranteed to match the field names.
     */
    @Override
    public final String toString() {
        return "ActionLivenessDetectResult{" +
                "currentSetp=" + currentStep +
                ", qualityResult=" + qualityResult +
                ", currentActionIndex=" + currentActionIndex +
                ", seletedAction=" + selectedAction +
                ", actionTimeout=" + actionTimeout +
                ", actionCount=" + actionCount +
                ", detectTime=" + detectTime +
                ", detectResult=" + detectResult +
                '}';
    }
}
