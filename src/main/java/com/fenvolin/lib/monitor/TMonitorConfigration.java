/*
 * Holds the monitor settings: the Bugly and MTA app keys, crash-capture switches for Bugly and
 * MTA, the MTA delay and enable flags, an optional CustomerConfig and a set of excluded process
 * names. The constructor takes a Builder, and build passes the Builder to it; the constructor
 * copies every Builder field once, and afterwards the instance offers only getters. User ID and
 * app channel come from the CustomerConfig when one was set. Otherwise they come from static
 * values shared by all instances and written by setCustomerConfig, which also pushes non-empty
 * values to Bugly's CrashReport.
 */
package com.fenvolin.lib.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Set;

public class TMonitorConfigration {
    /** 上报腾讯bugly账号的 AppKey */
    private String buglyAppKey;
    /** 上报到自己mta账号的 AppKey */
    private String mtaAPPKey;
    /** 是否开启bugly的 Native 异常捕获功能 */
    private boolean isBuglyNativeCrashEnable = false;
    /** 是否开启bugly的 ANR 异常捕获功能 */
    private boolean isBuglyANREnable = false;
    /** 是否开启 mta 的 native 异常捕获功能 */
    private boolean isMTANativeCrashEnable = false;
    /** 是否开启 mta 的 Java 异常捕获功能 */
    private boolean isMTAJavaCrashEnable = false;

    /** 是否延迟初始化MTA */
    private boolean isMTADelayInit = false;
    /** 是否开启mta */
    private boolean isMTAEnable = false;

    /** 自定义用户ID的创建类，详见 {@link #setCustomerConfig(Context, String, String)} 备注 */
    private CustomerConfig customerConfigCreator;
    /** 排除的进程名集合 */
    private Set<String> excludeProcessSet;

    /**
     * Every field is overwritten from the builder, so the field initializers above never take
     * effect; for example, a default Builder yields Bugly native-crash and ANR capture true and
     * both MTA crash switches false.
     */
    public TMonitorConfigration(Builder builder) {
        this.mtaAPPKey = builder.mtaAppKey;
        this.buglyAppKey = builder.buglyAppKey;
        this.isBuglyNativeCrashEnable = builder.buglyNativeCrashEnable;
        this.isBuglyANREnable = builder.buglyANREnable;
        this.isMTANativeCrashEnable = builder.mtaNativeCrashEnable;
        this.isMTAJavaCrashEnable = builder.mtaJavaCrashEnable;
        this.customerConfigCreator = builder.customerConfigCreator;
        this.excludeProcessSet = builder.excludeProcessSet;
        this.isMTADelayInit = builder.mtaDelayInit;
        this.isMTAEnable = builder.mtaEnable;
    }

    public String mtaAPPKey() {
        return mtaAPPKey;
    }

    public String buglyAppKey() {
        return buglyAppKey;
    }

    public boolean isBuglyNativeCrashEnable() {
        return isBuglyNativeCrashEnable;
    }

    public boolean isBuglyANREnable() {
        return isBuglyANREnable;
    }

    public boolean isMTANativeCrashEnable() {
        return isMTANativeCrashEnable;
    }

    public boolean isMTAJavaCrashEnable() {
        return isMTAJavaCrashEnable;
    }

    public boolean isMTADelayInit() {
        return isMTADelayInit;
    }

