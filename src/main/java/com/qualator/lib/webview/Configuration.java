/*
 * Carries web view settings from setup to the code that reads them. Callers chain Builder setters,
 * each storing one value and returning the builder, then build() copies every builder field into a
 * new Configuration. Unset values keep the builder's defaults: false for the flags, 0 for the
 * launch option and null for the references. Configuration has getters only, so builder changes
 * after build() do not reach an already built instance. The identifier map it returns can still be
 * changed by callers.
 */
package com.qualator.lib.webview;

import android.content.Context;

import androidx.collection.ArrayMap;

import java.util.Map;

public class Configuration {

    private boolean mDebug;
    private Context mAppContext;

    /**
     * Gets exactly one entry in the constructor, the builder's package name mapped to its
     * identifier. If appIdentifier was never called, both key and value are null.
     */
    private ArrayMap<String, String> mAppIdentifier = new ArrayMap<>();

    private String mAppId;

    private WDWebX5.ConfigCallback mConfigCallback;

    private ITbsTraceCallback mTraceCallback;

    /**
     * 是否需要额外的http header
     */
    private boolean mNeedAdditionalHttpHeaders;

    private int mLaunchOption;

    /**
     * 是否禁止x5初始化
     */
    private boolean mForbidX5Init;

    private TbsCoreInfo x5File;


    private boolean closeAutoDownload;

    /**
     * Reads the builder's package-private fields directly. The context is stored exactly as it was
     * passed to the builder, without switching to the application context.
     */
    public Configuration(Builder builder) {
        mAppId = builder.mAppId;
        mAppIdentifier.put(builder.mPackageName, builder.mIdentifier);
        mDebug = builder.mDebug;
        mAppContext = builder.mAppContext;
        this.mNeedAdditionalHttpHeaders = builder.mNeedAdditionalHttpHeaders;
        this.mConfigCallback = builder.mCallback;
        this.mTraceCallback = builder.mTbsTraceCallback;
        this.mLaunchOption = builder.mLaunchOption;
        this.mForbidX5Init = builder.mForbidX5Init;
        this.x5File = builder.x5File;
        this.closeAutoDownload = builder.closeAutoDownload;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    /**
     * Returns the map itself rather than a copy, so entries a caller adds or removes change this
     * configuration for every later reader.
     */
    public Map<String, String> getAppIdentifier() {
        return mAppIdentifier;
    }

    public String getAppId() {
        return mAppId;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public WDWebX5.ConfigCallback getConfigCallback() {
        return mConfigCallback;
    }

    public ITbsTraceCallback getTbsTraceCallback() {
        return mTraceCallback;
    }

    public boolean needAdditionalHttpHeaders() {
        return mNeedAdditionalHttpHeaders;
    }

    public int getLaunchOption() {
        return mLaunchOption;
    }

    public boolean forbidX5Init() {
        return mForbidX5Init;
    }

    public TbsCoreInfo getX5File() {
        return x5File;
    }

    public boolean isCloseAutoDownload() {
        return closeAutoDownload;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Fields are package-private so the Configuration constructor can copy them without getters.
     * Calling a setter twice keeps the last value, and nothing is validated before build().
     */
    public static class Builder {

        boolean mDebug = false;
        Context mAppContext;
        String mAppId;
        boolean mNeedAdditionalHttpHeaders = false;
        WDWebX5.ConfigCallback mCallback;
        ITbsTraceCallback mTbsTraceCallback;

        String mPackageName;

        String mIdentifier;

        int mLaunchOption = 0;

        boolean mForbidX5Init = false;

        TbsCoreInfo x5File;

        boolean closeAutoDownload;

        public Builder(Context context) {
            this.mAppContext = context;
        }

        public Builder debug(boolean debug) {
            this.mDebug = debug;
            return this;
        }

        public Builder appId(String appId) {
            this.mAppId = appId;
            return this;
        }

        /**
         * Both values are stored together and become the single entry of the built configuration's
         * identifier map, with the package name as the key.
         */
        public Builder appIdentifier(String packageName, String identifier) {
            this.mPackageName = packageName;
            this.mIdentifier = identifier;
            return this;
        }

        public Builder configCallback(WDWebX5.ConfigCallback callback) {
            this.mCallback = callback;
            return this;
        }

        public Builder tbsTraceCallback(ITbsTraceCallback tbsTraceCallback) {
            this.mTbsTraceCallback = tbsTraceCallback;
            return this;
        }

        public Builder additionalHttpHeaders(boolean needed) {
            this.mNeedAdditionalHttpHeaders = needed;
            return this;
        }

        public Builder launchOption(int launchOption){
            this.mLaunchOption = launchOption;
            return this;
        }

        public Builder forbidX5Init(boolean forbidX5Init){
            this.mForbidX5Init = forbidX5Init;
            return this;
        }

        public Builder setX5File(TbsCoreInfo x5File) {
            this.x5File = x5File;
            return this;
        }

        public Builder setCloseAutoDownload(boolean closeAutoDownload) {
            this.closeAutoDownload = closeAutoDownload;
            return this;
        }

        /**
         * Each call makes a new Configuration from the builder's current values, so one builder
         * can be reused or adjusted and built again.
         */
        public Configuration build() {
            return new Configuration(this);
        }
    }
}
