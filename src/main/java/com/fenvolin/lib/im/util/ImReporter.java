/*
 * Sends IM usage statistics and sampled session-monitoring events. The reportX methods for UI
 * actions resolve a string resource and broadcast it in an Intent through sendReport, using the
 * action obtained from IMUtils.ActionUtil. The reportSession methods share the static sessionId
 * and sampled fields. reportSessionStart rolls the sample and, when selected, creates the id. The
 * ping, duration, event, extra and end reports go to IMReportManager only while that session is
 * active, and end or error clears the id. A session must be started by reportSessionStart or
 * reportSessionRestored before the other session reports are sent.
 */
package com.fenvolin.lib.im.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.util.others.AppUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * IM数据上报
 */
public class ImReporter {
	private static final String KEY_ACTION = "action";
	private static final String KEY_TYPE = "type";
	private static final String KEY_ID = "id";
	private static final String KEY_MORE = "more";

	/**
	 * An empty value means no session; it is set only by refreshSession when sampled and cleared
	 * by reportSessionEnd and reportSessionError.
	 */
	private static String sessionId = "";

	/**
	 * Result of the last refreshSession roll; it starts true, but while sessionId is empty no
	 * session report is sent until a start runs.
	 */
	private static boolean sampled = true;

	//取样几率--sampled区分是否取样计算---平衡数据量
	private static final int PROB = 10;

	/**
	 * session_type 0 sends the report_chat_ string and 1 sends the report_chatgroup_ one; any
	 * other value sends nothing. A null context skips the report, as in every UI report below.
	 */
	public static void reportAudioPlay(Context context, int session_type) {
		if (context == null)
			return;
		if (session_type == 0) {
			sendReport(context, context.getString(R.string.report_chat_playaudio));
		} else if (session_type == 1) {
			sendReport(context, context.getString(R.string.report_chatgroup_playaudio));
		}
	}

	public static void reportAudioSend(Context context, int session_type) {
		if (context == null)
			return;
		if (session_type == 0) {
			sendReport(context, context.getString(R.string.report_chat_sendaudio));
		} else if (session_type == 1) {
			sendReport(context, context.getString(R.string.report_chatgroup_sendaudio));
		}
	}

	public static void reportAudioCancel(Context context, int session_type) {
		if (context == null)
			return;
		if (session_type == 0) {
			sendReport(context, context.getString(R.string.report_chat_cancelaudio));
		} else if (session_type == 1) {
			sendReport(context, context.getString(R.string.report_chatgroup_cancelaudio));
		}
	}

	public static void reportQuickMsgClick(Context context, int channelid) {
		if (context == null)
			return;
		sendReport(context, context.getString(R.string.report_quickmsg_click));
	}

	public static void reportQuickMsgSend(Context context, int channelid) {
		if (context == null)
			return;
		sendReport(context, context.getString(R.string.report_quickmsg_send));
	}

	public static void reportQuickMsgAdd(Context context, int channelid) {
		if (context == null)
			return;
		sendReport(context, context.getString(R.string.report_quickmsg_add));
	}

	public static void reportQuickMsgModify(Context context, int channelid) {
		if (context == null)
			return;
		sendReport(context, context.getString(R.string.report_quickmsg_modify));
	}

	public static void reportQuickMsgDelete(Context context, int channelid) {
		if (context == null)
			return;
		sendReport(context, context.getString(R.string.report_quickmsg_delete));
	}

	public static void reportOrderOpen(Context context, int channelid) {
		if (context == null)
			return;
		sendReport(context, context.getString(R.string.report_msgsource_order_open));
	}

	public static void reportOrderClick(Context context, int channelid) {
		if (context == null)
			return;
		sendReport(context, context.getString(R.string.report_msgsource_order_click));
	}

	public static void reportProductOpen(Context context, int channelid) {
		if (context == null)
			return;
		sendReport(context, context.getString(R.string.report_msgsource_product_open));
	}

	public static void reportProductClick(Context context, int channelid) {
		if (context == null)
			return;
		sendReport(context, context.getString(R.string.report_msgsource_product_click));
	}

	/**
	 * string_id is a string resource id resolved here; the report goes out with action BUSINESS
	 * instead of the CUSTOMER used by the other UI reports.
	 */
	public static void reportBusiness(Context context, int string_id) {
		if (context == null)
			return;
		sendReport(context, "BUSINESS", "im", "", context.getString(string_id));
	}

	/**
	 * Every UI report without its own action goes out with action CUSTOMER, type im and an empty
	 * id, and only the more extra varies. The broadcast action string is looked up from the
	 * context on each call.
	 */
	private static void sendReport(Context context, String more) {
		Intent intent = new Intent(IMUtils.ActionUtil.getReportBroadcastAction(context));
		intent.putExtra(KEY_ACTION, "CUSTOMER");
		intent.putExtra(KEY_TYPE, "im");
		intent.putExtra(KEY_ID, "");
		intent.putExtra(KEY_MORE, more);
		AppUtils2.sendBroadcastSafely(context, intent);
	}

	private static void sendReport(Context context, String action, String type, String id, String more) {
		Intent intent = new Intent(IMUtils.ActionUtil.getReportBroadcastAction(context));
		intent.putExtra(KEY_ACTION, action);
		intent.putExtra(KEY_TYPE, type);
		intent.putExtra(KEY_ID, id);
		intent.putExtra(KEY_MORE, more);
		AppUtils2.sendBroadcastSafely(context, intent);
	}

