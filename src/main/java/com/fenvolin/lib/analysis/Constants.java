/*
 * Holds the analysis library's shared keys and values: environment base addresses, endpoint URLs,
 * SQLite table and column names, report-status codes and other key strings. The four table classes
 * all extend DbTable, so each table also carries BaseColumns._ID plus the date, cur_process and
 * report_status columns. RequestUrl joins HOST with each path once, when that nested class is
 * first initialized, so HOST must be settled before any URL is read.
 */
package com.fenvolin.lib.analysis;

import android.provider.BaseColumns;

import com.fenvolin.lib.statistics.AppContextHolder;

public class Constants {
    public static final String VERSION = "3.3.0";

    public static final String COMMON_KID = "3.0.1";

    public static final String DATABASE_NAME = "analysis.db";

    public static final String KEY_AUTO_TEST = "IS_AUTO_TEST";

    public static final String BROADCAST_ACTION_SEND = "com.fenvolin.app.staticalConfigurationTool";

    public static final String CUID = "key_cuid";

    public static final String SUID = "key_suid";

    /**
     * Values stored in the report_status column; CrashHandler writes REPORT_STATUS_UNREPORT when
     * it inserts a crash row.
     */
    public static final int REPORT_STATUS_UNREPORT = 0;

    public static final int REPORT_STATUS_REPORTING = 1;

    public static final int APPSTATUS_BACKGROUND = 0;

    public static final int APPSTATUS_FOREGROUND = 1;

    public static final String ACTION_APP_STATUS_CHANGED = "qualator.intent.action.APPSTATUS_CHANGED";

    public static final String EXTRA_APPSTATUS = "appStatus";

    public static final String SESSION_ID = "session_id";

    public static final String SESSION_SAVE_TIME = "session_save_time";

    /**
     * Of the four environment base addresses, only ENV_ONLINE and ENV_TEST are referenced here, as
     * the starting HOST and the test-mode override.
     */
    public static final String ENV_ONLINE = "https://analytics.example";

    public static final String ENV_PRE = "http://10.2.128.56:8080";

    public static final String ENV_DEV = "http://172.16.196.146:8080";

    public static final String ENV_TEST = "http://10.1.121.173:8080";

    /**
     * Base address for every RequestUrl entry; it is mutable, and the static block in RequestUrl
     * sets it to ENV_TEST when AppContextHolder.isTestEnv is set, before the URLs are built.
     */
    public static String HOST = ENV_ONLINE;

    public static final String ANALYSIS_APP_KEY = "YOUR_ANALYSIS_APP_KEY";

    /**
     * Millisecond value, 30000 being 30 seconds; it is a non-final static, so callers can change
     * it at run time.
     */
    public static long mContinueSessionMillis = 30000;


    /**
     * Each endpoint is a plain concatenation; for example, with HOST left at ENV_ONLINE the crash
     * URL is ENV_ONLINE followed by /uas/uas_rt_crash/upload.do. The fields are non-final, so they
     * can also be overwritten directly.
     */
    public static class RequestUrl {

        static{
            // Static initializers run in textual order, so this block must stay above the URL
            // fields for them to see the test host. isTestEnv is read only once, at first use of
            // RequestUrl; later changes to it or to HOST leave the URLs as they were built.
            HOST = AppContextHolder.isTestEnv ? ENV_TEST : HOST ;
        }

        public static String REQUEST_URL_REPORT = HOST + "/uas/uas_di_trans/upload.do";

        public static String REQUEST_URL_CRASH_REPORT = HOST + "/uas/uas_rt_crash/upload.do";

        public static String REQUEST_URL_GET_CONF = HOST + "/system/conf.do";

        public static String REQUEST_URL_GET_DESC = HOST + "/bi/bi_getdesc.do";

        public static String REQUEST_URL_DEFINE = HOST + "/bi/bi_defineEvent.do";

        public static String REQUEST_URL_APM_REPORT = HOST + "/uas/apm/upload.do";

        public static String REQUEST_URL_BASIC_REPORT = HOST + "/uas/uas_rt_common/upload.do";

        public static String REQUEST_URL_LOG_REPORT = HOST + "/log_file/upload.do?callback=a";

        public static String REQUEST_URL_LOG_INTEGRITY = HOST + "/uas/log_check/upload.do";
    }


    /**
     * Base for every table class; implementing BaseColumns adds _ID, which CrashHandler uses as
     * query column 0 and as the sort order.
     */
    public static class DbTable implements BaseColumns {
        public static final String FILED_DATE = "date";

        public static final String FILED_CUR_PROCESS = "cur_process";

        /**
         * 上报状态，0--未上报，1--上报中
         */
        public static final String FILED_REPORT_STATUS = "report_status";
    }

    public static final class AnalysisTable extends DbTable {
        public static final String TABLE_NAME = "analysis";

        public static final String FILED_EVENTID = "enent_id";

        public static final String FILED_REPORT_POLICY = "report_policy";

        // 事件类容
        public static final String FILED_DATATCONTENT = "data_content";
    }

    public static final class APMTable extends DbTable {
        public static final String TABLE_NAME = "apm";

        public static final String FILED_EVENTID = "enent_id";

        // 优先级
        public static final String FILED_PRIORITY = "priority";

        public static final String FILED_REPORT_POLICY = "report_policy";

        // 事件类容
        public static final String FILED_DATATCONTENT = "data_content";
    }

    /**
     * In crash rows, device_info holds the device JSON passed through CommonUtil.hideInfo. The
     * crash column holds either a crash file path or, when no file could be written, the stack
     * text itself; CrashLog tells the two apart by the .crash- file-name prefix.
     */
    public static final class CrashTable extends DbTable {

        public static final String TABLE_NAME = "crash";

        public static final String FILED_LOG_INFO = "device_info";

        public static final String FIELD_CRASH = "crash";

    }

    public static final class BasicLogTable extends DbTable {

        public static final String TABLE_NAME = "basic";

        public static final String FILED_LOG_TYPE = "log_type";

        public static final String FILED_REPORT_POLICY = "report_policy";

        public static final String FILED_PRIORITY = "priority";

        // 日志内容
        public static final String FILED_DATATCONTENT = "content";
    }

    public static final class ReportAction {
        public static final String ACTION_LAUNCH = "launch";
        public static final String ACTION_SESSION = "session";
        public static final String ACTION_EVENT = "event";
        public static final String ACTION_APM = "apm";
    }
}
