/*
 * Tracks the logged-in account. It lazily caches a FenvolinUserInfo that wraps the WdLogin
 * LoginResponse, and derives the token, seller flag and seller id from it. When no user is logged
 * in, it falls back to a stored guest token. onLogin and onLogout reset that cache, report the
 * change to WDUT and broadcast it through LoginStatusNotificationCenter. FileUtil keys hold the
 * guest token, per-user shop info and the "examined" flag, which updateUserInfo refreshes from the
 * server's user info map.
 */
package com.fenvolin.qualator.buyer.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.Globals;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.response.ACUserInfoResponse;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.model.response.LoginResponse;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 认证管理层,处理一些和认证相关的工作
 */
public final class AuthorityManager {
    private static final Logger logger = LogUtil.getLogger();
    private static final String SP_KEY_IS_SELLER = "buyer_sp_key_is_seller";

    /**
     * Cache built lazily by getFenvolinUserInfo from WdLogin. It is reset to null on logout and
     * login so the next read rebuilds it.
     */
    public static volatile FenvolinUserInfo fenvolinUserInfo = null;
    public static final String LOGIN_TYPE_MOBILE = "default";//手机号登录
    /**
     * FileUtil key under which saveGuestToken stores the guest id and getGuestToken reads it.
     */
    public static final String GUEST_TOTKEN = "guest_token";

    private AuthorityManager() {

    }

    // 退登
    public static void onLogout(Context context) {
        // The user is read before the cache is cleared so its userId can still name the shop entry
        // to remove.
        FenvolinUserInfo fenvolinUserInfo = getFenvolinUserInfo(context);
        if (null != fenvolinUserInfo && fenvolinUserInfo.loginResponse != null) {
            clearWeiShopInfo(context, fenvolinUserInfo.loginResponse.userId);
        }
        AuthorityManager.fenvolinUserInfo = null;
        WDUT.commitUserLogout();

        LoginStatusNotificationCenter.getInstance().notify(LoginStatusNotificationCenter.STATUS.LOGOUT_STATUS);
    }

