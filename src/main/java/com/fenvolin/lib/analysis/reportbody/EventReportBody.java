/*
 * Builds the body of an event-type BI report for page, button and similar events. toReportJsonData
 * always writes the event id and the session. When the parameter map is non-empty, it also writes
 * params, which holds the previous page and button ids from CommonUtil, the activity name, the
 * keys id, viewpath, title and is_auto lifted out of the map, and the remaining entries under
 * more. The base class then adds the common fields.
 */
package com.fenvolin.lib.analysis.reportbody;

import android.text.TextUtils;

import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AppContextHolder;

import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * EventID为页面、按钮等事件的数据上报类
 * 
 */
public class EventReportBody extends AbsBIReportBody {
	
	/**
	 * 错误类型
	 */
	public static final String EVENT_ERROR = "0";
	/**
	 * 系统信息事件ID
	 */
	public static final String EVENT_SYSTEM = "1000";
	/**
	 * 页面事件ID
	 */
	public static final String EVENT_PAGE = "2000";
	/**
	 * 性能类事件ID
	 */
	public static final String EVENT_PERFORMANCE = "3000";
	/**
	 * 网络请求类事件ID
	 */
	public static final String EVENT_NETWORK = "4000";
	/**
	 * 分享类事件ID
	 */
	public static final String EVENT_SHARE = "5000";
	/**
	 * 交易类的事件ID
	 */
	public static final String EVENT_TRADE = "8000";
	
	/**
	 * 需要上传的参数.
	 */
	private Map<String, String> mParams;
	
	private String mSessionId;
	
	/**
	 * #值为button或item标题
	 */
	private static final String TITLE = "title";
	/**
	 * #值为该控件的唯一id。
	 */
	private static final String ID = "id";
	/**
	 * 是否自动上报，未设置时为0。
	 */
	private static final String IS_AUTO = "is_auto";
	/**
	 * 控件路径
	 */
	private static final String VIEW_PATH = "viewpath";
	
	/**
	 * 构造函数
	 * @param eventId	事件ID
	 * @param sessionId	sessionId
	 * @param params	需要post的json数据
	 */
	public EventReportBody(String eventId, String sessionId, String mAppKey, Map<String, String> params) {
		super(eventId, mAppKey);
		this.mParams = params;
		this.mSessionId = sessionId;
	}

	@Override
	protected JSONObject toReportJsonData() throws Exception {
		JSONObject reportJsonData = new JSONObject();
		reportJsonData.put("evid", mEventID);
		reportJsonData.put("session", mSessionId);
		if (mParams != null && mParams.size() > 0) {
			JSONObject jsonContent = new JSONObject();
			// The previous ids are read before this event updates preMatterId below, so btn_pre
			// names the button of the event reported just before this one.
			jsonContent.put("page_pre", CommonUtil.prePageId);
			jsonContent.put("btn_pre", CommonUtil.preMatterId);
			if (AppContextHolder.context != null) {
				jsonContent.put("activity", AppContextHolder.getActivityName(AppContextHolder.context));
			}
			JSONObject params = new JSONObject();
			if (mParams.containsKey(ID)) {
	            String id = mParams.get(ID);
	            jsonContent.put(ID, mParams.get(ID));
	            // Lifted keys are removed from the caller's map so they are not repeated under
	            // more; a second call on the same body no longer sees them.
	            mParams.remove(ID);
				// Storing this id makes it the btn_pre of the next event: after an event with id
				// x, the following event reports btn_pre x.
				CommonUtil.preMatterId = id;
			}
			if (mParams.containsKey(VIEW_PATH)) {
	            jsonContent.put(VIEW_PATH, mParams.get(VIEW_PATH));
	            mParams.remove(VIEW_PATH);
			}
	        if (mParams.containsKey(TITLE)) {
	            jsonContent.put(TITLE, mParams.get(TITLE));
	            mParams.remove(TITLE);
	        }
	        if (mParams.containsKey(IS_AUTO)) {
	        	jsonContent.put(IS_AUTO, mParams.get(IS_AUTO));
	            mParams.remove(IS_AUTO);
	        } else {
	        	// is_auto defaults to 0 when the caller gave none.
	        	jsonContent.put(IS_AUTO, "0");
	        }
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (!TextUtils.isEmpty(key)) {
					params.put(key, value);
				}
			}
			// If the map held only lifted keys, more is an empty object.
			jsonContent.put("more", params);
			reportJsonData.put("params", jsonContent);
		}
		return reportJsonData;
	}

	@Override
	protected ActionType getActionType() {
		return ActionType.ACTION_EVENT;
	}

}
