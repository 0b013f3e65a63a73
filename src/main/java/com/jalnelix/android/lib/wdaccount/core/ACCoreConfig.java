/*
 * Holds the account-center configuration as one lazily created, process-wide instance that a
 * Builder fills in. Builder.build() fetches that instance and calls setup, which checks the
 * context, copies the options and then starts the monitor and JSON managers, the WeChat API when
 * an id is set, the one-click login SDK when quick login is on, and toasts. After that it clears
 * legacy stored data and only then raises the static init flag. Other code reads the options
 * through the getters, and isInit() tells whether setup has reached its end.
 */
package com.jalnelix.android.lib.wdaccount.core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.monitor.BjMonitorAdapter;
import com.jalnelix.android.lib.wdaccount.core.network.ACINetworkAdapter;
import com.jalnelix.android.lib.wdaccount.core.network.DefaultNetworkAdapter;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.core.utils.ACEnv;
import com.jalnelix.android.lib.wdaccount.core.utils.ACLogUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.ACWxAuthUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 账号中心配置类
 */
public class ACCoreConfig {

    /**
     * Callback for risk events, given a subcode and a description; the default instance below only
     * logs them as an error.
     */
    public interface OnRiskListener {
        void onTrigger(String subcode, String desc);
    }

    /**
     * Set to true only as the last step of setup, so it stays false if setup throws first; a later
     * build() runs setup again on the same instance.
     */
    private static AtomicBoolean isInit = new AtomicBoolean(false);

    public static boolean isInit() {
        return isInit != null && isInit.get();
    }

    public static ACCoreConfig.Builder newBuilder() {
        return new ACCoreConfig.Builder();
    }

    private Context mContext;
    private boolean mNeedMultiProcessLock;
    private String mWxAppId;
    private String mQQAppId;
    private String mWeiboAppId;
    private ACEnv mEnv;
    private BjMonitorAdapter mBjMonitorAdapter;
    /**
     * Kept unless the builder supplies a non-null listener; a null from the builder never clears
     * it.
     */
    private OnRiskListener mRiskListener = new OnRiskListener() {
        @Override
        public void onTrigger(String subcode, String desc) {
            ACLogUtils.getLogger().e("mRiskListener is default, url is :" + subcode + "; title is :" + desc);
        }
    };
    /**
     * Default adapter, replaced only by a non-null builder value, the same rule as the risk
     * listener.
     */
    private ACINetworkAdapter mNetworkManager = new DefaultNetworkAdapter();
    private boolean mNeedSubLogin = false;
    private boolean mNeedPreFetchPhone = false;

    /**
     * True until setup runs; setup then copies the builder's value, which starts as false, so
     * quick login is on only if needQuickLogin(true) was called.
     */
    private boolean mNeedQuickLogin = true;
    /**
     * A Boolean rather than a boolean, so null means the option was never set, and
     * needForceBindWeChat() can return null.
     */
    private Boolean mNeedForceBindWeChat;


    /**
     * volatile so that a thread reading a non-null value in the unlocked check sees a fully
     * constructed object.
     */
    private static volatile ACCoreConfig sInstance;

