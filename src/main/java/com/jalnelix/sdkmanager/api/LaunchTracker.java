/*
 * Measures app launch timing against a start mark taken by startLaunch, using
 * SystemClock.elapsedRealtime, so every value is in milliseconds since that mark. recordTimePoint,
 * recordLoadingActivityTime and recordProjectTime write each measurement into two maps: extraArgs,
 * sent as event args by endLaunch, and startUpInfo, sent by reportStartUpInfo. endLaunch adds the
 * abnormal-launch flags and reports the total. reportStartUpInfo then drops startUpInfo and clears
 * the start mark, so later record calls do nothing until startLaunch runs again. The tracker also
 * keeps one SDKInitTimer per SDK name.
 */
package com.jalnelix.sdkmanager.api;

import android.os.SystemClock;
import android.util.Log;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * LaunchTime tracker
 */

public class LaunchTracker {
	private static LaunchTracker instance;
	public LaunchTracker() {
		sdkTimers = new HashMap<>();
		extraArgs = new HashMap<>(20);
		startUpInfo = new LinkedHashMap<>();
	}

	/**
	 * Creates the instance on first call. The method is synchronized, so concurrent first calls
	 * still create only one.
	 */
	public static synchronized LaunchTracker getInstance() {
		if(instance == null){
			instance = new LaunchTracker();
		}
		return instance;
	}
	private HashMap<String, SDKInitTimer> sdkTimers = null;

	/**
	 * Removing the old entry makes getSdkTimer build a fresh timer for the name, so that name's
	 * earlier points are discarded before the new timer starts.
	 */
	public void restartSdkTimer(String sdkName) {
		if (sdkTimers.get(sdkName) != null) {
			sdkTimers.remove(sdkName);
		}
		getSdkTimer(sdkName).start();
	}

	/**
	 * Creates and stores a timer on first request. A timer created here has a start time of 0
	 * until start() runs.
	 */
	public SDKInitTimer getSdkTimer(String sdkName) {
		SDKInitTimer timer = sdkTimers.get(sdkName);
		if (timer == null) {
			timer = new SDKInitTimer(sdkName);
			sdkTimers.put(sdkName, timer);
		}
		return timer;
	}

	private HashMap<String, Object> extraArgs = null;
	/**
	 * Returns without recording when launchStartTime is 0, which means startLaunch was never
	 * called or reportStartUpInfo already ran. A repeated stage name overwrites its earlier value.
	 * Example: startLaunch at 10000 and this call at 10350 store 350 under the stage.
	 */
	public void recordTimePoint(String stage) {
		if(launchStartTime <=0){
			return;
		}

		final long deltaTime = SystemClock.elapsedRealtime() - launchStartTime;
		extraArgs.put(stage,deltaTime);
		addStartUpInfo(stage,deltaTime);

		Log.d(UTConstants.launchTimeTag,stage+"->"+deltaTime);
	}

	public void recordLoadingActivityTime(){
		if(launchStartTime <=0){
			return;
		}

		// Also kept in a static field, because endLaunch reads it for the abnormalLoading check.
		loadingActivityTime = SystemClock.elapsedRealtime() - launchStartTime;
		extraArgs.put("loadingActivityTime",loadingActivityTime);
		addStartUpInfo("loadingActivityTime",loadingActivityTime);
		Log.d(UTConstants.launchTimeTag,"laTime"+"->"+loadingActivityTime);
	}

	public void recordProjectTime(long interval) {
		if(launchStartTime <=0){
			return;
		}

		projectFinishTime = SystemClock.elapsedRealtime() - launchStartTime;
		// interval is stored as passed, while projectFinishTime is measured from the launch start
		// and is later read by endLaunch.
		extraArgs.put("projectCostTime",interval);
		extraArgs.put("projectFinishTime",projectFinishTime);
		addStartUpInfo("projectCostTime",interval);
		addStartUpInfo("projectFinishTime",projectFinishTime);
		Log.d(UTConstants.launchTimeTag,"pTime"+"->"+projectFinishTime);
	}

	/**
	 * @return 启动流程时间
	 */
	public long getLaunchElapsed(){
		// Returns 0 both before startLaunch and after reportStartUpInfo.
		if(launchStartTime <=0){
			return 0;
		}
		return SystemClock.elapsedRealtime() - launchStartTime;

	}

	private static long beginTime;
	private static long endTime;
	private static long projectFinishTime;
	private static long loadingActivityTime;//loading页面显示时间
	public void startLaunch(){
		beginTime = SystemClock.elapsedRealtime();
		// beginTime feeds endLaunch, and launchStartTime feeds the record methods. launchStartTime
		// outlives endLaunch and stays set until reportStartUpInfo clears it.
		launchStartTime = beginTime;
		Log.d(UTConstants.launchTimeTag,""+beginTime);
	}

