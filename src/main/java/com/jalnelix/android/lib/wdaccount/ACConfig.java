/*
 * Holds the account library's process-wide configuration in one lazily created singleton, filled
 * from a Builder whose build() hands itself to setup(). setup copies the builder's flags, app ids,
 * agreements and callbacks into fields. It then forwards the network, monitor and login options to
 * ACCoreConfig, registers a WebView login URL interceptor and loads country codes. On the first
 * setup with an Application context it also registers activity lifecycle callbacks that count open
 * login screens, fire the load-config request once, and report a cancelled login when the last
 * login screen closes without a session. Getters expose the copied values to the rest of the
 * library, while the collision list and web jump processor are set separately and are not touched
 * by setup.
 */
package com.jalnelix.android.lib.wdaccount;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.verifysdk.activity.BaseActivity;

import com.jalnelix.android.lib.wdaccount.collision.CollisionBean;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACBaseCommunityActivity;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.model.ACAgreement;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorAdapter;
import com.jalnelix.android.lib.wdaccount.core.network.ACINetworkAdapter;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.request.ACLoadConfigRequest;
import com.jalnelix.android.lib.wdaccount.core.utils.ACEnv;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.lib.wdaccount.export.callback.ACGlobalLogoutCallback;
import com.jalnelix.android.lib.wdaccount.export.callback.ACH5LogoutCallback;
import com.jalnelix.android.lib.wdaccount.export.callback.ACMasterMsgCallback;
import com.jalnelix.android.lib.wdaccount.export.callback.ACPageEventCallback;
import com.jalnelix.android.lib.wdaccount.export.callback.ACPageEventCallbackAdapter;
import com.jalnelix.android.lib.wdaccount.export.callback.ACWDHomePageIconLongClickListener;
import com.jalnelix.android.lib.wdaccount.export.hybrid.ACWebJumpProcessor;
import com.jalnelix.android.lib.wdaccount.export.hybrid.ACWebViewLoginInterceptor;
import com.jalnelix.android.lib.wdaccount.export.route.ACRouter;
import com.jalnelix.android.lib.wdaccount.media.ACFileChooserLoader;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodeUtils;
import com.qualator.framework.annotation.Export;
import com.qualator.lib.wdjsbridge.core.JSBridgeGlobal;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;
import com.qualator.lib.webview.WDInterceptManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Account库配置文件
 * 1.账号库运行所需要的相关配置
 * 2.指定当前开发环境: debug/daily/pre/online
 * 3.配置需要支持的登录方式：微信登录，短信登录，验证码登录
 * 4.配置协议信息，开通注册功能，或者忘记密码功能
 */
@Export
public final class ACConfig {

    /**
     * Created on the first getInstance call; volatile so the double-checked locking in getInstance
     * does not hand another thread a partly constructed object.
     */
    private static volatile ACConfig sInstance;

    /**
     * The last builder passed to setup, returned by getBuilder; it is the only place here that
     * still holds options not copied into fields, such as the network adapter, monitor adapter and
     * quick-login flag.
     */
    private Builder mBuilder;

    /**
     * 登录接口
     */
    private ACRouter mRouterImpl;

    /**
     * 全局app context
     */
    private Context mAppContext;

    /*需要参数start*/
    /**
     * 是否需要微信登录
     */
    private boolean mNeedWxLogin;

    /**
     * 是否需要短信登录
     */
    private boolean mNeedSMSLogin;

    /**
     * 是否需要二次登录
     */
    private boolean mNeedSubLogin;
    /**
     * 是否支持注册功能
     */
    private boolean mNeedRegister;

    /**
     * 是否支持重置密码功能
     */
    private boolean mNeedResetPwd;

    /**
     * 是否支持登录问题功能
     */
    private boolean mNeedLoginProblem;

    /**
     * 当前运行的环境信息
     */
    private ACEnv mEnv;

    /**
     * 开放微信登录的Appid
     */
    private String mWxAppId;

    /**
     * 开放QQ登录的AppId
     */
    private String mQQAppId;
    /**
     * 开放微博登录的AppId
     */
    private String mWeiboAppId;


    /**
     * 账号库需要用户确认的协议信息
     */
    private ArrayList<ACAgreement> mAgreement;

    /**
     * 账号库自定义页面事件回调接口
     */
    private ACPageEventCallback mPageEventCallback;

    /**
     * 账号库全局退出回调接口
     */
    private ACGlobalLogoutCallback mGlobalLogoutCallback;

