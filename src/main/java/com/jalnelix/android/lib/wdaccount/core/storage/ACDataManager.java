/*
 * Keeps account state: login info, user info, password config and the intercept URL are cached in
 * memory, and most of it is persisted through PrefUtils as JSON or plain strings. Loading login or
 * user info runs memory cache, then the new preference key, then the legacy store through the
 * adapter, then an empty model. Saving updates the cache and the preference together.
 * clearLoginInfo drops every cached field and preference key kept here, plus cookies and the
 * legacy data.
 */
package com.jalnelix.android.lib.wdaccount.core.storage;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.response.ACConfigResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACUserInfoResponse;
import com.jalnelix.android.lib.wdaccount.core.utils.ACCookieUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.ACLogUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.PrefUtils;

import melrelor.account.LegacyAccountStore;
import melrelor.storage2.HzAccountStore;
import melrelor.storage2.KdAccountStore;

/**
 * <pre>
 *     desc   : 所有数据存储的入口，包括本地磁盘存储，内存缓存
 * </pre>
 */
public enum ACDataManager {
    INSTANCE;

    private final String TAG = ACDataManager.class.getSimpleName();

    /**
     * 用户登录信息，登录完整的数据信息。
     */
    private ACLoginInfo mACLoginInfo;

    /**
     * 用户信息 Model
     */
    private ACUserInfoResponse mUserInfo;

    /**
     * 登录链接拦截地址，需要手动设置
     */
    private String mInterceptLoginUrl;

    /**
     * 服务端返回的密码配置信息
     */
    private ACConfigResponse.PwdConfig mPwdConfig;
    /**
     * 旧版数据的适配层，用于兼容旧版本数据
     */
    private LegacyAccountStore mDataAdapter;

    /**
     * 兼容旧版本登录数据。
     */
    public ACLoginInfo adaptAccountDataBackward() {
        //适配层： 如果存在旧版本的数据，将旧版本的信息转换为新版本 Model
        if (getACDataAdapter().isLegacyDataPresent()) {
            // The legacy model is returned without being written under the new preference key;
            // loadLoginInfo only caches it in memory.
            return getACDataAdapter().getLegacyLoginInfo();
        }
        return null;
    }

    /**
     * 兼容旧版本账号信息。
     */
    public ACUserInfoResponse adaptUserDataBackward() {
        //适配层： 如果存在旧版本的数据，将旧版本的信息转换为新版本 Model
        if (getACDataAdapter().isLegacyDataPresent()) {
            return getACDataAdapter().getLegacyUserInfo();
        }
        return null;
    }

    /**
     * 获取旧数据的适配层
     *
     * @return LegacyAccountStore
     */
    public LegacyAccountStore getACDataAdapter() {
        // Built on first use and reused afterwards, so the choice of store is fixed at that first
        // call.
        if (null != mDataAdapter) {
            return mDataAdapter;
        }
        LegacyAccountStore dataAdapter;
        // The ACLogUtils flag picks the legacy store implementation; later changes to the flag
        // have no effect once the adapter is cached.
        if (ACLogUtils.isKdStorageEnabled()) {
            dataAdapter = new KdAccountStore();
        } else {
            dataAdapter = new HzAccountStore();
        }
        mDataAdapter = dataAdapter;
        return mDataAdapter;
    }

    // ==================================== 登录信息磁盘存取操作 ================================

    /**
     * 设置登录用户的完整信息。
     *
     * @param loginInfo 完整的登录信息
     */
    public void saveLoginInfo(ACLoginInfo loginInfo) {
        // The cache takes the argument even when it is null, so saveLoginInfo(null) leaves the
        // stored JSON in place and makes the next loadLoginInfo read it back from preferences.
        mACLoginInfo = loginInfo;
        if (loginInfo != null) {
            String jsonStr = ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(loginInfo);
            PrefUtils.putString("sp_key_wdaccount_login_info_str", jsonStr);
        }
    }

