/*
 * Base class for BI report bodies. A subclass supplies its action type and its own JSON fields,
 * and getReportJsonData merges them with common fields taken from shared static holders. The
 * action name is fixed once, at construction, from getActionType.
 */
package com.fenvolin.lib.analysis.reportbody;

import com.fenvolin.lib.analysis.AppStatus;
import com.fenvolin.lib.analysis.log.Logger;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AnalysisCommonHeader;
import com.fenvolin.lib.statistics.AppContextHolder;
import com.fenvolin.lib.statistics.CommonParams;

import org.json.JSONObject;

/**
 * 
 * 上报数据的抽象类，提取重复部分代码，减少重复代码
 *
 */
public abstract class AbsBIReportBody implements IReportBody {

	/**
	 * 该值标示该请求中的类型
	 */
	public static enum ActionType{
		ACTION_LAUNCH("launch"),
		ACTION_EVENT("event"),
		ACTION_SESSION("session");
		
		private String mAction;
		
		private ActionType(String action) {
			this.mAction = action;
		}
		
		public String getActionName() {
			return mAction;
		}
		
		@Override
		public String toString() {
			// Returning the action name lets the constant be used directly wherever a string is
			// built.
			return mAction;
		}
	}
	
	/**
	 * 事件ID
	 */
	public String mEventID;
	/**
	 * 请求中的类型
	 */
	public String mAction;
	/**
     * 应用key
     */
    protected String mAppKey;
	
	protected Logger logger = CommonUtil.getDefaultLogger();
	
	/**
	 * 构造函数
	 * @param eventId		事件ID
	 * @param appKey		应用key
	 */
	public AbsBIReportBody(String eventId, String appKey) {
		this.mEventID = eventId;
		// getActionType runs from the base constructor, before subclass fields are assigned, so
		// implementations must return a value that does not read instance state; the ones shown
		// here return constants.
		this.mAction = getActionType().getActionName();
		this.mAppKey = appKey;
	}
	
	/**
	 * 构造函数，APPKEY默认取CommonParams.getAppKey()
	 * @param eventId		事件ID
	 */
	public AbsBIReportBody(String eventId) {
		this(eventId, CommonParams.getAppKey());
	}
	
	@Override
	public String getEventId() {
		return mEventID;
	}

	@Override
	public JSONObject getReportJsonData() {
		JSONObject reportJsonData = new JSONObject();
		try {
			JSONObject bodyJsonData = toReportJsonData();
			if (bodyJsonData != null && bodyJsonData.length() > 0) {
				// The subclass object is copied through its text form; a null or empty body leaves
				// the fresh empty object in place.
				reportJsonData = new JSONObject(bodyJsonData.toString());
			}
			// Common fields are put after the copy, so they replace any same-named keys from the
			// subclass body.
			reportJsonData.put("version", AnalysisCommonHeader.getAppVersion(AppContextHolder.context));
			reportJsonData.put("channel", AnalysisCommonHeader.getAppChannel(AppContextHolder.context));
			reportJsonData.put("appstatus", AppStatus.getInstance().getAppStatus());
			reportJsonData.put("action", mAction);
			reportJsonData.put("user_id", CommonParams.userId);
			reportJsonData.put("longitude", CommonParams.longitude);
			reportJsonData.put("latitude", CommonParams.latitude);
			reportJsonData.put("ip", CommonUtil.getIpAddress());
			reportJsonData.put("appKey", mAppKey);
			// date is the current time in milliseconds since the epoch.
			reportJsonData.put("date", System.currentTimeMillis());
		} catch (Exception e) {
			// A failure is only logged, and the object built up to that point is still returned.
			logger.d("getReportJsonData() catch error " + e);
		}
		return reportJsonData;
	}
	
    /**
     * 获取ActionType
     */
	protected abstract ActionType getActionType();
	
	/**
     * 将每个事件body中的数据转换成post body的一部分
	 * @throws Exception 
     */
	protected abstract JSONObject toReportJsonData() throws Exception;
}