    /**
     * H5 全局退出登录回调
     */
    private ACH5LogoutCallback mH5LogoutCallback;

    /**
     * 微店home页面图片长按事件
     */
    private ACWDHomePageIconLongClickListener mAcwdHomePageIconLongClickListener;

    /**
     * 微店自定义首页布局界面
     */
    private int mHomePageLayoutId;

    /**
     * 账号库选择图片的接口回调
     */
    private ACFileChooserLoader mFileChooserLoader;

    /**
     * Set only through setCollisionBeanList, not by setup, so a later build keeps whatever list
     * was stored; null until set.
     */
    private List<CollisionBean> mCollisionBeanList;

    /**
     * Likewise set only through its setter and left unchanged by setup; null until set.
     */
    private ACWebJumpProcessor mWebJumpProcessor;

    /*需要参数end*/

    private int mLoginActivityStack = 0;

    /**
     * Becomes true once lifecycle callbacks are registered on the Application; from then on later
     * setup calls neither reset mLoginActivityStack nor register a second listener.
     */
    private boolean mLifecycleRegistered = false;

    /**
     * 获取实例对象
     */
    public static ACConfig getInstance() {
        // The unsynchronized first check keeps the common path lock-free; the second check inside
        // the lock stops two threads that both saw null from creating two instances.
        if (sInstance == null) {
            synchronized (ACConfig.class) {
                if (sInstance == null) {
                    sInstance = new ACConfig();
                }
            }
        }
        return sInstance;
    }

