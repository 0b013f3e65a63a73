/*
 * Describes one trace record: page, event id, three string arguments, a string map of extra
 * arguments, timestamp, failure flag and report type. All fields are final and come from a
 * TraceBuilder. The builder's defaults are event id -1, page Page_UT, an empty args map, an empty
 * timestamp, not failed, and BATCH. The args map is passed by reference, so a built TraceInfo and
 * its builder share it.
 */
package com.jalnelix.android.lib.ut.bean;

import android.support.annotation.NonNull;

import com.jalnelix.android.lib.ut.core.ReportType;
import com.qualator.framework.annotation.Export;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * [eventId] [page] [arg1] [arg2] [arg3] [args] [localTimestamp] [failed] [type]
 */
@Export
public class TraceInfo implements Serializable {

    /**
     * spm中间段.
     * 建议必须使用当前Tab的名称,如: Page_MerchantPurse
     * 对于弹层(Dialog)等页面,使用最新向下的一个Tab名称作为page.
     */
    public final String page;

    /**
     * 事件id. 如-9999,19999
     */
    public final int eventId;

    /**
     * 组件标示/业务标示 | 如商品id,直播id等. | SPM第三段值
     */
    public final String arg1;

    /**
     * 坑位标示|位置信息 | SPM第四段值
     */
    public final String arg2;

    /**
     * pvid/favid .如 pvid,favid等透传埋点,此埋点实际无意义,仅为存储数据
     */
    public final String arg3;

    /**
     * 其他参数
     */
    public final HashMap<String, String> args;

    /**
     * 日志时间戳
     */
    public final String localTimestamp;

    /**
     * 日志是否失败
     */
    public final boolean failed;

    /**
     * 日志报送方式
     */
    public final ReportType type;


    /**
     * Because args is shared, calling setArgs on the builder after build() also adds entries to
     * the TraceInfo already built.
     */
    private TraceInfo(TraceBuilder builder) {
        eventId = builder.eventId;
        page = builder.page;
        arg1 = builder.arg1;
        arg2 = builder.arg2;
        arg3 = builder.arg3;
        args = builder.args;
        localTimestamp = builder.localTimestamp;
        failed = builder.failed;
        type = builder.type;
    }

    @Export
    public static class TraceBuilder implements Serializable {
        private int eventId = -1;
        @NonNull
        private String page = "Page_UT";
        private String arg1;
        private String arg2;
        private String arg3;
        /**
         * Unlike the args in UTEventInfo's builder, this map is merged into: each setArgs call
         * adds to it instead of replacing it.
         */
        private HashMap<String, String> args = new HashMap<>();
        private String localTimestamp = "";
        /**
         * Defaults to false, meaning a successful trace.
         */
        private boolean failed;
        private ReportType type = ReportType.BATCH;

        public TraceBuilder setPage(@NonNull String page) {
            this.page = page;
            return this;
        }

        public TraceBuilder setEventId(int eventId) {
            this.eventId = eventId;
            return this;
        }

        public TraceBuilder setArgs(Map<String, String> args) {
            // Null is ignored, and keys already present take the new map's values. For example,
            // {a=1} followed by setArgs({a=2, b=3}) leaves {a=2, b=3}.
            if (args != null) {
                this.args.putAll(args);
            }
            return this;
        }

        public TraceBuilder setArg1(String arg1) {
            this.arg1 = arg1;
            return this;
        }

        public TraceBuilder setArg2(String arg2) {
            this.arg2 = arg2;
            return this;
        }

        public TraceBuilder setArg3(String arg3) {
            this.arg3 = arg3;
            return this;
        }

        /**
         * Stored as given, including null; the default is an empty string.
         */
        public TraceBuilder setLocalTimestamp(String localTimestamp) {
            this.localTimestamp = localTimestamp;
            return this;
        }

        public TraceBuilder setReportType(ReportType type) {
            this.type = type;
            return this;
        }

        public TraceBuilder setSuccess(boolean success) {
            // The builder stores the inverse, so setSuccess(true) stores failed=false, and that
            // value is copied into TraceInfo.failed.
            this.failed = !success;
            return this;
        }

        @Deprecated
        public void setFailed(boolean failed) {
            this.failed = failed;
        }

        public TraceInfo build() {
            return new TraceInfo(this);
        }

        @Override
        public String toString() {
            return "TraceBuilder{" +
                    "eventId=" + eventId +
                    ", page='" + page + '\'' +
                    ", arg1='" + arg1 + '\'' +
                    ", arg2='" + arg2 + '\'' +
                    ", arg3='" + arg3 + '\'' +
                    ", args=" + args +
                    ", localTimestamp='" + localTimestamp + '\'' +
                    ", failed=" + failed +
                    ", type=" + type +
                    '}';
        }
    }
}
