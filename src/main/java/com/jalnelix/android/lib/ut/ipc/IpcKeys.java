/*
 * Holds fixed key strings, split into general keys and a nested EventKeys set for event fields.
 * The nested keyPage has the same value as the outer keyPage, so both address the same entry in
 * whatever map or Bundle they index.
 */
package com.jalnelix.android.lib.ut.ipc;

public class IpcKeys {

    public final static String KEY_VALUE = "key_value";

    public final static String keyProperties = "key_properties";
    public final static String keyPage = "key_page";
    public final static String keyTraceInfo = "key_trace_info";
    public final static String keyUserId = "key_user_id";
    public final static String keyFormatUserId = "key_format_user_id";
    public final static String keyUserPhoneNumber = "key_user_phone_number";
    public final static String keyThrowable = "key_throwable";
    public final static String keyPushChannel = "key_push_channel";
    public final static String keyPageName = "key_page_name";
    public final static String keyModuleName = "key_module_name";

    /**
     * These keys must stay distinct from the outer ones, except keyPage. A Bundle holds only one
     * value per key, so two different keys with the same string would overwrite each other.
     */
    public static class EventKeys {
        public final static String keyEventId = "key_event_id";
        public final static String keyPage = "key_page";
        public final static String keyArg1 = "key_arg1";
        public final static String keyArg2 = "key_arg2";
        public final static String keyArg3 = "key_arg3";
        public final static String keyArgs = "key_args";
        public final static String keyLocalTimestamp = "key_localTimestamp";
        public final static String keySuccess = "key_success";
        public final static String keyReportType = "key_report_type";
        public final static String keyModule = "key_module";
    }
}
