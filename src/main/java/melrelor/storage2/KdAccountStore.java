/*
 * Migrates a legacy login kept as a JSON string under "KDAccount" in PrefUtils into the account
 * library's ACLoginInfo, and removes that legacy group's keys on request. isLegacyDataPresent and
 * getLegacyLoginInfo read the same key; the getter also saves the converted info under the new
 * login key. This format holds no user profile, so getLegacyUserInfo returns null and callers must
 * handle that.
 */
package melrelor.storage2;

import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.response.ACUserInfoResponse;
import com.jalnelix.android.lib.wdaccount.core.storage.adapter.model.BJLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.utils.ACLogUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.PrefUtils;

import melrelor.account.LegacyAccountStore;

public class KdAccountStore implements LegacyAccountStore {
    /**
     * KD KDAccount 登录存储标识
     */
    private static final String KEY_LOGIN_INFO_STR = "sp_key_ac_login_infoStr";
    /**
     * Only KEY_LOGIN_INFO_STR is read; clearLegacyData spells these keys as literals, so renaming
     * a constant does not change what gets cleared.
     */
    private static final String KEY_LOGIN_INFO = "sp_key_ac_logininfo";
    private static final String KEY_VERIFY_SESSION = "sp_key_ac_verify_session";
    private static final String KEY_BIND_SESSION = "sp_key_ac_bind_session";
    private static final String KEY_LOGOUT_H5_COOKIES = "sp_key_ac_logout_h5_cookies";
    private static final String KEY_VERIFY_CODE_INFO = "sp_key_ac_verify_code_info";
    private static final String KEY_MODIFY_PHONE_STATUS = "sp_key_ac_modify_phoneNum_status";
    private static final String KEY_LOGOFF_STATUS = "sp_key_ac_logoff_status";
    private static final String KEY_DEVICE_INFO = "sp_key_ac_device_info";
    private static final String KEY_CONFIGURE_INFO = "sp_key_ac_configure_info";
    private static final String KEY_CANCEL_ACCOUNT_WEB = "sp_key_ac_cancel_account_web";
    private static final String KEY_CANNOT_LOGIN_WEB = "sp_key_ac_cannot_login_web";


    @Override
    public boolean isLegacyDataPresent() {
        String loginInfoStr = PrefUtils.getString("KDAccount", KEY_LOGIN_INFO_STR, "");

        // Logs only whether the string is empty, never its content.
        ACLogUtils.getLogger().d("8.6.0之前版本数据是否为空："+TextUtils.isEmpty(loginInfoStr));
        return !TextUtils.isEmpty(loginInfoStr);
    }

    @Override
    public ACLoginInfo getLegacyLoginInfo() {
        ACLoginInfo info = new ACLoginInfo();
        String loginInfoStr = PrefUtils.getString("KDAccount", KEY_LOGIN_INFO_STR, "");
        // 数据中含有登录凭证，只记录长度
        ACLogUtils.getLogger().d("8.6.0之前版本数据长度："+loginInfoStr.length());
        if (!TextUtils.isEmpty(loginInfoStr)) {
            BJLoginInfo myLoginInfo = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(loginInfoStr, BJLoginInfo.class);
            // JSON that parses to null leaves info blank instead of failing here.
            if(myLoginInfo != null){
                info.setCountryCode(myLoginInfo.getCode());
                info.setPhone(myLoginInfo.getPhone());
                info.setUid(myLoginInfo.getUserId());
                info.setSid(myLoginInfo.getShopId());
                info.setLoginToken(myLoginInfo.getToken());
                info.setRefreshToken(myLoginInfo.getRefreshToken());
                info.setCookie(myLoginInfo.getCookie());
                // Unlike the other legacy store, this one supplies userType and leaves nickname
                // and avatar unset.
                info.setUserType(myLoginInfo.getUserType());
            }
        }
        // Uses the same key as the other store's login getter, so whichever store runs last
        // decides the saved login info.
        PrefUtils.putString("sp_key_wdaccount_login_info_str", ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(info));
        return info;
    }

    @Override
    public void clearLegacyData() {
        //1.本地数据清空  KDAccount
        PrefUtils.remove("sp_key_ac_login_infoStr", "KDAccount");
        PrefUtils.remove("sp_key_ac_logininfo", "KDAccount");
        PrefUtils.remove("sp_key_ac_verify_session", "KDAccount");
        PrefUtils.remove("sp_key_ac_bind_session", "KDAccount");
        PrefUtils.remove("sp_key_ac_logout_h5_cookies", "KDAccount");
        PrefUtils.remove("sp_key_ac_verify_code_info", "KDAccount");
        PrefUtils.remove("sp_key_ac_modify_phoneNum_status", "KDAccount");
        PrefUtils.remove("sp_key_ac_logoff_status", "KDAccount");
        PrefUtils.remove("sp_key_ac_device_info", "KDAccount");
        PrefUtils.remove("sp_key_ac_configure_info", "KDAccount");
        PrefUtils.remove("sp_key_ac_cancel_account_web", "KDAccount");
        PrefUtils.remove("sp_key_ac_cannot_login_web", "KDAccount");
    }

    @Override
    public ACUserInfoResponse getLegacyUserInfo() {
        // Returns null, not an empty object, because this legacy format keeps no profile data.
        return null;
    }
}