	public void endLaunch(){
		endTime = SystemClock.elapsedRealtime();
		// Reports nothing when startLaunch was not called, or when the clock did not move forward;
		// both marks are reset.
		if(beginTime <=0 || endTime <=0 || beginTime >= endTime){
			beginTime = 0;
			endTime = 0;
			return;
		}
		final long deltaTime = endTime - beginTime;

		// A launch is abnormal when it ran more than 5000 ms past project finish, or when project
		// finish or the total exceeds 15000 ms. Example: projectFinishTime 3000 and deltaTime 9000
		// give 6000 > 5000, so the flag is true.
		if((projectFinishTime > 0 && (deltaTime - projectFinishTime) > 5000)|| projectFinishTime > 15000 || deltaTime > 15000){
			extraArgs.put("abnormalLaunch", true);
			addStartUpInfo("abnormalLaunch",true);
		}else{
			extraArgs.put("abnormalLaunch", false);
			addStartUpInfo("abnormalLaunch",false);
		}

		// The flag is true only when both times were recorded and the loading page appeared after
		// project finish. Example: loading at 4000 and project finish at 3000.
		if(loadingActivityTime>0 && projectFinishTime>0 && projectFinishTime - loadingActivityTime <0){//loadingActivity时间大于App初始化耗时
			extraArgs.put("abnormalLoading", true);
			addStartUpInfo("abnormalLoading", true);
		}else{
			extraArgs.put("abnormalLoading", false);
			addStartUpInfo("abnormalLoading", false);
		}
		// The JSON object is only used for the log line; the event carries extraArgs directly.
		JSONObject obj = new JSONObject();
		try {
			obj.put("BeginTime",beginTime);
			obj.put("EndTime",endTime);
			obj.put("launchTime",deltaTime);
			obj.put("startUpModel",startUpModel);
			Set<String> keys = extraArgs.keySet();
			for(String key : keys){
				obj.put(key,extraArgs.get(key));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(UTConstants.launchTimeTag,"recordLaunchEndTime--》"+obj.toString());
		WDUT.trackEvent(UTEventInfo.newBuilder().setEventId(UTConstants.eventId).setArg1(UTConstants.launchTimeTag).setArg2(startUpModel).setArg3(String.valueOf(deltaTime)).setArgs(extraArgs).build());
		// Clearing beginTime makes a second endLaunch without a new startLaunch hit the early
		// return.
		beginTime = 0;
		endTime = 0;
	}

	public void trackSdkUse(String sdkName) {
		// Sends one event per call, with wall-clock milliseconds as arg3.
		WDUT.trackEvent(UTEventInfo.newBuilder().setEventId(UTConstants.eventId).setArg1(UTConstants.sdkUseArg).setArg2(sdkName).setArg3(String.valueOf(System.currentTimeMillis())).build());
	}

	public void addArgs(HashMap<String,Object> map) {
		// Existing keys are overwritten, and the merged entries go out with the next endLaunch
		// event.
		extraArgs.putAll(map);
	}

	public void setStartUpModel(String startUpModel) {
		this.startUpModel = startUpModel;
	}

	private String startUpModel;
	//上传启动耗时数据
	private static long launchStartTime;//启动首个Activity 开始启动时间
	private LinkedHashMap<String,Object> startUpInfo ;//记录启动信息
	/**
	 * Any exception from logging or tracking is swallowed. The reset below always runs, so a
	 * second call sends nothing and later addStartUpInfo calls are ignored.
	 */
	public void reportStartUpInfo(){
		try{
			if(startUpInfo != null ){
				Log.d(UTConstants.launchTimeTag,"recordStartUpInfo->>"+startUpInfo.toString());
				WDUT.trackEvent(UTEventInfo.newBuilder().setEventId(3127).setPage(UTConstants.page).setArgs(startUpInfo).build());
			}
		}catch (Exception e){
		}
		startUpInfo = null;
		launchStartTime = 0;//置为默认值

	}

	/**
	 * Each overload synchronizes on the tracker and does nothing once reportStartUpInfo has set
	 * startUpInfo to null.
	 */
	public synchronized void addStartUpInfo(String key, String value){
		if(startUpInfo!=null) {
			startUpInfo.put(key, value);
		}
	}
	public synchronized void addStartUpInfo(String key,int value){
		if(startUpInfo!=null){
			startUpInfo.put(key,value);
		}
	}
	public synchronized void addStartUpInfo(String key,boolean value){
		if(startUpInfo!=null) {
			startUpInfo.put(key, value);
		}
	}
	public synchronized void addStartUpInfo(String key,Object value){
		if(startUpInfo!=null) {
			startUpInfo.put(key, value);
		}
	}

}
