/*
 * Shared storage for per-account login data: each subclass supplies getAccountType, whose value
 * prefixes every FileUtil key, so each account type keeps its own userID, userName and token
 * entries. The getters return an empty string when nothing is stored, so callers never receive
 * null from them. AccountInfo converts between its fields and a JSON record with the keys userID,
 * name, token, platform and expire.
 */
package com.fenvolin.qualator.buyer.login;

import android.content.Context;

import com.fenvolin.Globals;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;

import org.json.JSONObject;

/**
 * 抽取出共通的授权操作
 *
 */
public abstract class AbsAuthorize {
	
	protected Context mContext;
	protected static final Logger logger = LogUtil.getLogger();
	
	public AbsAuthorize(Context context) {
		mContext = context;
	}
	
	/**
	 * Key prefix; a type "X" reads and writes keys such as "X_userID" and "X_token".
	 */
	public abstract String getAccountType();

	public String getUserID() {
		String userId = FileUtil.loadString(Globals.getApplication(), getAccountType() + "_userID");
		return userId == null ? "" : userId;
	}

	public String getUserName() {
		String nickname = FileUtil.loadString(Globals.getApplication(), getAccountType() + "_userName");
		return nickname == null ? "" : nickname;
	}

	public void saveUserName(String userName) {
		FileUtil.saveString(Globals.getApplication(), getAccountType() + "_userID", userName);
		FileUtil.saveString(Globals.getApplication(), getAccountType() + "_userName", userName);
	}

	public String getToken() {
		String token = FileUtil.loadString(Globals.getApplication(), getAccountType() + "_token");
		return token == null ? "" : token;
	}

	public void saveShareToken(String token) {
		FileUtil.saveString(Globals.getApplication(), getAccountType() + "_token", token);
	}

	/**
	 * 清除用户登录信息
	 */
	public void cleanLoginInfo() {
		// Writes an empty string under the "_info" key rather than removing the entry.
		FileUtil.saveString(mContext, getAccountType() + "_info", "");
	}

    /**
     * 账号信息
     */
    public static class AccountInfo {
        /**
         * 账号ID
         */
        public String userId;

        /**
         * 昵称
         */
        public String name;

        /**
         * token
         */
        public String token;

        /**
         * 平台标记
         */
        public String platform;

        /**
         * 过期时间
         */
        public long expire;

        /**
         * Any exception, from null or malformed text or a missing key, returns the object as
         * filled so far: keys read before the failure keep their values and the rest stay null or
         * 0, so a missing "platform" leaves platform null and expire 0.
         */
        public static AccountInfo parse(String info) {

            AccountInfo data = new AccountInfo();
            try {
                JSONObject object = new JSONObject(info);
                data.userId = object.getString("userID");
                data.name = object.getString("name");
                data.token = object.getString("token");
                data.platform = object.getString("platform");
                data.expire = object.getLong("expire");
            } catch (Exception e) {
                return data;
            }

            return data;
        }

        /**
         * With org.json, putting a null value removes that key, so null fields are left out of the
         * output, and parse then stops at that key.
         */
        public String toJson() {
            JSONObject object = new JSONObject();
            try {
                object.put("userID", userId);
                object.put("name", name);
                object.put("token", token);
                object.put("platform", platform);
                object.put("expire", expire);
            } catch (Exception e) {
            }
            return object.toString();
        }
    }
}
