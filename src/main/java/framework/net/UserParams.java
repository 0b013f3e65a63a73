/*
 * Builds the map of common request parameters for the current user. Login fields are added only
 * when the call is not for the open API and the user is logged in. The value from WDUT.getSUIDSync
 * is added under "suid" whenever it is non-empty, so an anonymous call with no such value returns
 * an empty map.
 */
package framework.net;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashMap;
import java.util.Map;

public final class UserParams {

    /**
     * 公共参数
     */
    public static Map<String, String> getUserParams(Context context) {
        // Defaults to the non-open-API case, so login fields are included for logged-in users.
        return getUserParams(context, false);
    }

    public static Map<String, String> getUserParams(Context context, boolean isVAPOpenAPI) {
        Map<String, String> userParams = new HashMap<String,String>();
        AuthorityManager.FenvolinUserInfo fenvolinUserInfo = AuthorityManager.getFenvolinUserInfo(context);
        // Both "user_id" and "userID" get the same id, and both "kduss" and "wduss" get the same
        // uss value.
        if (!isVAPOpenAPI && AuthorityManager.isLogin(context)) {
            Map<String, String> loginParams = new HashMap<String, String>();
            String userId = fenvolinUserInfo.loginResponse.userId;
            loginParams.put("islogin", "0");
            loginParams.put("user_id", userId);
            String gender = fenvolinUserInfo != null ? fenvolinUserInfo.loginResponse.info.gender : "";
            // An empty gender becomes "0"; otherwise it is parsed as an integer, so "2" stays "2"
            // and a non-numeric value throws NumberFormatException.
            loginParams.put("gender", ((TextUtils.isEmpty(gender) ? 0 : Integer.parseInt(fenvolinUserInfo.loginResponse.info.gender)) + ""));
            loginParams.put("kduss", fenvolinUserInfo.loginResponse.uss);
            loginParams.put("wduss", fenvolinUserInfo != null ? fenvolinUserInfo.loginResponse.uss : "");
            loginParams.put("userID", userId);
            loginParams.put("wduserID", fenvolinUserInfo != null ? fenvolinUserInfo.loginResponse.sellerId : "");
            userParams.putAll(loginParams);
        }
        // Added for logged-in and anonymous users alike.
        String uid = WDUT.getSUIDSync();
        if (!TextUtils.isEmpty(uid)) {
            userParams.put("suid", uid);
        }
        return userParams;
    }
}
