/*
 * Times one SDK's initialization. start() sets a zero mark and clears earlier points. Each
 * recordPoint then stores the milliseconds since that mark under the point name, reports them as
 * an event tagged with the SDK name, and logs them through SDKManager's logger.
 */
package com.jalnelix.sdkmanager.api;

import android.os.SystemClock;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;

/**
 *
 * sdk init 计时器
 */

public class SDKInitTimer {
	private HashMap<String, Long> timestamps;
	private long startTime = 0;
	private String sdkName;

	public SDKInitTimer(String sdkName) {
		timestamps = new HashMap<>();
		SDKManager.getInstance().getLogger().info("init sdkName: " + sdkName);
		this.sdkName = sdkName;
	}

	public String getSdkName() {
		return sdkName;
	}

	public void start() {
		if (timestamps.size() > 0) {
			timestamps.clear();
		}
		startTime = SystemClock.elapsedRealtime();
	}

	/**
	 * The argument is used as the point name, not as the timer's SDK name.
	 */
	public void markPoint(String sdkName) {
		recordPoint(sdkName);
	}

	public void recordPoint(String point) {
		if (timestamps.get(point) != null) {
			timestamps.remove(point);
		}
		// If start() never ran, startTime is 0, so the delta is the time since boot.
		long deltaTime = SystemClock.elapsedRealtime() - startTime;
		timestamps.put(point, deltaTime);
		WDUT.trackEvent(
				UTEventInfo.newBuilder().setPage(UTConstants.page).setEventId(UTConstants.eventId).setArg1(UTConstants.sdkInitArg).setArg2(sdkName).setArg3(String.valueOf(deltaTime)).build());
		SDKManager.getInstance().getLogger().info("初始化节点：" + point + ": " + sdkName + "初始化时间:" + deltaTime);
	}

	public HashMap<String, Long> getTimestamps() {
		return timestamps;
	}
}
