/*
 * Persists one account's user ID, user name and token as strings through FileUtil. Each value is
 * stored under a key built from the subclass's getPrefix() plus a fixed suffix, so stores with
 * different prefixes do not overwrite each other. The getters turn a missing value into an empty
 * string. UserInfo is a separate holder that only converts itself to and from a JSON string.
 */
package com.fenvolin.qualator.buyer.login;

import android.content.Context;

import com.fenvolin.Globals;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;

import org.json.JSONObject;

public abstract class AbsAccountStore {

    protected static final Logger logger = LogUtil.getLogger();

    /**
     * Used by clearInfo and by subclasses; the load and save methods use the application from
     * Globals instead.
     */
    protected Context context;

    public AbsAccountStore(Context context) {
        this.context = context;
    }

    /**
     * Every key is built from this value, so changing it leaves earlier saved values unreachable;
     * for example, prefix "default" gives the key "default_token".
     */
    public abstract String getPrefix();

    public String getUserId() {
        String value = FileUtil.loadString(Globals.getApplication(), getPrefix() + "_userID");
        return value == null ? "" : value;
    }

    public String getUserName() {
        String value = FileUtil.loadString(Globals.getApplication(), getPrefix() + "_userName");
        return value == null ? "" : value;
    }

    /**
     * The same string is written under both the ID key and the name key, so afterwards the base
     * getUserId and getUserName return the same value.
     */
    public void saveUser(String user) {
        FileUtil.saveString(Globals.getApplication(), getPrefix() + "_userID", user);
        FileUtil.saveString(Globals.getApplication(), getPrefix() + "_userName", user);
    }

    public String getToken() {
        String value = FileUtil.loadString(Globals.getApplication(), getPrefix() + "_token");
        return value == null ? "" : value;
    }

    public void saveToken(String token) {
        FileUtil.saveString(Globals.getApplication(), getPrefix() + "_token", token);
    }


    public void clearInfo(){
        // Writes an empty string to the "_info" key rather than removing it; no getter in this
        // class reads that key.
        FileUtil.saveString(context,getPrefix() + "_info","");
    }

    /**
     * No method of the store uses this class.
     */
    public static class UserInfo {
        public String userId;
        public String userName;
        public String token;

        /**
         * 平台标识
         */
        public String platform;

        /**
         * token过期的时间戳
         */
        public long expire;

        /**
         * 将json数据转换为UserInfo对象
         *
         * @return 转换后的UserInfo对象
         */
        public static UserInfo fromJson(String json) {
            UserInfo userInfo = new UserInfo();
            // A parse error or missing key is swallowed: fields assigned before the failure keep
            // their values and the rest stay null or 0, e.g. JSON without "platform" gives
            // platform null and expire 0.
            try {
                JSONObject obj = new JSONObject(json);
                userInfo.userId = obj.getString("userID");
                userInfo.userName = obj.getString("name");
                userInfo.token = obj.getString("token");
                userInfo.platform = obj.getString("platform");
                userInfo.expire = obj.getLong("expire");
            } catch (Exception e) {
            }
            return userInfo;
        }

        /**
         * 将UserInfo对象转换为json数据
         *
         * @return 转换后的json数据
         */
        public String toJson() {
            JSONObject obj = new JSONObject();
            // With org.json, putting a null value removes the key, so null fields are left out of
            // the output.
            try {
                obj.put("userID", userId);
                obj.put("name", userName);
                obj.put("token", token);
                obj.put("platform", platform);
                obj.put("expire", expire);
            } catch (Exception e) {
            }
            return obj.toString();
        }
    }
}
