/*
 * Tracks report failures and last report times per key to decide when a retry may run.
 * onReportFail and onReportSuccess update the shared static maps. checkReportPolicy compares the
 * time since the last report with a delay that grows with the failure count.
 */
package com.fenvolin.lib.analysis;

import java.util.HashMap;
import java.util.Map;

/**
 * 重试，机器对失败时候重试机制
 * 
 *
 */
class ReportPolicy {
	
	// 最大重试次数
	private static final int MAX_RETRY_COUNT = 10;
	
	// 最小上报间隔
	private static final int MIN_REPORT_INTERVAL = 0;
	
	// 增加基数间隔
	private static final int INTERVAL = 20*1000;
	
	// 记录失败次数,如果这个值等于MAX_RETRY_COUNT，就不再上报
	static Map<String, Integer> mFailCountMap = new HashMap<>();
	
	// 记录上次上报的时间
	static Map<String, Long> mLastReportTimeMap = new HashMap<>();
	
	/**
	 * 重试失败
	 */
	public static void onReportFail(String key) {
		if (mFailCountMap.containsKey(key)) {
			int count = mFailCountMap.get(key);			
			mFailCountMap.put(key, ++count);
		} else {
			// The first failure stores 0, so the next attempt has no delay; the count only starts
			// rising from the second failure.
			mFailCountMap.put(key, 0);
		}
		long now = System.currentTimeMillis();
		mLastReportTimeMap.put(key, now);
	}

	/**
	 * 重试成功
	 */
	public static void onReportSuccess(String key) {
		// 清除失败上报的次数、时间
		if(mFailCountMap.containsKey(key)) {
			mFailCountMap.put(key, 0);
		}
		long now = System.currentTimeMillis();
		mLastReportTimeMap.put(key, now);
	}


	public static boolean checkReportPolicy(String key) {
		long lastReportTime = mLastReportTimeMap.containsKey(key) ? mLastReportTimeMap.get(key) : 0;
		return System.currentTimeMillis() - lastReportTime > getCurrentInterval(key);
	}

	/**
	 * 返回请求延迟时间
	 */
	private static long getCurrentInterval(String key) {
		int failCount = mFailCountMap.containsKey(key) ? mFailCountMap.get(key) : 0;

		// Ten failures give Long.MAX_VALUE, which the subtraction in checkReportPolicy never
		// exceeds, so reporting stops until onReportSuccess resets the count.
		if (failCount == MAX_RETRY_COUNT) {
			return Long.MAX_VALUE;
		}

		// For counts between 1 and 9, the delay is a random part under 60 s plus 20 s per failure,
		// e.g. count 3 gives 60 s up to just under 120 s.
		if (failCount == 0) {
			return MIN_REPORT_INTERVAL;
		}
		
		//默认重试机制：随机值60s以内 + 失败递增 failCount * 20s
		return (int)(Math.random() * 60 * 1000) + failCount * INTERVAL;
	}
}