    public static ACCoreConfig getInstance() {
        if (sInstance == null) {
            synchronized (ACCoreConfig.class) {
                // Second check inside the lock so two threads racing past the first check still
                // create only one instance.
                if (sInstance == null) {
                    sInstance = new ACCoreConfig();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only stores values; nothing is validated until build() hands the builder to setup.
     */
    public static class Builder {
        private boolean mNeedSubLogin = false;
        private boolean mNeedPreFetchPhone = false;
        private boolean mNeedMultiProcessLock;
        private boolean mNeedQuickLogin;
        private Context mAppContext;
        private String mWxAppId;
        private String mQQAppId;
        private String mWeiboAppId;
        private ACEnv mEnv;
        private BjMonitorAdapter mBjMonitorAdapter;
        private Boolean mNeedForceBindWeChat;
        private OnRiskListener mRiskListener;
        private ACINetworkAdapter mNetworkManager;

        public Builder setBjMonitorAdapter(BjMonitorAdapter bjMonitorAdapter) {
            mBjMonitorAdapter = bjMonitorAdapter;
            return this;
        }

        public Builder setContext(Context context) {
            this.mAppContext = context;
            return this;
        }

        public Builder setWxAppId(String wxAppId) {
            this.mWxAppId = wxAppId;
            return this;
        }

        public Builder setQQAppId(String qqAppId) {
            this.mQQAppId = qqAppId;
            return this;
        }

        public Builder setWeiboAppId(String weiboAppId) {
            this.mWeiboAppId = weiboAppId;
            return this;
        }

        public Builder setEnv(ACEnv env) {
            this.mEnv = env;
            return this;
        }

        public Builder setNetworkManager(ACINetworkAdapter networkManager) {
            this.mNetworkManager = networkManager;
            return this;
        }

        public Builder setRiskListener(OnRiskListener riskListener) {
            this.mRiskListener = riskListener;
            return this;
        }

        public Builder needSubLogin(boolean needSubLogin) {
            this.mNeedSubLogin = needSubLogin;
            return this;
        }

        public Builder setNeedMultiProcessLock(boolean needMultiProcessLock) {
            this.mNeedMultiProcessLock = needMultiProcessLock;
            return this;
        }

        public Builder needPreFetchPhone(boolean needPreFetchPhone) {
            this.mNeedPreFetchPhone = needPreFetchPhone;
            return this;
        }

        public Builder needQuickLogin(boolean needQuickLogin) {
            this.mNeedQuickLogin = needQuickLogin;
            return this;
        }

        public Builder needForceBindWeChat(Boolean needForceBindWeChat) {
            mNeedForceBindWeChat = needForceBindWeChat;
            return this;
        }

        /**
         * Every build() returns the same singleton, re-applying this builder's values on top of
         * the previous ones.
         */
        public ACCoreConfig build() {
            sInstance = getInstance();
            sInstance.setup(this);
            return sInstance;
        }

    }

    /**
     * A non-static inner class, so creating one needs an ACCoreConfig instance; setup does that
     * implicitly through this.
     */
    public class ContextNotApplicationException extends RuntimeException {
        public ContextNotApplicationException(String detailMessage) {
            super(detailMessage);
        }
    }

    public void setup(ACCoreConfig.Builder builder) {
        // Null is checked first, so a null context raises IllegalArgumentException rather than
        // ContextNotApplicationException.
        if (builder.mAppContext == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (!(builder.mAppContext instanceof Application)) {
            throw new ContextNotApplicationException("context should be extended by application");
        }
        mContext = builder.mAppContext;
        mWxAppId = builder.mWxAppId;
        mQQAppId = builder.mQQAppId;
        mWeiboAppId = builder.mWeiboAppId;
        mEnv = builder.mEnv;

        // Nullable objects keep their current value when the builder leaves them unset, while the
        // flags below are always overwritten by the builder's defaults.
        if (builder.mBjMonitorAdapter != null) {
            mBjMonitorAdapter = builder.mBjMonitorAdapter;
        }

        if (builder.mNetworkManager != null) {
            mNetworkManager = builder.mNetworkManager;
        }

        if (builder.mRiskListener != null) {
            mRiskListener = builder.mRiskListener;
        }

        mNeedSubLogin = builder.mNeedSubLogin;
        mNeedMultiProcessLock = builder.mNeedMultiProcessLock;
        mNeedPreFetchPhone = builder.mNeedPreFetchPhone;
        mNeedQuickLogin = builder.mNeedQuickLogin;
        mNeedForceBindWeChat = builder.mNeedForceBindWeChat;

        // 信息收集init
        ACMonitorManager.INSTANCE.init();
        // Both managers are initialized before the SDK and toast steps that follow.
        ACJsonConvertManager.INSTANCE.init();

        // 用户不一定会设置wxappid
        if (!TextUtils.isEmpty(mWxAppId)) {
            // Skipped for a null or empty WeChat id, since TextUtils.isEmpty treats both as empty.
            ACWxAuthUtils.initApi();
        }

        // 极光初始化
        if (mNeedQuickLogin) {
            // Needs mContext, which is already assigned above, because initJVerify passes it to
            // the SDK.
            initJVerify();
        }

        ToastManager.init();

        // 删除旧版本北极星的数据
        forceClearOldBJData();

        // 标记初始化完成
        isInit.set(true);
    }

    /**
     * 删除旧版本北极星的数据
     */
    private void forceClearOldBJData() {
        try {
            // Any exception here is printed and swallowed, so a failed cleanup never stops setup
            // from marking initialization done.
            if (ACLogUtils.shouldClearOldBJData()) {
                ACDataManager.INSTANCE.getACDataAdapter().clearLegacyData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initJVerify() {
        JVerificationInterface.enableNetworkMonitoringOptimizer(false);
        JVerificationInterface.setDebugMode(true);
        // Captured before init so the reported time covers the whole wait until the callback
        // arrives.
        final long start = System.currentTimeMillis();
        // 关闭 sdk 的唤醒功能
        JCoreInterface.setWakeEnable(mContext, false);
        JVerificationInterface.init(mContext, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String result) {
                // Elapsed milliseconds, for example a start at 1000 and a callback at 1350 give
                // 350, which is reported as the string "350".
                long consists = (System.currentTimeMillis() - start);
                ACLogUtils.getLogger("JVerification").d("[init] code = " + code + " result = " + result + " consists = " + consists);
                ACMonitorManager.INSTANCE.getMonitor().report("oneClickLogin", "sdk init", "" + code, "" + consists);
                // 本地没有带手机号的登录信息时，进行极光预登录
                try {
                    ACLoginInfo acLoginInfo = ACDataManager.INSTANCE.loadLoginInfo();
                    // True only when stored login info exists and has a non-empty phone; a null
                    // info or an empty phone leads to a pre-login if prefetching is enabled.
                    boolean isAutoLoginExist = acLoginInfo != null && !TextUtils.isEmpty(acLoginInfo.getPhone());
                    if (!isAutoLoginExist && mNeedPreFetchPhone) {
                        final long prestart = System.currentTimeMillis();
                        // 5000 is passed as the pre-login timeout in milliseconds, and the result
                        // is only logged and reported, not stored.
                        JVerificationInterface.preLogin(mContext, 5000, new PreLoginListener() {
                            @Override
                            public void onResult(int code, String message, JSONObject jsonObject) {
                                long preconsists = (System.currentTimeMillis() - prestart);
                                ACLogUtils.getLogger("JVerification")
                                        .d("[preLogin] code = " + code + " message = " + message + " consists = " + preconsists);
                                ACMonitorManager.INSTANCE.getMonitor()
                                        .report("oneClickLogin", "pre login", "" + code, "" + preconsists);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Failures while loading stored login info or starting pre-login are printed
                    // and dropped inside the callback.
                    e.printStackTrace();
                }
            }
        });
        // Read right after the init call returns; isJVerifyInit() does not use this field and
        // queries the SDK again each time.
        mJVerifyInit = JVerificationInterface.checkVerifyEnable(getAppContext());
    }

    public void setAppContext(Context context) {
        // Replaces the context without the Application check made in setup, and does not change
        // the init flag.
        mContext = context;
        ACMonitorManager.INSTANCE.init();
        ACJsonConvertManager.INSTANCE.init();
    }

    public Context getAppContext() {
        return mContext;
    }

    public String getWxAppId() {
        return mWxAppId;
    }

    public String getQQAppId() {
        return mQQAppId;
    }

    public String getWeiboAppId() {
        return mWeiboAppId;
    }

    public ACEnv getEnv() {
        return mEnv;
    }

    public BjMonitorAdapter getBjMonitorAdapter() {
        return mBjMonitorAdapter;
    }

    public OnRiskListener getRiskListener() {
        return mRiskListener;
    }

    public ACINetworkAdapter getNetworkManager() {
        return mNetworkManager;
    }

    public boolean isNeedSubLogin() {
        return mNeedSubLogin;
    }

    public boolean isNeedMultiProcessLock() {
        return mNeedMultiProcessLock;
    }

    @Deprecated
    private boolean mJVerifyInit = false;

    public boolean isJVerifyInit() {
        // Asks the SDK on every call, so the answer can change after init completes.
        return JVerificationInterface.checkVerifyEnable(getAppContext());
    }

    public boolean isNeedQuickLogin() {
        return mNeedQuickLogin;
    }

    /**
     * 是否需要强制绑定微信
     *
     * */
    public Boolean needForceBindWeChat() {
        // Returns null when the builder never called needForceBindWeChat.
        return mNeedForceBindWeChat;
    }

}
