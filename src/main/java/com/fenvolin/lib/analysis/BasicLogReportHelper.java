/*
 * Stores basic and custom analytics events as rows of the "basic" SQLite table and later turns
 * stored rows into one batched HTTP upload. The two post methods record the call on the caller's
 * thread, then build a report body on a background executor and hand a UserLog to addAnalysisLog.
 * The overridden hooks supply the row insert, the row query, an extra upload condition and the
 * HTTP request. A lazily built header map is shared by every request this singleton creates.
 */
package com.fenvolin.lib.analysis;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.log.LoggerConfig;
import com.fenvolin.lib.analysis.reportbody.BasicLogReportBody;
import com.fenvolin.lib.analysis.reportbody.CustomLogReportBody;
import com.fenvolin.lib.analysis.request.http.BaseHttpRequest;
import com.fenvolin.lib.analysis.request.http.BasicLogHttpRequest;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AnalysisCommonHeader;
import com.fenvolin.lib.statistics.KDEntity;
import com.fenvolin.lib.statistics.KDEntityHelper;
import com.fenvolin.lib.statistics.CommonParams;
import com.fenvolin.lib.statistics.AppContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *用于上报规定的基础日志的工具类
 *
 */
public class BasicLogReportHelper extends AbsReportHelper<UserLog> {

	/**
	 * Column positions in the projection used by optionUserLogList: _id 0, date 1, content 2,
	 * report_policy 3, cur_process 4.
	 */
	public static final int INDEX_FILED_REPORT_POLICY = 3;
	public static final int INDEX_FILED_DATATCONTENT = 2;
	public static final int INDEX_FILED_PROCESS = 4;
	/**
	 * Built by constructCommonHeader on the first constructHttpRequest call and reused after that.
	 * If the context was null at that time it stays null, so the next call tries again.
	 */
	private HashMap<String, String>  mHeaders = null;
    //日志记录器实例化时，tableName设定为"basic"
    private BasicLogReportHelper() {
    	// Table name passed to the base class; the insert and query below name the same "basic"
    	// table directly.
    	super("basic");
    }
    
    /**
     * 日志记录器实例对象静态内部对象
     *
     */
    private static class SingletonHolder {
        /**
         * Created when getInstance first touches SingletonHolder; JVM class initialization runs
         * this only once, even with concurrent first calls.
         */
        private static BasicLogReportHelper mInstance = new BasicLogReportHelper();
    }

    public static BasicLogReportHelper getInstance() {
        return SingletonHolder.mInstance;
    }

    public static final String LOG_BROADCAST_RECEIVE = "300012";
    public static final String LOG_UPLOAD_SUCCESS = "300013";

    /**
     * 处理自定义事件
     */
    public void postCustomEvent(final String appKey, final String id, final String map,
                                  final Map<String, String> extension, final String pageName, final String spmid, final int reportPolicy,
                                  final int priority) {
        // The call is recorded before the event is queued, so it is counted even if the background
        // insert later fails.
        mLogCheckManager.setAnalysisCallCount(1);

        // Body construction and the database insert run off the caller's thread; the parameters
        // are final so the Runnable can capture them.
        ThreadExecutorsCollection.execute(mTableName, new Runnable() {
            @Override
            public void run() {
                CustomLogReportBody body = new CustomLogReportBody(appKey, id, map, extension, pageName, spmid);
                addAnalysisLog(new UserLog(body, reportPolicy, priority));
            }
        });
    }

    /**
     * 处理基础事件
     */
    public void postBasicEvent(final String eventId, final int reportPolicy, final Map<String, String> params) {
    	mLogCheckManager.setAnalysisCallCount(1);

    	ThreadExecutorsCollection.execute(mTableName, new Runnable() {
        	@Override
        	public void run() {
        		BasicLogReportBody body = new BasicLogReportBody(eventId, params);
        		// This UserLog constructor takes no priority, unlike the custom-event path.
        		addAnalysisLog(new UserLog(body, reportPolicy));
        	}
        });
    }

    /**
     * 判断日志记录器实例是否存在
     */
    public static boolean isReportHandlerNotNull() {
        return (SingletonHolder.mInstance != null) ? true : false;
    }

	@Override
	protected long doAddAnalysisLog(UserLog userLog) {
		CommonUtil.mLogger.d("basic: start to insert one basic log");
		// -1 is the result when the insert throws; SQLiteDatabase.insert also returns -1 on
		// failure, so ret < 0 covers both cases.
		long ret = -1;
		boolean needReveal = true;
		try {
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("content", userLog.content);
			values.put("date", userLog.date);
			values.put("report_status", 0);
			values.put("report_policy", userLog.reportPolicy);
			values.put("log_type", userLog.eventId);
			values.put("priority", userLog.priority);
			// Stores which process wrote the row; optionUserLogList reads it back into curProcess.
			values.put("cur_process", CommonUtil.getCurProcessName(AppContextHolder.context));
			ret = db.insert("basic", null, values);
			if (LoggerConfig.isEnable()) {
				CommonUtil.mLogger.d("has insert one basic log：[" + userLog.toString() + "]");
			}
		} catch (Exception e) {
			CommonUtil.mLogger.d("insert basic log error" + e);
		} finally {
			//上报策略为0且插入失败时，对日志内容调用revealInfo处理
			needReveal = (userLog.reportPolicy == 0);
			if (ret < 0 && needReveal) {
				userLog.content = CommonUtil.revealInfo(userLog.content);
			}
			// Runs in finally, so the handler is called after a successful insert and after an
			// exception, with ret -1 in the latter case.
			handleResultAfterInsertDatabase(needReveal, ret, userLog);
		}
		return ret;
	}

