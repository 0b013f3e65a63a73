/*
 * Builds the envelope for client-to-server link messages. create stamps the current time, app
 * version, local IP and device id. For a logged-in user with user info it also adds the user id,
 * plus duid and login token when stored login info exists. assign forwards a source object to the
 * attached upstream content, and toJsonStr serialises the whole object with Fastjson, then moves
 * the content under the key "content".
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import android.content.Context;

import com.fenvolin.lib.utils.AppUtils;
import com.jalnelix.android.lib.adapter.FastjsonConverter;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.jalnelix.login.WdLogin;

import org.json.JSONObject;

public final class UpStreamProtocol extends AbsProtocol {

    public long timeStamp;

    public String appVersion;

    public String ipAddress;

    public String deviceId;

    public String userId;

    public String duid;

    public String loginToken;


    /**
     * The private constructor makes create the only way to obtain an instance.
     */
    private UpStreamProtocol() {
    }

    public final String clientType = "Android";

    public final String sourceType = "6008";

    /**
     * Returns false when no content is attached or it is not upstream content; otherwise it
     * returns the content's own assign result.
     */
    public boolean assign(Object obj) {
        if (null != linkMessageContent && linkMessageContent instanceof UpStreamLinkMessageContent) {
            return ((UpStreamLinkMessageContent) linkMessageContent).assign(obj);
        }
        return false;
    }

    public static UpStreamProtocol create(Context context) {
        UpStreamProtocol upStreamProtocol = new UpStreamProtocol();

        upStreamProtocol.timeStamp = System.currentTimeMillis();
        upStreamProtocol.appVersion = AppUtils.getAppVersion(context);
        upStreamProtocol.ipAddress = TalkUtils.getLocalIpAddress();
        upStreamProtocol.deviceId = TalkUtils.getDeviceId();
        boolean isLogin = WdLogin.getInstance().isLogin();
        // userId, duid and loginToken stay null unless the user is logged in and has user info;
        // duid and token also need ACHelper to return login info.
        if (isLogin && WdLogin.getInstance().getUserInfo() != null) {
            upStreamProtocol.userId = WdLogin.getInstance().getUserInfo().userId;
            ACLoginInfo loginInfo = ACHelper.loadLoginInfo();
            if (loginInfo != null) {
                upStreamProtocol.duid = loginInfo.getDuid();
                upStreamProtocol.loginToken = loginInfo.getLoginToken();
            }
        }

        return upStreamProtocol;
    }

    public String toJsonStr() {
        // If Fastjson itself throws, an empty string is returned; if only the org.json rewrite
        // fails, the unmodified Fastjson output is returned.
        String value = "";

        try {
            FastjsonConverter converter = new FastjsonConverter();
            value = converter.toFormatJSONString(this);

            // serialize the message content under "content" instead of "linkMessageContent"
            JSONObject obj = new JSONObject(value);
            // opt gives null for a missing key, and org.json's put with null removes the key, so
            // no "content" entry appears then.
            obj.put("content", obj.opt("linkMessageContent"));
            obj.remove("linkMessageContent");
            return obj.toString();
        } catch (Exception e) {
        }
        return value;
    }
}