    public boolean isMTAEnable() {
        return isMTAEnable;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 针对Bugly自定义用户ID和自定义的AppChannel，如果用户ID和AppChannel固定的话，
    // 不用设置 CustomerConfig 也可以通过以下方法设置。
    // 比如为 userId 设置 hello，appChannel 设置为 channel：
    // <p>
    //     TMonitorConfigration.setCustomerConfig(mContext, "hello", "channel");
    // </p>
    ///////////////////////////////////////////////////////////////////////////

    private static String mUserID;
    /**
     * Static, so the user ID and channel set through setCustomerConfig apply to every
     * configuration instance that has no CustomerConfig.
     */
    private static String mAppChannel;

    /**
     * Forwards the user ID and channel to CrashReport only when non-empty, but stores both as
     * given, so an empty or null argument clears the stored value and the getters then fall back
     * to "default".
     */
    public static void setCustomerConfig(Context context, String userID, String appChannel) {
        if (!TextUtils.isEmpty(userID)) {
            CrashReport.setUserId(userID);
        }
        if (!TextUtils.isEmpty(appChannel)) {
            CrashReport.setAppChannel(context, appChannel);
        }
        mUserID = userID;
        mAppChannel = appChannel;
    }

    /**
     * A CustomerConfig takes precedence and its getUserID2 result is returned as is, even if null
     * or empty; without one, an empty stored ID becomes "default".
     */
    public String getUserID() {
        if (null != customerConfigCreator) {
            return customerConfigCreator.getUserID2();
        }
        return TextUtils.isEmpty(mUserID) ? "default" : mUserID;
    }

    public String getAppChannel() {
        if (null != customerConfigCreator) {
            return customerConfigCreator.getAppChannel2();
        }
        return TextUtils.isEmpty(mAppChannel) ? "default" : mAppChannel;
    }

    /**
     * Returns the same Set reference the Builder held, or null when setExcludeProcessSet was never
     * called.
     */
    public Set<String> excludeProcessSet() {
        return excludeProcessSet;
    }

    ///////////////////////////////////////////////////////////////////////////
    // builder
    ///////////////////////////////////////////////////////////////////////////

    public static final class Builder {
        private String buglyAppKey;
        private String mtaAppKey;
        /**
         * Bugly capture switches start enabled and all MTA switches start disabled, so MTA stays
         * off unless setMtaEnable(true) is called.
         */
        private boolean buglyNativeCrashEnable = true;
        private boolean buglyANREnable = true;
        private boolean mtaNativeCrashEnable = false;
        private boolean mtaJavaCrashEnable = false;
        private boolean mtaDelayInit = false;
        private boolean mtaEnable = false;
        private CustomerConfig customerConfigCreator;
        private Set<String> excludeProcessSet;

        public Builder setMtaAppKey(String mtaAppKey) {
            this.mtaAppKey = mtaAppKey;
            return this;
        }

        public Builder setBuglyAppKey(String buglyAppKey) {
            this.buglyAppKey = buglyAppKey;
            return this;
        }

        public Builder setBuglyNativeCrashEnable(boolean buglyNativeCrashEnable) {
            this.buglyNativeCrashEnable = buglyNativeCrashEnable;
            return this;
        }

        public Builder setMtaNativeCrashEnable(boolean mtaNativeCrashEnable) {
            this.mtaNativeCrashEnable = mtaNativeCrashEnable;
            return this;
        }

        public Builder setMtaJavaCrashEnable(boolean mtaJavaCrashEnable) {
            this.mtaJavaCrashEnable = mtaJavaCrashEnable;
            return this;
        }

        public Builder setBuglyANREnable(boolean buglyANREnable) {
            this.buglyANREnable = buglyANREnable;
            return this;
        }

        public Builder setMtaEnable(boolean mtaEnable) {
            this.mtaEnable = mtaEnable;
            return this;
        }

        public Builder setMtaDelayInit(boolean mtaDelayInit) {
            this.mtaDelayInit = mtaDelayInit;
            return this;
        }

        public Builder setCustomerConfigCreator(CustomerConfig customerConfigCreator) {
            this.customerConfigCreator = customerConfigCreator;
            return this;
        }

        public Builder setExcludeProcessSet(Set<String> excludeProcessSet) {
            this.excludeProcessSet = excludeProcessSet;
            return this;
        }

        /**
         * Each call creates a new configuration from the Builder's current values, so later setter
         * calls do not change configurations already built, apart from the shared exclude-process
         * Set object.
         */
        public TMonitorConfigration build() {
            return new TMonitorConfigration(this);
        }
    }

    /**
     * 为 Bugly 自定义用户ID和App渠道号
     */
    public interface CustomerConfig {
        /**
         * 获取自定义用户ID
         */
        String getUserID2();

        /**
         * 获取自定义渠道号
         */
        String getAppChannel2();
    }
}