    /**
     * 获取登录用户的完整信息，如果信息为空，则创建一个新的空信息返回，避免出现NullPointException.
     */
    public ACLoginInfo loadLoginInfo() {
        // Convenience overload that reads preferences through the application context from
        // ACCoreConfig.
        return loadLoginInfo(ACCoreConfig.getInstance().getAppContext());
    }

    public ACLoginInfo loadLoginInfo(Context context) {
        // Double-checked locking: the outer check skips the lock once cached, and the inner check
        // stops a second waiting thread from loading again after the first has filled the cache.
        if (mACLoginInfo == null) {
            synchronized (this) {
                if (mACLoginInfo == null) {
                    // A missing key comes back as the empty default and sends the load into the
                    // legacy branch.
                    String infoJsonStr = PrefUtils.getString(context, "sp_key_wdaccount_login_info_str", "");
                    // 进入新版读系统兼容旧版数据
                    if (!TextUtils.isEmpty(infoJsonStr)) {
                        // 新版
                        mACLoginInfo = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(infoJsonStr, ACLoginInfo.class);
                    } else  {
                        // 旧版
                        mACLoginInfo = adaptAccountDataBackward();
                        // A legacy model found here is cached and returned at once.
                        if (null != mACLoginInfo) return mACLoginInfo;
                    }
                }
                // Reached when neither store has data or the JSON parsed to null; an empty
                // ACLoginInfo is cached in memory only, so callers get an object instead of null.
                if (mACLoginInfo == null) {
                    mACLoginInfo = new ACLoginInfo();
                }
            }
        }
        return mACLoginInfo;
    }

    /**
     * 清除登录用户的完整登录信息
     */
    public void clearLoginInfo() {
        // The logout event is tracked before any state is removed.
        ACMonitorManager.INSTANCE.getMonitor().track("logout", "clearInfo");
        ACCookieUtils.clearAppCookies();
        PrefUtils.remove("sp_key_wdaccount_login_info_str");
        clearConfigure();
        clearLoginProblemWebUrl();
        clearCancelPhoneNumWebUrl();
        clearPwdConfig();
        clearInterceptLoginUrl();
        clearUserInfo();
        // Legacy data must go too; otherwise the next load, finding the new keys empty, would
        // restore the old account through the adapter.
        getACDataAdapter().clearLegacyData();
        // With the cache null, the next loadLoginInfo runs the full load path again, reaching the
        // empty model when no stored data remains.
        mACLoginInfo = null;
    }

    /**
     * 保存账号信息
     */
    public void saveAccountInfo(ACUserInfoResponse userInfo) {
        // Unlike saveLoginInfo, a null argument is ignored here: neither the cache nor the
        // preference changes.
        if (userInfo != null) {
            String jsonStr = ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(userInfo);
            PrefUtils.putString("sp_key_wdaccount_account_info_str", jsonStr);
            mUserInfo = userInfo;
        }
    }

    /**
     * 获取帐号信息
     */
    public ACUserInfoResponse loadUserInfo() {
        return loadUserInfo(ACCoreConfig.getInstance().getAppContext());
    }

    public ACUserInfoResponse loadUserInfo(Context context) {
        // Same double-checked load order as loadLoginInfo: cache, new preference key, legacy
        // adapter, then an empty model.
        if (mUserInfo == null) {
            synchronized (this) {
                if (mUserInfo == null) {
                    String accountInfoStr = PrefUtils.getString(context, "sp_key_wdaccount_account_info_str", "");
                    // 进入新版读系统兼容旧版数据
                    if (!TextUtils.isEmpty(accountInfoStr)) {
                        // 新版
                        mUserInfo = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(accountInfoStr, ACUserInfoResponse.class);
                    } else  {
                        // 旧版
                        mUserInfo = adaptUserDataBackward();
                        if (null != mUserInfo) return mUserInfo;
                    }

                }
                // An empty ACUserInfoResponse is cached in memory only, not written to
                // preferences.
                if (mUserInfo == null) {
                    mUserInfo = new ACUserInfoResponse();
                }
            }
        }
        return mUserInfo;
    }

