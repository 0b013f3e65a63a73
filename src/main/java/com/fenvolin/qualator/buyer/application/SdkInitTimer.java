/*
 * Times one SDK's setup: start marks a point in SystemClock.elapsedRealtime, and each trackStep
 * stores the milliseconds since then under the step name and reports them with event 3014.
 */
package com.fenvolin.qualator.buyer.application;

import android.os.SystemClock;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;

public class SdkInitTimer {

    private HashMap<String, Long> stepCosts = new HashMap<String, Long>();

    private long startTime = 0;

    private String sdkName;

    public SdkInitTimer(String sdkName) {
        this.sdkName = sdkName;
    }

    public String getSdkName() {
        return sdkName;
    }

    public void start() {
        if (stepCosts.size() > 0) {
            // Restarting drops the previous run's steps.
            stepCosts.clear();
        }

        startTime = SystemClock.elapsedRealtime();
    }

    public void recordStep(String key) {
        trackStep(key);
    }

    public void trackStep(String step) {
        if (stepCosts.get(step) != null) stepCosts.remove(step);
        // Before start, startTime is 0, so the cost is the whole elapsedRealtime value.
        long costTime = SystemClock.elapsedRealtime() - startTime;
        stepCosts.put(step, costTime);
        WDUT.trackEvent(UTEventInfo.newBuilder()
                .setPage("Launch")
                .setEventId(3014)
                .setArg1("sdkInit")
                .setArg2(sdkName)
                .setArg3(String.valueOf(costTime))
                .build());
    }

    public HashMap<String, Long> getStepCosts() {
        // Returns the live map, not a copy.
        return stepCosts;
    }

}
