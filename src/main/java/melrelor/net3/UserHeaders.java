/*
 * Builds the header map for each request. It adds user identity fields when a user is logged in
 * and the caller did not pass loginStatusHeader as true. It also adds the suid from WDUT whenever
 * that value is non-empty.
 */
package melrelor.net3;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashMap;
import java.util.Map;

public final class UserHeaders {

    public static Map<String, String> buildHeaders(Context context,
                                                   boolean loginStatusHeader) {
    	Map<String, String> headers = new HashMap<String, String>();
        AuthorityManager.FenvolinUserInfo kuInfo = AuthorityManager.getFenvolinUserInfo(context);
        // Passing true skips all identity headers, even for a logged-in user; the suid header is
        // still added.
        if (!loginStatusHeader && (AuthorityManager.isLogin(context))) {
            String uid = kuInfo.loginResponse.userId;
            headers.put("islogin","0");
            headers.put("user_id",uid);
            // An empty gender string maps to 0; otherwise the value is parsed as an integer, so
            // "2" becomes "2".
            headers.put("gender", String.valueOf(TextUtils.isEmpty(kuInfo != null ? kuInfo.loginResponse.info.gender : "") ? 0 : Integer.parseInt(kuInfo.loginResponse.info.gender)));
            headers.put("kduss", kuInfo.loginResponse.uss);
            // The same uss value is sent under both kduss and wduss, just as the uid goes under
            // both user_id and userID.
            headers.put("wduss", kuInfo != null ? kuInfo.loginResponse.uss : "");
            headers.put("userID", uid);
            headers.put("wduserID", kuInfo != null ? kuInfo.loginResponse.sellerId : "");
        }
        // 设置 suid
        String suid = WDUT.getSUIDSync();
        if (!TextUtils.isEmpty(suid)) {
            headers.put("suid", suid);
        }

        return headers;
    }

    public static Map<String, String> buildHeaders(Context context) {
        // Default variant, which includes the identity headers.
        return buildHeaders(context, false);
    }
}
