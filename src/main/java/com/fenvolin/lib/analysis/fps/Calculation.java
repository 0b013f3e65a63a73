/*
 * Turns a list of Choreographer frame timestamps in nanoseconds into frame-rate figures. Each pair
 * of neighbouring timestamps gives a frame time in milliseconds. droppedCount turns that frame
 * time into a number of missed refresh periods, and getNumberOfFramesInSet estimates how many
 * frames the whole span should have held. FPS is the refresh rate scaled by the share of expected
 * frames that were not dropped. All methods are static and keep no state; FPSConfig supplies
 * refreshRate and deviceRefreshRateInMs.
 */
package com.fenvolin.lib.analysis.fps;

import com.fenvolin.lib.analysis.state.FpsState;
import com.fenvolin.lib.analysis.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Calculation {

    /**
     * 返回合格的数据，不合格的返回null
     */
    public static FpsState calculateFps(FPSConfig fpsConfig, List<Long> frameList) {
        // A list with a single timestamp passes this check, has no intervals and is reported as
        // 60.
        if (null == fpsConfig || null == frameList || frameList.size() < 1) {
            return null;
        }
        //单位毫秒
        long maxFrametime = 0;
        long frameTime;
        // -1 means no previous timestamp yet; the first element only seeds it.
        long frameIntervals = -1;
        int droppedFrames = 0;
        int fps;
        FpsState fpsState;
        for (long currentTime : frameList) {
            if (frameIntervals == -1) {
                frameIntervals = currentTime;
                continue;
            }
            frameTime = currentTime - frameIntervals;
            // The conversion truncates, so 16 999 999 ns becomes 16 ms.
            frameTime = TimeUnit.MILLISECONDS.convert(frameTime, TimeUnit.NANOSECONDS);

            if (frameTime > maxFrametime) {
                maxFrametime = frameTime;
            }
            // With deviceRefreshRateInMs 16.67, rounded to 17, a 40 ms frame counts as 40 / 17 = 2
            // dropped.
            final int dropped = droppedCount(frameTime, fpsConfig.deviceRefreshRateInMs);
            if (dropped > 0) {
                droppedFrames += dropped;
            }
            frameIntervals = currentTime;
        }
        //记录每一个区间段有多少frame
        final long totalFrameInSet = getNumberOfFramesInSet(frameList.get(frameList.size() - 1) - frameList.get(0), fpsConfig);
        fps = 0;
        fpsState = new FpsState();
        // Any sample without a dropped frame reports 60, whatever refreshRate is.
        if (droppedFrames == 0) {
            fps = 60;
            fpsState.minFrameRate = 60L;
        } else if (totalFrameInSet > 0) {
            // Example: at refreshRate 60, a 1000 ms span gives 1000 / 16.67 ≈ 60 expected frames;
            // with 6 dropped, 60 / 60 * 54 = 54.
            fps = Math.round(fpsConfig.refreshRate / totalFrameInSet * (totalFrameInSet - droppedFrames));
            // maxFrametime is positive here, because a dropped frame needs a frame time above a
            // positive deviceRate; a 50 ms worst frame gives 1000 / 50 = 20.
            fpsState.minFrameRate = 1000 / maxFrametime;
        }
        fpsState.frameRate = fps;
        CommonUtil.getDefaultLogger().d("FPS: 帧率 " + fps);
        return fpsState;
    }

    /**
     * Walks the intervals the same way as calculateFps but keeps each non-zero drop count
     * separately, in order; the three-argument calculateFps sums this list.
     */
    public static List<Integer> getDroppedSet(FPSConfig fpsConfig, List<Long> frameList) {
        long frameTime;
        long frameIntervals = -1;
        List<Integer> droppedframeset = new ArrayList<>();
        for (long currentTime : frameList) {
            if (frameIntervals == -1) {
                frameIntervals = currentTime;
                continue;
            }
            frameTime = currentTime - frameIntervals;
            frameTime = TimeUnit.MILLISECONDS.convert(frameTime, TimeUnit.NANOSECONDS);
            final int dropped = droppedCount(frameTime, fpsConfig.deviceRefreshRateInMs);
            if (dropped > 0) {
                droppedframeset.add(dropped);
            }
            frameIntervals = currentTime;
        }
        return droppedframeset;
    }

    /**
     * A frame equal to the period does not count: at a 17 ms period, 17 ms gives 0 and 34 ms gives
     * 2. A period that rounds to 0 or less always gives 0.
     */
    public static int droppedCount(final long frametime, final float deviceRefreshRatems) {
        int dropped = 0;
        final long deviceRate = Math.round(deviceRefreshRatems);
        if (frametime > deviceRate && deviceRate > 0) {
            dropped = (int) (frametime / deviceRate);
        }
        return dropped;
    }

    protected static long getNumberOfFramesInSet(final long totaltimeInNanos, FPSConfig fpsConfig) {
        long totalinMillis = TimeUnit.MILLISECONDS.convert(totaltimeInNanos, TimeUnit.NANOSECONDS);
        // The whole milliseconds are divided by the float period and rounded, so 500 ms at 16.67
        // ms gives 30.
        return Math.round(totalinMillis / fpsConfig.deviceRefreshRateInMs);
    }

    /**
     * Gives the same fps as the two-argument calculateFps when droppedFrameset comes from
     * getDroppedSet for the same list. frameList must not be empty, or get throws
     * IndexOutOfBoundsException.
     */
    public static int calculateFps(FPSConfig fpsConfig, List<Long> frameList, final List<Integer> droppedFrameset) {
        long totalFrames = getNumberOfFramesInSet(frameList.get(frameList.size() - 1) - frameList.get(0), fpsConfig);
        int fps = 0;
        int droppedFrames = 0;
        for (Integer dropped : droppedFrameset) {
            droppedFrames += dropped;
        }
        if (droppedFrames == 0) {
            fps = 60;
        } else if (totalFrames > 0) {
            fps = Math.round(fpsConfig.refreshRate / totalFrames * (totalFrames - droppedFrames));
        }
        return fps;
    }
}
