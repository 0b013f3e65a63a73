/*
 * Reads a legacy login saved as one JSON string in a SharedPreferences file whose name depends on
 * the running app's package, and converts it into the account library's login and user-info
 * models. Both getters parse that string, copy fields across, and save the converted model as JSON
 * under a new key through PrefUtils. All methods resolve the same file through getPrefs. Callers
 * are expected to check presence, read, then clear, since after clearLegacyData both getters
 * return and store blank models.
 */
package melrelor.storage2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvolin.lib.storage.StorageManager;
import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.response.ACUserInfoResponse;
import com.jalnelix.android.lib.wdaccount.core.storage.adapter.model.HZLoginResponse;
import com.jalnelix.android.lib.wdaccount.core.utils.ACLogUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.PrefUtils;

import melrelor.account.LegacyAccountStore;

public class HzAccountStore implements LegacyAccountStore {
    private static final String BUYER_PACKAGE = "com.fenvolin.qualator.buyer";
    private static final String TUWEN_PACKAGE = "com.jalnelix.tuwen";
    private static final String BUYER_SUFFIX = "buyer";
    private static final String TUWEN_SUFFIX = "tuwen";
    private static final String PREFS_PREFIX = "VDLogin";
    /**
     * Only KEY_LOGIN_RESPONSE is ever read; the other keys exist only so clearLegacyData can
     * remove them.
     */
    private static final String KEY_USER_COOKIES = "userCookies";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_PHONE_CODE = "user_phone_code";
    private static final String KEY_PHONE_NUMBER = "user_phone_number";
    private static final String KEY_LOGIN_RESPONSE = "login_response";

    @Override
    public boolean isLegacyDataPresent() {
        SharedPreferences prefs = getPrefs(ACLogUtils.getContext());
        // Presence depends on login_response alone; cookies or tokens stored without it do not
        // count.
        return !TextUtils.isEmpty(prefs.getString(KEY_LOGIN_RESPONSE, ""));
    }

    @Override
    public ACLoginInfo getLegacyLoginInfo() {
        ACLoginInfo info = new ACLoginInfo();
        SharedPreferences prefs = getPrefs(ACLogUtils.getContext());
        // The empty default makes a missing key behave like no data: a blank ACLoginInfo is still
        // returned and stored.
        String loginResponseString = prefs.getString(KEY_LOGIN_RESPONSE, "");
        if (!TextUtils.isEmpty(loginResponseString)) {
            // The parsed object and its user and info members are dereferenced without checks, so
            // the stored JSON must contain both nested objects.
            HZLoginResponse loginResponse = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(loginResponseString, HZLoginResponse.class);
            info.setCountryCode(loginResponse.user.code);
            info.setPhone(loginResponse.user.phone);
            // The cookie object is serialized back to a JSON string because ACLoginInfo takes it
            // as text.
            info.setCookie(ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(loginResponse.cookie));
            info.setRefreshToken(loginResponse.refreshToken);
            info.setLoginToken(loginResponse.token);
            info.setSid(loginResponse.sellerId);
            info.setUid(loginResponse.userId);
            info.setNickname(loginResponse.info.nickName);
            info.setHeadurl(loginResponse.info.headImgUrl);
            ACUserInfoResponse infoResponse = new ACUserInfoResponse();
            infoResponse.setBirthday(loginResponse.info.birthday);
            infoResponse.setGender(loginResponse.info.gender);
            infoResponse.setNickname(loginResponse.info.nickName);
            infoResponse.setHeadurl(loginResponse.info.headImgUrl);
            if (loginResponse.infoMap != null) {
                // examined is true only for the exact string "1"; any other value or a missing key
                // gives false.
                infoResponse.setExamined("1".equals(loginResponse.infoMap.get("examined")));
                infoResponse.setIntroduction(loginResponse.infoMap.get("introduction"));
            }
            infoResponse.setInfo(loginResponse.rawInfo);
            infoResponse.setInfoMap(loginResponse.infoMap);
        }
        // Written on every call, even when info is blank.
        PrefUtils.putString("sp_key_wdaccount_login_info_str", ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(info));
        return info;
    }

    @Override
    public ACUserInfoResponse getLegacyUserInfo() {
        ACUserInfoResponse response = new ACUserInfoResponse();

        SharedPreferences prefs = getPrefs(ACLogUtils.getContext());
        String loginResponseString = prefs.getString(KEY_LOGIN_RESPONSE, "");
        if (!TextUtils.isEmpty(loginResponseString)) {
            HZLoginResponse loginResponse = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(loginResponseString, HZLoginResponse.class);

            response.setBirthday(loginResponse.info.birthday);
            response.setGender(loginResponse.info.gender);
            response.setNickname(loginResponse.info.nickName);
            response.setHeadurl(loginResponse.info.headImgUrl);
            if (loginResponse.infoMap != null) {
                response.setExamined("1".equals(loginResponse.infoMap.get("examined")));
                response.setIntroduction(loginResponse.infoMap.get("introduction"));
            }
            response.setInfo(loginResponse.rawInfo);
            response.setInfoMap(loginResponse.infoMap);

        }
        // Same pattern as the login getter, but under the separate user-info key.
        PrefUtils.putString("sp_key_wdaccount_account_info_str", ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(response));
        return response;
    }

    @Override
    public void clearLegacyData() {
        SharedPreferences prefs = getPrefs(ACLogUtils.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_USER_COOKIES);
        editor.remove(KEY_REFRESH_TOKEN);
        editor.remove(KEY_ACCESS_TOKEN);
        editor.remove(KEY_PHONE_CODE);
        editor.remove(KEY_PHONE_NUMBER);
        editor.remove(KEY_LOGIN_RESPONSE);
        // All six removals are committed as one edit; apply updates memory at once and writes to
        // disk in the background.
        editor.apply();
    }

    /**
     * Two known packages map to short suffixes, any other app uses its full package name. Example:
     * the buyer package gives the file name "VDLoginbuyer", a package "a.b.c" gives
     * "VDLogina.b.c".
     */
    private String getPrefsSuffix() {
        if (ACLogUtils.getContext().getPackageName().equals(BUYER_PACKAGE)) {
            return BUYER_SUFFIX;
        } else if (ACLogUtils.getContext().getPackageName().equals(TUWEN_PACKAGE)) {
            return TUWEN_SUFFIX;
        }
        return ACLogUtils.getContext().getPackageName();
    }

    private SharedPreferences getPrefs(Context context) {
        String name = PREFS_PREFIX + getPrefsSuffix();
         // Mode 0 is Context.MODE_PRIVATE.
         return StorageManager.getInstance().getSharedPreferences(context, name, 0, true);
    }
}