    @Override
    protected List<UserLog> optionUserLogList(SQLiteDatabase db, String reportPolicySql) {
    	Cursor cursor = null;
        List<UserLog> list = null;
 	    // Rows matching the caller's policy filter come back ordered by report_policy, then _id,
 	    // and capped at MAX_REPORT_COUNT, which is turned into the string limit that query
 	    // expects.
 	    cursor = db.query("basic", new String[]{"_id", "date", "content", "report_policy", "cur_process"},
				reportPolicySql, null, null, null, "report_policy,_id",
				MAX_REPORT_COUNT + "");
 	    // A null cursor makes the method return null rather than an empty list.
 	    if (cursor != null) {
 	    	list = new ArrayList<UserLog>();
 	    	while (cursor.moveToNext()) {
				UserLog userLog = new UserLog();
				userLog.id = cursor.getLong(0);
				// Stored content goes through revealInfo on the way out before it is reported.
				userLog.content = CommonUtil.revealInfo(cursor.getString(INDEX_FILED_DATATCONTENT));
				userLog.date = cursor.getLong(1);
				userLog.curProcess = cursor.getString(INDEX_FILED_PROCESS);
				list.add(userLog);
			}
 	    	cursor.close();
 	    }
 	    return list;
    }

	@Override
	protected BaseHttpRequest constructHttpRequest(List<UserLog> userLogList) {
		// A JSONException leaves params without the "common" entry, and the request is still built
		// and returned.
		Map<String, String> params = new HashMap<String, String>();
		try {
			JSONArray jarray = new JSONArray();
			for (UserLog userLog : userLogList) {
				// Each log's toJson string is parsed back into an object, so the array holds
				// nested JSON objects rather than quoted strings.
				JSONObject json = new JSONObject(userLog.toJson());
				jarray.put(json);
			}
			params.put("common", jarray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mHeaders == null) {
			mHeaders = constructCommonHeader(AppContextHolder.context);
		}

		// Uses the same URL that getHttpUrl returns.
		BasicLogHttpRequest request = new BasicLogHttpRequest(AppContextHolder.context, mHeaders, Constants.RequestUrl.REQUEST_URL_BASIC_REPORT);
		request.addParams(params);
		return request;
	}

	@Override
	protected String getHttpUrl() {
		return Constants.RequestUrl.REQUEST_URL_BASIC_REPORT;
	}

	@Override
	protected boolean checkOtherCondition() {
		boolean ret = true;
		KDEntity kdEntity = KDEntityHelper.getKDEntity(AppContextHolder.context);
		// The upload is refused only when there is neither a valid KDEntity nor a non-empty
		// CommonParams.suid; either one alone lets it go ahead.
		if ((kdEntity == null || !kdEntity.isValid()) && TextUtils.isEmpty(CommonParams.suid)) {
			CommonUtil.mLogger.d("APM: AbsReportHelper.java checkReportCondition(): report error: suid is null");
			ret = false;
		}
		return ret;
	}

	private HashMap<String, String>  constructCommonHeader(Context context) {
		HashMap<String, String> headers = null;
		// With a null context no map is built and null is returned. The calls inside read
		// AppContextHolder.context rather than the argument, apart from getResources.
		if (null != context) {
			headers = new HashMap<String, String>();
	        headers.put("imsi", AnalysisCommonHeader.getIMSI(AppContextHolder.context));
			headers.put("mac", AnalysisCommonHeader.getLocalMacAddress(AppContextHolder.context));
			headers.put("sdk_version", "3.3.0");
			headers.put("platform", "android");
			headers.put("app_id", AppContextHolder.context.getPackageName());
			headers.put("version", AnalysisCommonHeader.getAppVersion(AppContextHolder.context));
			headers.put("channel", AnalysisCommonHeader.getAppChannel(AppContextHolder.context));
			// Spaces in brand and model become underscores, so a model "ABC 10" is sent as
			// "ABC_10".
			headers.put("brand", Build.BRAND.replaceAll(" ", "_"));
			headers.put("mid", Build.MODEL.replaceAll(" ", "_"));
			headers.put("w", AnalysisCommonHeader.getScreenWidth(AppContextHolder.context) + "");// 宽
			headers.put("h", AnalysisCommonHeader.getScreenHeight(AppContextHolder.context) + "");// 高
			headers.put("os", Build.VERSION.SDK_INT+""); // Android版本
			Resources res = context.getResources();
			// dpi is left out when getResources returns null.
			if (res != null) {
				headers.put("dpi", String.valueOf(res.getDisplayMetrics().densityDpi));
			}
			headers.put("imei", AnalysisCommonHeader.getIMEI(AppContextHolder.context));
		}
        return headers;
	}
}