    /**
     * Private, so user info is only cleared as part of clearLoginInfo.
     */
    private void clearUserInfo() {
        mUserInfo = null;
        PrefUtils.remove("sp_key_wdaccount_account_info_str");
    }

    /**
     * 保存服务端下发的配置文件Response，直接以json给出
     */
    public void saveConfigureInfo(String jsonStr) {
        PrefUtils.putString("sp_key_wdaccount_configure_info", jsonStr);
    }

    public String loadConfigure() {
        // Returns the raw JSON saved by saveConfigureInfo, unparsed, or an empty string when
        // nothing is stored.
        return PrefUtils.getString("sp_key_wdaccount_configure_info", "");
    }

    public void clearConfigure() {
        PrefUtils.remove("sp_key_wdaccount_configure_info");
    }
    // ==================================== 拦截url地址(内存) ================================

    /**
     * 设置登录链接拦截地址
     *
     * @param url 拦截链接
     */
    public void setInterceptLoginUrl(String url) {
        mInterceptLoginUrl = url;
    }

    public String loadInterceptLoginUrl() {
        return mInterceptLoginUrl;
    }

    public void clearInterceptLoginUrl() {
        // Resets to an empty string, so loadInterceptLoginUrl returns null only until a URL is set
        // or a clear runs.
        mInterceptLoginUrl = "";
    }

    // ==================================== 登录问题老家url ================================

    public void saveLoginProblemWebUrl(String url) {
        // Null or empty URLs are ignored, so any earlier stored URL stays.
        if (!TextUtils.isEmpty(url)) {
            PrefUtils.putString("sp_key_wdaccount_login_problem_web", url);
        }
    }

    public String loadLoginProblemWebUrl() {
        return PrefUtils.getString("sp_key_wdaccount_login_problem_web", "");
    }

    public void clearLoginProblemWebUrl() {
        PrefUtils.remove("sp_key_wdaccount_login_problem_web");
    }

    // ==================================== 解绑手机号H5老家URL ================================

    public void saveCancelPhoneNumWebUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            PrefUtils.putString("sp_key_wdaccount_cancel_phonenum_web", url);
        }
    }

    public String loadCancelPhoneNumWebUrl() {
        return PrefUtils.getString("sp_key_wdaccount_cancel_phonenum_web", "");
    }

    public void clearCancelPhoneNumWebUrl() {
        PrefUtils.remove("sp_key_wdaccount_cancel_phonenum_web");
    }


    //======================== 密码配置 ================================

    public void savePwdConfig(ACConfigResponse.PwdConfig pwdConfig) {
        mPwdConfig = pwdConfig;
        // The cache takes the argument as is; the preference is written only when the converter
        // yields non-empty text, so an older stored config can remain on disk.
        String configStr = ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(pwdConfig);
        if (!TextUtils.isEmpty(configStr)) {
            PrefUtils.putString("sp_key_wdaccount_pwd_config", configStr);
        }
    }

    /**
     * 获取服务端下发的密码规则
     */
    public ACConfigResponse.PwdConfig loadLoadPwdConfig() {
        // A cached config wins; otherwise the stored JSON is parsed on every call, because the
        // parsed result is not written back into mPwdConfig.
        if (mPwdConfig != null) return mPwdConfig;
        String configStr = PrefUtils.getString("sp_key_wdaccount_pwd_config", "");
        try {
            return ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(configStr, ACConfigResponse.PwdConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure is reported with the raw stored text and ends in a null result.
            ACMonitorManager.INSTANCE.getMonitor().trackError("login", "parseConfigError", configStr);
        }
        return null;
    }

    public void clearPwdConfig() {
        mPwdConfig = null;
        PrefUtils.remove("sp_key_wdaccount_pwd_config");
    }
}