    /**
     * Drops the cached user and rebuilds it from WdLogin so the UT login report carries the new
     * account's duid, userId and phone; a failure in that report, such as a missing user object,
     * is caught and only printed.
     */
    public static void onLogin() {
        LoginStatusNotificationCenter.getInstance().notify(LoginStatusNotificationCenter.STATUS.LOGIN_STATUS);

        // UT
        AuthorityManager.fenvolinUserInfo = null;
        AuthorityManager.FenvolinUserInfo fenvolinUserInfo = getFenvolinUserInfo(Globals.getApplication());
        if (fenvolinUserInfo != null &&  fenvolinUserInfo.loginResponse != null) {
            try {
                WDUT.commitUserLogin(fenvolinUserInfo.loginResponse.duid,fenvolinUserInfo.loginResponse.userId,fenvolinUserInfo.loginResponse.user.phone);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 根据用户的认证类型返还Authorize对象
     *
     * @param authType
     */
    public static AbsAccountStore getAuthorize(Context context, String authType) {
        // Only the mobile login type "default" has a store; any other value, null included, yields
        // null, so callers must check.
        if (LOGIN_TYPE_MOBILE.equals(authType)) {
            return new DefaultAccountStore(context);
        } else {
            return null;
        }
    }

    public static void saveKoudaUserInfo(Context context, FenvolinUserInfo loginResult) {
    }

    /**
     * Prefers the logged-in userId and falls back to whatever saveGuestToken stored under
     * guest_token.
     */
    public static String getAccountID(Context context) {
        String result = getFenvolinToken(context);
        if (TextUtils.isEmpty(result)) {
            result = getGuestToken(context);
        }
        return result;
    }

    public static String getFenvolinToken(Context context) {
        FenvolinUserInfo fenvolinUserInfo = AuthorityManager
                .getFenvolinUserInfo(context);
        if (null != fenvolinUserInfo && fenvolinUserInfo.loginResponse != null) {
            return fenvolinUserInfo.loginResponse.userId;
        } else {
            return null;
        }
    }

    /**
     * @param context
     */
    public static void cleanFenvolinUserInfo(Context context) {
        // Removes the legacy "fenvolin_userinfo" entry that isLoginOld reads; the in-memory cache
        // is left as is.
        FileUtil.clearValue(context, "fenvolin_userinfo");
    }

    /**
     * Builds the cache on first use while holding the class lock, so concurrent callers share one
     * instance. When WdLogin has no user it returns null without caching, so a later call tries
     * again.
     */
    public static FenvolinUserInfo getFenvolinUserInfo(Context context) {
        synchronized (AuthorityManager.class) {
            if (fenvolinUserInfo == null) {
                synchronized (AuthorityManager.class) {
                    if (fenvolinUserInfo == null) {
                        LoginResponse loginResponse = WdLogin.getInstance().getUserInfo();
                        if (loginResponse == null) {
                            return null;
                        }

                        fenvolinUserInfo = new FenvolinUserInfo();
                        fenvolinUserInfo.setLoginResponse(loginResponse);
                    }
                }
            }
            return fenvolinUserInfo;
        }
    }
    /**
     * 是否是微店业主
     *
     * @param context
     * @return
     */
    public static boolean isQualatorSeller(Context context) {
        // The seller flag is the "isShop" entry of the login info map. A missing entry parses as
        // false. A null response or map throws and is logged, also giving false.
        AuthorityManager.FenvolinUserInfo fenvolinUserInfo = getFenvolinUserInfo(context);
          if (fenvolinUserInfo == null) {
            return false;
        }
        try {
            return Boolean.parseBoolean(fenvolinUserInfo.loginResponse.infoMap.get("isShop"));
        } catch (Exception e) {
            LogUtil.getLogger().w(e.getMessage(), e);
        }
        return false;
    }

    public static String getQualatorId(Context context) {
        AuthorityManager.FenvolinUserInfo fenvolinUserInfo = getFenvolinUserInfo(context);
        // Gives an empty string rather than null when nobody is logged in.
        if (fenvolinUserInfo == null || fenvolinUserInfo.loginResponse == null) {
            return "";
        }
        return fenvolinUserInfo.loginResponse.sellerId;

    }

    /**
     * Asks WdLogin directly, ignoring both the context and the cached user.
     */
    public static boolean isLogin(Context context) {
        return WdLogin.getInstance().isLogin();
    }

    /**
     * Legacy check on the "fenvolin_userinfo" string: logged in only when parse finds "userID" and a
     * non-empty "wduss".
     */
    public static boolean isLoginOld(Context context) {
        String userInfo = FileUtil.loadString(context, "fenvolin_userinfo");
        String userToken = FenvolinUserInfo.parse(userInfo, false);
        return !TextUtils.isEmpty(userToken);
    }

    /**
     * 清理我的微店业主信息
     *
     * @param context
     * @param userId
     */
    public static void clearWeiShopInfo(Context context, String userId) {
        // Shop info is stored per user, e.g. userId 123 maps to key "weishopinfo_123".
        FileUtil.clearValue(context, "weishopinfo_" + userId);
    }

    public static void saveGuestToken(Context context, String guestToken) {
        FileUtil.saveString(context, GUEST_TOTKEN, guestToken);
        logger.d("has saved the guest ID：" + guestToken);
    }

    public static String getGuestToken(Context context) {
        return FileUtil.loadString(context, GUEST_TOTKEN);
    }

    public static String generateUUID(Context context) {
        // The id is "kc3-kd" plus the UUID's 36-character text, 42 characters in all, and it
        // replaces any saved guest token.
        String guestId = "kc3-kd" + UUID.randomUUID();
        saveGuestToken(context, guestId);
        logger.d("has created the userID：" + guestId);
        return guestId;
    }

    public static class FenvolinUserInfo {
        public static final int GENDER_INVALID = 0x00;//性别未知
        public static final int GENDER_MAN = 0x01;//男
        public static final int GENDER_WOMEN = 0x02;//女
        public LoginResponse loginResponse;

        public void setLoginResponse(LoginResponse loginResponse) {
            this.loginResponse = loginResponse;
        }

        /**
         * Returns the "wduss" value only when the JSON has a "userID" key; optString gives "" when
         * wduss is absent. Empty input or malformed JSON gives null, with the error logged. E.g.
         * {"userID":"1","wduss":"t"} yields "t".
         */
        public static String parse(String openc2sReturnValue, boolean requireData) {
            String result = null;
            try {
                if (!TextUtils.isEmpty(openc2sReturnValue)) {
                    final JSONObject jsonObject = new JSONObject(openc2sReturnValue);
                    if (jsonObject.has("userID")) {
                        result = jsonObject.optString("wduss");
                    }
                }

            } catch (Exception e) { // JSONException, NullExpception
                logger.e("parse fenvolin userinfo error", e);
            }
            return result;
        }
    }
    //检测是否审核
    public static void updateUserInfo(AuthorizeCallback callback){
        // Without a login the stored flag is reset to false and the callback gets false at once,
        // with no server call.
        if (!WdLogin.getInstance().isLogin()) {
            FileUtil.saveBoolean(Globals.getApplication(), "examined", false);
            if (null != callback) {
                callback.onResult(false);
            }
            return;
        }
        // The result arrives in onUserInfoLoaded or onUserInfoFail; callback may be null
        // throughout.
        WdLogin.getInstance().getUserBasicInfo(new WdLogin.UserInfoCallback() {
            @Override
            public void onUserInfoLoaded(ACUserInfoResponse userInfoResponse) {
                if (null == userInfoResponse) {
                    if (null != callback) {
                        callback.onResult(false);
                    }
                    return;
                }

                Map<String, String> infoMap = userInfoResponse.getInfoMap();
                // A null or empty map, or one without "examined", stores false and reports false.
                if(null != infoMap && !infoMap.isEmpty()) {
                    if(infoMap.containsKey("examined")) {
                        try {
                            // parseBoolean accepts only "true", in any case; any other text or
                            // null is false.
                            boolean examined = Boolean.parseBoolean(infoMap.get("examined"));
                            FileUtil.saveBoolean(Globals.getApplication(), "examined", examined);

                            // 如果examined不为ture时，则将userinfo存档
                            if (!examined) {
                                // When not examined, the server nickname is copied into the cached
                                // login response, which is then saved back through WdLogin; a null
                                // nickname becomes the text "null".
                                FenvolinUserInfo loginResult = getFenvolinUserInfo(Globals.getApplication());
                                LoginResponse loginResponse = loginResult.loginResponse;
                                if (null != loginResult && null != loginResult.loginResponse) {
                                    loginResponse.info.nickName = "" + userInfoResponse.getNickname();
                                }
                                WdLogin.getInstance().saveUserInfo(loginResponse);
                            }

                            Log.e("zxy", "ee:" + examined);
                            if (null != callback) {
                                callback.onResult(examined);
                            }
                        }catch (Exception e) {
                            if (null != callback) {
                                callback.onResult(false);
                            }
                        }
                    } else {
                        FileUtil.saveBoolean(Globals.getApplication(), "examined", false);
                        if (null != callback) {
                            callback.onResult(false);
                        }
                    }
                } else {
                    FileUtil.saveBoolean(Globals.getApplication(), "examined", false);
                    if (null != callback) {
                        callback.onResult(false);
                    }
                }
            }

            @Override
            public void onUserInfoFail(ACException e) {
                if (null != callback) {
                    callback.onResult(false);
                }
            }
        });
    }
    //检测是否审核
    public static boolean isUserNameExamined(){
        // Returns true when the stored "examined" flag is false, absent or unreadable, and false
        // only once it was saved as true.
        boolean notExamined = true;
        try{
            notExamined = !FileUtil.loadBoolean(Globals.getApplication(),"examined" , false);
        }catch (Exception e){

        }
        return notExamined;
    }
    public static  void  markUserNameIsExamination(){
        // After this, isUserNameExamined returns false until updateUserInfo stores false again.
        FileUtil.saveBoolean(Globals.getApplication(),"examined" , true);
    }

    /**
     * Receives the result of updateUserInfo; false covers being logged out, missing data and
     * errors alike.
     */
    public interface AuthorizeCallback {
        public void onResult(boolean result);
    }
}
