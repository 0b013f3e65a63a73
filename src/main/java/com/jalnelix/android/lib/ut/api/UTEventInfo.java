/*
 * Describes one event to log: page, numeric event id, three string arguments, a JSON object of
 * extra arguments, module, timestamp, success flag and report type. All fields are final and are
 * set once from a Builder. The Builder's defaults are page Page_UT, event id -1, an empty args
 * object, empty module and timestamp, success true and BATCH reporting. The args JSONObject stays
 * mutable and is the same object the builder holds.
 */
package com.jalnelix.android.lib.ut.api;

import android.support.annotation.NonNull;

import com.jalnelix.android.lib.ut.core.ReportType;
import com.jalnelix.android.lib.ut.util.UTUtils;
import com.qualator.framework.annotation.Export;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

@Export
public class UTEventInfo implements Serializable {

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
     * 日志时间戳
     */
    public final String localTimestamp;

    /**
     * 日志成功或失败
     */
    public final boolean success;

    /**
     * 日志报送方式
     */
    public final ReportType type;

    /**
     * json格式的其他参数
     */
    public final JSONObject args;
    /** The module the event belongs to; empty unless set. */
    public final String module;


    /**
     * Copies references, so two events built from one builder share the same args JSONObject.
     */
    private UTEventInfo(Builder builder) {
        eventId = builder.eventId;
        page = builder.page;
        arg1 = builder.arg1;
        arg2 = builder.arg2;
        arg3 = builder.arg3;
        args = builder.args;
        module = builder.module;
        localTimestamp = builder.localTimestamp;
        success = builder.success;
        type = builder.type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Export
    public static class Builder implements Serializable {
        private String page = "Page_UT";
        /**
         * Stays -1 unless setEventId is called.
         */
        private int eventId = -1;
        private String arg1;
        private String arg2;
        private String arg3;
        /**
         * Starts as an empty object. setArgs(JSONObject) ignores null, and setArgs(Map) ignores
         * null or empty maps; in both cases the previous value is kept.
         */
        private JSONObject args = new JSONObject();
        private String module = "";
        private String localTimestamp = "";
        private boolean success = true;
        private ReportType type = ReportType.BATCH;

        public Builder setPage(@NonNull String page) {
            this.page = page;
            return this;
        }

        public Builder setEventId(int eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder setArgs(JSONObject args) {
            // A null object keeps the current args instead of clearing them. A non-null one
            // replaces them whole, with no merging.
            if (args != null) {
                this.args = args;
            }
            return this;
        }

        public Builder setArgs(Map<String, ?> map) {
            // Null or empty maps are skipped, so passing an empty map does not clear earlier args.
            // Otherwise the map goes through UTUtils.filter, and its result replaces args.
            if (map != null && !map.isEmpty()) {
                this.args = UTUtils.filter(map);
            }
            return this;
        }

        public Builder setArg1(String arg1) {
            this.arg1 = arg1;
            return this;
        }

        public Builder setArg2(String arg2) {
            this.arg2 = arg2;
            return this;
        }

        public Builder setArg3(String arg3) {
            this.arg3 = arg3;
            return this;
        }

        /**
         * Stored as decimal text, so 12345L becomes "12345". Without this call the timestamp stays
         * an empty string.
         */
        public Builder setTimestamp(long timestamp) {
            this.localTimestamp = String.valueOf(timestamp);
            return this;
        }

        public Builder setReportType(ReportType type) {
            this.type = type;
            return this;
        }

        /**
         * Null is stored as given and replaces the empty default.
         */
        public Builder setModule(String module) {
            this.module = module;
            return this;
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public UTEventInfo build() {
            return new UTEventInfo(this);
        }
    }
}