	////////////////////////////////////////////////////////////////////////////
	//						接待过程监控Session			  					  //
	////////////////////////////////////////////////////////////////////////////

	private static boolean isSessionActive() {
		// A session counts as active only if an id exists and the last roll selected it; both
		// checks are needed because an unsampled roll leaves sessionId unchanged.
		if (TextUtils.isEmpty(sessionId)) {
			return false;
		} else {
			return sampled;
		}
	}

	private static void refreshSession() {
		// A new Random is made on each call; sampled is true only when nextInt(10) returns 6, one
		// value out of 0..9, so about one roll in ten, which keeps the event volume down.
		Random random = new Random();
		sampled = 6 == random.nextInt(PROB);
		if (sampled) {
			long nlong = Math.abs(random.nextLong());
			// The id is the current millisecond time followed by the random number, so time 1000
			// and number 42 give "100042".
			sessionId = String.valueOf(System.currentTimeMillis()) + String.valueOf(nlong);
		}
	}

	/** [启动接待] */
	public static void reportSessionStart() {
		// Re-rolls on every start, so one started session can be sampled and the next not.
		refreshSession();

		if (!isSessionActive()) {
			return;
		}
		ImLog.debug("report:build sessionId: " + sessionId);
		// The event code is passed first and again after the session id, followed by the start
		// time and a single space as the last value.
		IMReportManager.getInstance().sendBackgroundEventReport("au2a3g.d4jcml3g.3fqkvdvx6r.0", sessionId,
		        "au2a3g.d4jcml3g.3fqkvdvx6r.0", "" + System.currentTimeMillis(), " ");
	}

	/** The IM session was already logged in (memory rebuilt after a crash): a session without an id starts one. */
	public static void reportSessionRestored() {
		// Starts only when no id is held. An unsampled roll leaves the id empty after an earlier
		// end, so repeated restores keep re-rolling until one is sampled.
		if (TextUtils.isEmpty(sessionId)) {
			reportSessionStart();
		}
	}

	/** [在线接待中 心跳] */
	public static void reportSessionPing() {
		if (!isSessionActive()) {
			return;
		}
		IMReportManager.getInstance().sendBackgroundEventReport("au2a3g.d4jcml3g.dc4ltedn29.0", sessionId,
		        "au2a3g.d4jcml3g.dc4ltedn29.0", Long.toString(System.currentTimeMillis()), " ");
	}

	/**
	 * [持续接待时间]
	 * 
	 * @param duration
	 *            毫秒
	 */
	public static void reportSessionDuration(long duration) {
		if (!isSessionActive()) {
			return;
		}
		// Same form as the other session events, with the duration in milliseconds added after the
		// timestamp.
		IMReportManager.getInstance().sendBackgroundEventReport("au2a3g.d4jcml3g.n51gvnp14i.0", sessionId,
		        "au2a3g.d4jcml3g.n51gvnp14i.0", Long.toString(System.currentTimeMillis()), Long.toString(duration),
		        " ");
	}

	/** [接待有-新消息 事件活跃] */
	public static void reportSessionEvent() {
		if (!isSessionActive()) {
			return;
		}
		IMReportManager.getInstance().sendBackgroundEventReport("au2a3g.d4jcml3g.ng43gqr529.0", sessionId,
		        "au2a3g.d4jcml3g.ng43gqr529.0", Long.toString(System.currentTimeMillis()), " ");
	}

	/** [会话中多方心跳] */
	public static void reportSessionExtra() {
		if (!isSessionActive()) {
			return;
		}
		IMReportManager.getInstance().sendBackgroundEventReport("au2a3g.d4jcml3g.uo59yn9udi.0", sessionId,
		        "au2a3g.d4jcml3g.uo59yn9udi.0", Long.toString(System.currentTimeMillis()), " ");
	}

	/** [接待下线] */
	public static void reportSessionEnd() {
		if (!isSessionActive()) {
			return;
		}
		IMReportManager.getInstance().sendBackgroundEventReport("au2a3g.d4jcml3g.85natyy14i.0", sessionId,
		        "au2a3g.d4jcml3g.85natyy14i.0", Long.toString(System.currentTimeMillis()), " ");
		// The id is cleared only after the end event, so that event still carries it; an inactive
		// session keeps whatever id it had.
		sessionId = "";
	}

	/**
	 * 上报错误并退出session
	 * @param errorcode
	 */
	public static void reportSessionError(String errorcode) {
		// Unlike the other session reports, this one is not gated by isSessionActive: it is sent
		// even when the session was not sampled or sessionId is empty, and it always clears the id
		// afterwards.
		Map<String, String> map = new HashMap<String, String>();
		map.put("loadsessionID", sessionId);
		map.put("active", "au2a3g.d4jcml3g.edy6p9cnmi.0");
		map.put("activetime", Long.toString(System.currentTimeMillis()));
		map.put("elapsedTime", " ");
		map.put("uid", " ");
		map.put("error", errorcode);
		IMReportManager.getInstance().sendBackgroundEventReport("au2a3g.d4jcml3g.edy6p9cnmi.0", map);
		sessionId = "";
	}

	/** 不做任何事 */
	public static void reportSessionIdle() {
	}
}
