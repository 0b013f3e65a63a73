/*
 * Represents one analytics log. The constructor turns a report body's JSON into content passed
 * through CommonUtil.hideInfo and stamps the current time. toJson parses content back into JSON
 * text for the report request, and toString shows the content after revealInfo.
 */
package com.fenvolin.lib.analysis;

import android.text.TextUtils;

import com.fenvolin.lib.analysis.log.Logger;
import com.fenvolin.lib.analysis.reportbody.IReportBody;
import com.fenvolin.lib.analysis.util.CommonUtil;

import org.json.JSONObject;

/**
 * 日志逻辑实体
 * 
 */
public class UserLog extends AnalysisLog{

	private static final Logger logger = CommonUtil.getDefaultLogger();

	// 日志的事件ID
	public String eventId;
	
	// 日志的优先级，默认为0
	public int priority;
	
	// 日志的日期
	public long date;
	
	// 上报策略
	public int reportPolicy = 1;
	
	// 日志extra字段信息
	public String content;
	
	
	public UserLog() {}
	
	public UserLog(IReportBody analysisBody, int reportPolicy,int priority) {
		JSONObject jsonObject = analysisBody.getReportJsonData();
		if(jsonObject != null) {
			// If the body returns no JSON, content stays null.
			this.content = CommonUtil.hideInfo(jsonObject.toString());
		}

		this.reportPolicy = reportPolicy;
		this.date = System.currentTimeMillis();
		this.eventId = analysisBody.getEventId();
		this.priority = priority;
	}
	
	public UserLog(IReportBody analysisBody,  int reportPolicy) {
		this(analysisBody, reportPolicy, 0);
	}
	
	/**
	 * json返回格式
	 */
	public String toJson() {
		JSONObject json = null;
		try {
			if (!TextUtils.isEmpty(this.content)){
				json = new JSONObject(this.content);
			}
			else {
				// This literal is not valid JSON, so empty content makes the constructor throw,
				// the error is logged, and toJson returns null.
				json = new JSONObject("append date params error:");
			}
		} catch (Exception e) {
			logger.d("append date params error:"+e);
		} 
		return json == null ? null : json.toString();
	}
	
	@Override
	public String toString() {
		return "reportPolicy:" + reportPolicy +"," + " content:" + CommonUtil.revealInfo(content);
	}
}
