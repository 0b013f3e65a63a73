/*
 * Records one app launch stage with start and end times, a cold or hot type and a first-launch
 * flag; isValid accepts it only when end is after start and both type and stage hold one of the
 * declared constants.
 */
package com.fenvolin.lib.analysis.state;

public class LaunchState extends AbsState {
    public static final int TYPE_COLD_LAUNCH = 1;
    public static final int TYPE_HOT_LAUNCH = 2;

    public int launchType;//冷启动或者热启动
    public boolean isFirstLaunch;//是否是首次启动
    public long start;
    public long end;

    public static final int STAGE_INIT = 1;//初始化阶段
    public static final int STAGE_LAUNCH_SPLASH = 2;//展示启动页
    public static final int STAGE_FINISH_SPLASH = 3;//关闭启动页

    public int stage;

    public LaunchState(int stage) {
        this.stage = stage;
    }

    @Override
    public boolean isValid() {
        // Example: start=100 and end=100 fail even with a valid type and stage, because a zero
        // duration is rejected.
        return end > start && isLaunchTypeValid() && isStageValid();
    }

    private boolean isLaunchTypeValid() {
        return launchType == TYPE_COLD_LAUNCH || launchType == TYPE_HOT_LAUNCH;
    }

    private boolean isStageValid() {
        return stage == STAGE_INIT
                || stage == STAGE_LAUNCH_SPLASH
                || stage == STAGE_FINISH_SPLASH;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Any launchType other than hot prints as cold, including an unset 0, so check isValid
        // before trusting this label.
        stringBuilder.append(" Launch type =").append(launchType == TYPE_HOT_LAUNCH?"hot":"cold")
                .append(" start=").append(start)
                .append(" end=").append(end)
                .append(" cost=").append(end - start)
                .append(" isFirstLaunch=").append(isFirstLaunch);
        return stringBuilder.toString();
    }
}