    /**
     * Applies a builder to this instance. Fields are assigned first because initCoreConfig reads
     * mAppContext, and builder.mContext must be non-null since the lifecycle step calls
     * getApplicationContext on it. Each call reapplies every copied value, rebuilds the core
     * config, registers another URL interceptor and reloads country codes.
     */
    public void setup(Builder builder) {
        mBuilder = builder;
        mAppContext = builder.mContext;
        mNeedWxLogin = builder.mNeedWxLogin;
        mNeedSMSLogin = builder.mNeedSMSLogin;
        mNeedSubLogin = builder.mNeedSubLogin;
        mNeedRegister = builder.mNeedRegister;
        mNeedResetPwd = builder.mNeedResetPwd;
        mNeedLoginProblem = builder.mNeedLoginProblem;
        mWxAppId = builder.mWxAppId;
        mQQAppId = builder.mQQAppId;
        mWeiboAppId = builder.mWeiboAppId;
        mEnv = builder.mEnv;
        mAgreement = builder.mAgreement;
        mHomePageLayoutId = builder.mHomePageLayoutId;
        mFileChooserLoader = builder.mFileChooserLoader;
        mPageEventCallback = builder.mPageEventCallback;
        mGlobalLogoutCallback = builder.mGlobalLogoutCallback;
        mH5LogoutCallback = builder.mH5LogoutCallback;
        mAcwdHomePageIconLongClickListener = builder.mAcwdHomePageIconLongClickListener;
        mRouterImpl = builder.mRouterImpl;
        initCoreConfig(builder);
        initHybridIntercept();
        initCountryCode(builder.mContext);


        // setup resets the login-screen count until the lifecycle listener has been registered.
        if (!mLifecycleRegistered) {
            // When no Application context is found the flag stays false, so every setup call
            // reaches this line and resets the count to zero again.
            mLoginActivityStack = 0;
        }

        if (mLifecycleRegistered) {
            // The listener registered by an earlier setup keeps tracking.
        } else if (mAppContext.getApplicationContext() instanceof Application) {
            // Set before registering, so on this singleton the registration in this branch happens
            // only once even if setup is called again.
            mLifecycleRegistered = true;
            ((Application) mAppContext.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // Guards the one-time config load; it belongs to this listener, so the load runs
                // once per registration, not once per setup.
                private volatile boolean firstActivityShown = true;
                // Set when a login screen is created and cleared when the last one closes, so the
                // cancel report fires at most once per run of login screens.
                private boolean hasToLogin = false;

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Login screens are the community activities and the verify SDK's
                    // BaseActivity; each creation raises the count. For example, login home
                    // followed by an SMS page gives 2.
                    if (activity instanceof ACBaseCommunityActivity || activity instanceof BaseActivity) {
                        hasToLogin = true;
                        mLoginActivityStack++;
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // The first resumed activity whose class is not the launch init activity
                    // triggers one ACLoadConfigRequest. Resumes of that init activity are skipped
                    // and leave the flag set, so the next activity resumed still triggers the
                    // load.
                    if (firstActivityShown && !"com.jalnelix.optimize.launch.WDInitActivity".equals(activity.getClass().getName())) {
                        firstActivityShown = false;
                        ACLoadConfigRequest request = new ACLoadConfigRequest();
                        ACThorClient.INSTANCE.execute(request);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activity instanceof ACBaseCommunityActivity || activity instanceof BaseActivity) {
                        // Each destroyed login screen lowers the count. Continuing the example,
                        // closing the SMS page gives 1 and closing login home gives 0, which with
                        // hasToLogin set leads to the check below.
                        mLoginActivityStack--;
                        //没有任何的登录界面后，执行用户取消登录操作
                        if (hasToLogin && mLoginActivityStack == 0) {
                            hasToLogin = false;
                            // Only when no session exists is the close treated as a user cancel;
                            // the task-finish callback passed along does nothing.
                            if (!ACHelper.isLogin()) {
                                ACConfig.getInstance().getPageEventCallback().onUserCancelLogin(new ACMasterMsgCallback() {
                                    @Override
                                    public void onTaskFinish() {

                                    }
                                });
                            }
                        }
                    }
                }
            });
        } else {
            //拿不到Application上下文的情况
            ACLoadConfigRequest request = new ACLoadConfigRequest();
            // Without an Application context no lifecycle listener can be registered, so the
            // config request is sent straight away, on every setup call that reaches this branch.
            ACThorClient.INSTANCE.execute(request);
        }
    }

    private void initCountryCode(Context context) {
        // Runs on each setup, so country code data is loaded again whenever a builder is applied.
        CountryCodeUtils.loadCountryCodes(context);
    }

    /**
     * Returns the builder from the most recent setup, or null before the first build.
     */
    public Builder getBuilder() {
        return mBuilder;
    }

    /**
     * 获取登陆页面的堆栈
     */
    public int getLoginActivityStack() {
        // Counted by the lifecycle listener registered in setup: login screens created minus those
        // destroyed, so 0 means none are open.
        return mLoginActivityStack;
    }

    /**
     * Registers a global JS bridge plugin, so a page calling module WDJSBridge with identifier
     * wdbLogin is sent to the login home page.
     */
    private void initLoginJSBridge() {
        JSBridgeGlobal.getInstance().registerGlobalPlugin(new IPlugin() {
            @Override
            public String module() {
                return "WDJSBridge";
            }

            @Override
            public List<String> identifiers() {
                List<String> list = new ArrayList<>();
                list.add("wdbLogin");
                return list;
            }

            @Override
            public void handle(String s, JSONObject jsonObject, ICallback iCallback) {
                // The bridge callback is handed to ACRouter before routing, so the router holds it
                // while the login page is shown; the method name and JSON arguments are not read.
                ACRouter.INSTANCE.setParam(iCallback);
                ACRouter.INSTANCE.routeToLoginHome();
            }

        });
    }

    private void initHybridIntercept() {
        // Each call adds a new ACWebViewLoginInterceptor to the WebView intercept manager.
        WDInterceptManager.getInstance().registerUrlInterceptor(new ACWebViewLoginInterceptor());
    }

    /**
     * Builds the core configuration from the app context and the builder's values, including
     * several that this class does not keep in its own fields.
     */
    private void initCoreConfig(Builder builder) {
        ACCoreConfig.newBuilder()
                .setContext(mAppContext)
                .setEnv(builder.mEnv)
                .setWxAppId(builder.mWxAppId)
                .setQQAppId(builder.mQQAppId)
                .setWeiboAppId(builder.mWeiboAppId)
                .setNetworkManager(builder.mNetworkManager)
                .needSubLogin(builder.mNeedSubLogin)
                .needPreFetchPhone(builder.mNeedPreFetchPhone)
                .setNeedMultiProcessLock(builder.mNeedMultiProcessLock)
                .setBjMonitorAdapter(builder.mBjMonitorAdapter)
                .needQuickLogin(builder.mNeedQuickLogin)
                .needForceBindWeChat(builder.mNeedForceBindWeChat)
                .setRiskListener(new ACCoreConfig.OnRiskListener() {
                    @Override
                    public void onTrigger(String s, String s1) {
                    }
                })
                .build();
    }

    /**
     * Returns a fresh builder with the defaults below; nothing is applied until build is called.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public Context getContext() {
        return mAppContext;
    }

    public boolean isNeedWxLogin() {
        return mNeedWxLogin;
    }

    public boolean isNeedSMSLogin() {
        return mNeedSMSLogin;
    }

    public boolean isNeedSubLogin() {
        return mNeedSubLogin;
    }

    public boolean isNeedRegister() {
        return mNeedRegister;
    }

    public boolean isNeedResetPwd() {
        return mNeedResetPwd;
    }

    public boolean isNeedLoginProblem() {
        return mNeedLoginProblem;
    }

    public ACEnv getEnv() {
        return mEnv;
    }

    public String getWxAppId() {
        return mWxAppId;
    }

    public ArrayList<ACAgreement> getAgreement() {
        return mAgreement;
    }

    /**
     * Not null after a build, since the builder starts with an adapter and refuses null; the
     * cancel-login report in the lifecycle listener calls it without a check.
     */
    public ACPageEventCallback getPageEventCallback() {
        return mPageEventCallback;
    }

    /**
     * Returns -1 unless the builder set a layout id.
     */
    public int getHomePageLayoutId() {
        return mHomePageLayoutId;
    }

    public ACFileChooserLoader getFileChooserLoader() {
        return mFileChooserLoader;
    }

    public ACGlobalLogoutCallback getGlobalLogoutCallback() {
        return mGlobalLogoutCallback;
    }

    public ACH5LogoutCallback getH5LogoutCallback() {
        return mH5LogoutCallback;
    }

    public ACWDHomePageIconLongClickListener getAcwdHomePageIconLongClickListener() {
        return mAcwdHomePageIconLongClickListener;
    }

    public ACRouter getRouterImpl() {
        return mRouterImpl;
    }

    public List<CollisionBean> getCollisionBeanList() {
        return mCollisionBeanList;
    }

    /**
     * Stored by reference as given.
     */
    public void setCollisionBeanList(List<CollisionBean> collisionBeanList) {
        mCollisionBeanList = collisionBeanList;
    }

    public void setWebJumpProcessor(ACWebJumpProcessor webJumpProcessor) {
        this.mWebJumpProcessor = webJumpProcessor;
    }

    public ACWebJumpProcessor getWebJumpProcessor() {
        return mWebJumpProcessor;
    }

    /**
     * Collects options with defaults. Reset-password, login-problem and quick-login start enabled,
     * the other boolean flags start disabled, the agreement list starts empty, and the router
     * defaults to ACRouter.INSTANCE.
     */
    public static class Builder {
        private Context mContext;
        //是否需要微信登录
        private boolean mNeedWxLogin = false;
        //是否需要短信登录
        private boolean mNeedSMSLogin = false;
        private boolean mNeedRegister = false;
        private boolean mNeedResetPwd = true;
        private boolean mNeedLoginProblem = true;
        private boolean mNeedSubLogin = false;
        private boolean mNeedPreFetchPhone = false;
        private ACEnv mEnv;
        // 微信Id
        private String mWxAppId;
        //QQApp Id
        private String mQQAppId;
        // 微博App Id
        private String mWeiboAppId;
        //账号库自定义页面事件回调接口
        private ACPageEventCallback mPageEventCallback =  new ACPageEventCallbackAdapter() {};
        // 网络层适配器
        private ACINetworkAdapter mNetworkManager;
        //微店自定义首页布局界面
        private int mHomePageLayoutId = -1;
        //协议内容
        private ArrayList<ACAgreement> mAgreement = new ArrayList<>();
        //账号库选择图片的接口回调
        private ACFileChooserLoader mFileChooserLoader;
        //全局退出登陆接口回调
        private ACGlobalLogoutCallback mGlobalLogoutCallback;

        //h5 全局退出登陆
        private ACH5LogoutCallback mH5LogoutCallback;

        //是否需要多进程锁
        private boolean mNeedMultiProcessLock;
        private boolean mNeedQuickLogin = true;

        //微店home页面图片长按事件
        private ACWDHomePageIconLongClickListener mAcwdHomePageIconLongClickListener;

        /**
         * Boxed, so it is null until needForceBindWeChat is called; the value is passed as is to
         * the core config.
         */
        private Boolean mNeedForceBindWeChat;
        /**
         * 默认使用接口类
         */
        private ACRouter mRouterImpl = ACRouter.INSTANCE;

        /**
         * Passed only to the core config, not kept by ACConfig itself.
         */
        private ACMonitorAdapter mBjMonitorAdapter;

        public Builder setBjMonitorAdapter(ACMonitorAdapter bjMonitorAdapter) {
            mBjMonitorAdapter = bjMonitorAdapter;
            return this;
        }

        /**
         * 设置路由接口类
         */
        public Builder setACRouter(ACRouter router) {
            mRouterImpl = router;
            return this;
        }

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        /**
         * Rejects null or empty ids with IllegalArgumentException; if this is never called the id
         * stays null.
         */
        public Builder setWxAppId(String wxAppId) {
            if (TextUtils.isEmpty(wxAppId)) {
                throw new IllegalArgumentException("wxAppId is null");
            }
            mWxAppId = wxAppId;
            return this;
        }

        public Builder setQQAppId(String qqAppId) {
            mQQAppId = qqAppId;
            return this;
        }

        public Builder setWeiboAppId(String weiboAppId) {
            mWeiboAppId = weiboAppId;
            return this;
        }


        public Builder needWxLogin(boolean need) {
            mNeedWxLogin = need;
            return this;
        }

        public Builder needSMSLogin(boolean need) {
            mNeedSMSLogin = need;
            return this;
        }

        public Builder needSubLogin(boolean need) {
            mNeedSubLogin = need;
            return this;
        }

        public Builder needRegister(boolean need) {
            mNeedRegister = need;
            return this;
        }

        public Builder needResetPwd(boolean need) {
            mNeedResetPwd = need;
            return this;
        }

        public Builder needLoginProblem(boolean need) {
            mNeedLoginProblem = need;
            return this;
        }

        public Builder needPreFetchPhone(boolean need) {
            mNeedPreFetchPhone = need;
            return this;
        }

        public Builder setEnv(ACEnv env) {
            mEnv = env;
            return this;
        }

        /**
         * A null list is ignored, keeping the current list, which starts empty; a non-null list is
         * stored by reference.
         */
        public Builder setAgreenment(ArrayList<ACAgreement> list) {
            if (list != null) {
                mAgreement = list;
            }
            return this;
        }

        public Builder setHomePageLayoutId(int layoutId) {
            mHomePageLayoutId = layoutId;
            return this;
        }

        /**
         * Null is rejected with IllegalArgumentException, so the default adapter is only replaced
         * by a real callback.
         */
        public Builder setPageEventCallback(ACPageEventCallback callback) {
            if (callback == null) {
                throw new IllegalArgumentException("ACPageEventCallback is null");
            }
            mPageEventCallback = callback;
            return this;
        }

        public Builder setACNetworkManager(ACINetworkAdapter manager) {
            mNetworkManager = manager;
            return this;
        }

        /**
         * Null is rejected with IllegalArgumentException; if this is never called the loader stays
         * null.
         */
        public Builder setFileChooserLoader(ACFileChooserLoader loader) {
            if (loader == null) {
                throw new IllegalArgumentException("ACFileChooserLoader is null");
            }
            mFileChooserLoader = loader;
            return this;
        }

        public Builder setNeedMultiProcessLock(boolean needMultiProcessLock) {
            mNeedMultiProcessLock = needMultiProcessLock;
            return this;
        }

        public Builder setGlobalLogoutCallback(ACGlobalLogoutCallback logoutCallback) {
            mGlobalLogoutCallback = logoutCallback;
            return this;
        }

        public Builder setH5LogoutCallback(ACH5LogoutCallback logoutCallback) {
            mH5LogoutCallback = logoutCallback;
            return this;
        }


        /**
         * 设置微店home页图片长按事件
         * @param callback  长按回调
         * @return Builder
         */
        public Builder setACWDHomePageIconLongClickListener(ACWDHomePageIconLongClickListener callback) {
            mAcwdHomePageIconLongClickListener = callback;
            return this;
        }

        public Builder needQuickLogin(boolean need) {
            mNeedQuickLogin = need;
            return this;
        }

        public Builder needForceBindWeChat(boolean needForceBindWeChat) {
            mNeedForceBindWeChat = needForceBindWeChat;
            return this;
        }


        /**
         * Applies this builder to the shared instance and returns it; calling build again on any
         * builder reconfigures the same object rather than creating a new one.
         */
        public ACConfig build() {
            sInstance = ACConfig.getInstance();
            sInstance.setup(this);
            return sInstance;
        }
    }

}
