/*
 * Gathers one sample of frame timestamps from Choreographer and turns it into an FpsState. Once
 * the sample time from FPSConfig has passed, collectSampleAndSend has Calculation compute the
 * state and tags it with the current page. It then buffers the state in mFrameList and hands the
 * buffer to StateHandler when it holds maxStoreCount entries. dataSet and startSampleTimeInNs are
 * reset after every sample.
 */
package com.fenvolin.lib.analysis.fps;

import android.view.Choreographer;

import com.fenvolin.lib.analysis.PageHelper;
import com.fenvolin.lib.analysis.state.FpsState;
import com.fenvolin.lib.analysis.state.StateHandler;
import com.fenvolin.lib.analysis.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * {@link Choreographer.FrameCallback} that records frame times and
 * re-posts itself to the choreographer until {@link #isFinishedWithSample(long)}
 */
public class FPSFrameCallback implements Choreographer.FrameCallback {

    /**
     * Set to false by setEnabled; the next doFrame then clears state instead of recording.
     */
    private boolean enabled = true;
    private List<Long> dataSet;
    /**
     * 0 means no sample is running; the first frame after a reset stores its own time here.
     */
    private long startSampleTimeInNs = 0;
    private FPSConfig fpsConfig;
    private ArrayList<FpsState> mFrameList;
    /**
     * constructMaxStoreCount returns 1, so each valid sample is handed over as soon as it is
     * saved.
     */
    private int maxStoreCount;

    public FPSFrameCallback(final FPSConfig config) {
        fpsConfig = config;
        dataSet = new ArrayList<>();
        mFrameList = new ArrayList<>();
        maxStoreCount = constructMaxStoreCount();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void doFrame(final long frametimeInNs) {
        if (!enabled) {
            destroy();
        } else {
            // This first frame is also added to dataSet below, because zero elapsed time cannot
            // exceed the sample time.
            if (startSampleTimeInNs == 0) {
                startSampleTimeInNs = frametimeInNs;
            } else if (fpsConfig.frameDataCallback != null) {
                // dataSet is not empty here: the frame that set startSampleTimeInNs was added to
                // it.
                long last = dataSet.get(dataSet.size() - 1);
                int dropped = Calculation.droppedCount(TimeUnit.MILLISECONDS.convert(frametimeInNs - last, TimeUnit.NANOSECONDS), fpsConfig.deviceRefreshRateInMs);
                fpsConfig.frameDataCallback.doFrame(last, frametimeInNs, dropped);
            }
            // The frame that ends the sample is not stored, and the callback is not re-posted, so
            // sampling stops until the callback is posted again.
            if (isFinishedWithSample(frametimeInNs)) {
                collectSampleAndSend(maxStoreCount);
            } else {
                dataSet.add(frametimeInNs);
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    }

    /**
     * 检测时间到了或满足post的要求，则进行数据保存存储及发送
     */
    public void collectSampleAndSend(int maxStoreCount) {
        List<Long> tempDataSet = new ArrayList<>();
        // A copy is measured, so clearing dataSet afterwards does not change the list being
        // measured.
        tempDataSet.addAll(dataSet);
        saveFpsData(fpsConfig, tempDataSet);
        postFpsData(maxStoreCount);
        dataSet.clear();
        startSampleTimeInNs = 0;
        CommonUtil.getDefaultLogger().d("FPS: complete this task");
    }

    /**
     * 将数据进行保存
     */
    private void saveFpsData(FPSConfig fpsconfig, List<Long> framelist) {
        // A null result, from an empty list, is skipped, so nothing is buffered for that sample.
        FpsState fpsState = Calculation.calculateFps(fpsconfig, framelist);
        if (fpsState != null) {
            fpsState.page = PageHelper.getCurrentPage();
            mFrameList.add(fpsState);
            CommonUtil.getDefaultLogger().d("FPS: save number " + mFrameList.size() + " fps log " + fpsState.toString() + "***********************************");
        }
    }

    /**
     * 存储达到一定数量之后进行发送
     */
    public void postFpsData(int MAX_STORE_COUNT) {
        if (mFrameList.size() >= MAX_STORE_COUNT) {
            // Because of the copy, the clear() below does not empty the list that StateHandler
            // received.
            List<FpsState> mTempFrameList = new ArrayList<>();
            mTempFrameList.addAll(mFrameList);
            StateHandler.handleState(mTempFrameList);
            mFrameList.clear();
            CommonUtil.getDefaultLogger().d("FPS: send fps data to analysis database,size=" + mTempFrameList.size() + "==================================");
        }
    }

    private boolean isFinishedWithSample(final long frametimeInNs) {
        // Returns false once destroy has set fpsConfig to null.
        return fpsConfig != null && frametimeInNs - startSampleTimeInNs > fpsConfig.getSampleTimeInNs();
    }

    private void destroy() {
        // doFrame does not re-post after this, so this is the last frame this instance handles.
        fpsConfig = null;
        dataSet.clear();
    }

    private int constructMaxStoreCount() {
        return 1;
    }
}
