/*
 * Bridges a web page login into the app: syncUserInfo reads the shop cookies, copies the user id
 * and both uss tokens into the account info, and passes them to doLoginRequest. That helper sets
 * the shared SessionFlags.loginRequested flag and starts a LoginRequestTask carrying an encrypted
 * getBasicUserInfo.do request. The args object is not read.
 */
package com.fenvolin.qualator.buyer.hybrid.jsbridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.android.internal.util.Predicate;
import com.fenvolin.jsbridge.IInject;
import com.fenvolin.jsbridge.JsCallback;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.request.KDEncryptHttpRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.CookieUtil;
import com.fenvolin.qualator.buyer.util.LogFactory;
import com.fenvolin.qualator.buyer.vap.session.SessionFlags;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginSync implements IInject {

    static final Logger logger = LogFactory.getLogger();

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Both userId and wduss must be non-empty; kduss is copied and sent even when missing. On
     * success the callback reports true right after the login task starts, not when the request
     * returns.
     */
    public static void syncUserInfo(WebView target, JSONObject args, JsCallback callback) {
        try {
            HashMap<String, String> ckMap = CookieUtil.getCookies("shop.example");
            if (ckMap != null && !ckMap.isEmpty()) {
                String userId = ckMap.get("WD_b_id");
                String wduss = ckMap.get("WD_b_wduss");
                String kduss = ckMap.get("WD_b_kduss");
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(wduss)) {
                    // The returned account object is changed in place; nothing in this method
                    // saves it.
                    AccountStore.AccountInfo info = AccountStore.getAccountInfo(target.getContext());
                    info.kduss = kduss;
                    info.wduss = wduss;
                    info.userId = userId;
                    doLoginRequest(userId, kduss, wduss);
                    callback.onResult(true, null, (JSONObject)null);
                } else {
                    callback.onResult(false, "Cookie not container userid and uss", (JSONObject)null);
                }
            } else {
                callback.onResult(false, "can not get shop Cookie", (JSONObject)null);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

    }

    /**
     * Only userId and kduss go into the parameters; wduss stays only in the account info. The flag
     * is set before the task starts, so it is already true while the request runs.
     */
    private static void doLoginRequest(String userId, String kduss, String wduss) {
        SessionFlags.loginRequested = true;
        String url = ApiConfig.baseUrl + "getBasicUserInfo.do";
        KDEncryptHttpRequest request = new KDEncryptHttpRequest(AppUtil.getAppContext(), url);
        request.setKID("3.0.1");
        Map<String, String> params = new HashMap<>();
        params.put("v_userID", userId);
        params.put("v_kduss", kduss);
        params.put("v_fr", "FROM_H5_LOGIN");
        request.addParams(params);
        (new LoginRequestTask(request)).start();
    }
}
