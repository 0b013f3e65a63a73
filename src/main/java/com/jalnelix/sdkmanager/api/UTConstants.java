/*
 * Page name, argument tags and event id that the tracker and timer pass to WDUT.trackEvent.
 */
package com.jalnelix.sdkmanager.api;

public class UTConstants {
	public static final String page = "Launch";
	//SDK初始化耗时事件
	public static final String sdkInitArg = "sdkInit";

	public static final String sdkUseArg = "sdkUse";

	public static final String launchTimeTag = "LaunchTime";
	public static final int eventId = 3014;
}
