package com.fenvolin.qualator.buyer.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.fenvolin.qualator.buyer.activity.MainAccountActivity;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The buyer's account kept on the device: the user id and its session ticket (kduss), the guest visit
 * id and the user's profile as the server sent it.
 */
public final class AccountStore {

    private static final String PREFS = "buyer_account";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_KDUSS = "kduss";
    private static final String KEY_VISIT_ID = "visit_id";
    private static final String KEY_ACCOUNT = "account_info";
    private static final String KEY_NEED_REFRESH = "need_refresh";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_LOGIN_NAME = "login_name";

    private AccountStore() {
    }

    /** The account as stored: identity, session and profile. */
    public static class AccountInfo {
        public String userId;
        public String kduss;
        public String wduss;
        public String token;
        public String phoneNumber;
        public String name;
        public String headUrl;
        public boolean guest;
        public boolean registered;
        public boolean shouldCheckMsgCode;

        /**
         * Reads a user object of the server. With loggedIn the user counts as logged in unless the
         * object itself says guest.
         */
        public static AccountInfo fromJson(String json, boolean loggedIn) {
            AccountInfo info = fromJsonOrNull(json, loggedIn);
            return info != null ? info : new AccountInfo();
        }

        public static AccountInfo fromJsonOrNull(String json, boolean loggedIn) {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                return fromObject(new JSONObject(json), loggedIn);
            } catch (JSONException e) {
                return null;
            }
        }

        /** A login reply holds the user under "user" or is the user itself. */
        public static AccountInfo fromLoginJson(String json, boolean loggedIn) {
            if (TextUtils.isEmpty(json)) {
                return new AccountInfo();
            }
            try {
                JSONObject object = new JSONObject(json);
                JSONObject user = object.optJSONObject("user");
                AccountInfo info = fromObject(user != null ? user : object, loggedIn);
                if (TextUtils.isEmpty(info.kduss)) {
                    info.kduss = object.optString("kduss", null);
                }
                if (TextUtils.isEmpty(info.token)) {
                    info.token = object.optString("token", null);
                }
                return info;
            } catch (JSONException e) {
                return new AccountInfo();
            }
        }

        private static AccountInfo fromObject(JSONObject object, boolean loggedIn) {
            AccountInfo info = new AccountInfo();
            info.userId = first(object, "userID", "userId", "user_id", "uid");
            info.kduss = first(object, "kduss");
            info.wduss = first(object, "wduss");
            info.token = first(object, "token", "access_token");
            info.phoneNumber = first(object, "phone", "telephone", "phoneNumber");
            info.name = first(object, "name", "nickName", "nickname");
            info.headUrl = first(object, "headUrl", "head", "headImg", "avatar");
            info.registered = object.optBoolean("registered", object.optBoolean("isRegistered", false));
            info.shouldCheckMsgCode = object.optBoolean("shouldCheckMsgCode", false);
            if (object.has("isGuest")) {
                info.guest = object.optBoolean("isGuest");
            } else if (object.has("guest")) {
                info.guest = object.optBoolean("guest");
            } else {
                info.guest = !loggedIn;
            }
            return info;
        }

        private static String first(JSONObject object, String... keys) {
            for (String key : keys) {
                if (object.has(key) && !object.isNull(key)) {
                    return object.optString(key);
                }
            }
            return null;
        }

        String toJson() {
            JSONObject object = new JSONObject();
            try {
                object.put("userId", userId);
                object.put("kduss", kduss);
                object.put("wduss", wduss);
                object.put("token", token);
                object.put("phone", phoneNumber);
                object.put("name", name);
                object.put("headUrl", headUrl);
                object.put("guest", guest);
                object.put("registered", registered);
                object.put("shouldCheckMsgCode", shouldCheckMsgCode);
            } catch (JSONException ignored) {
                // put never fails for these values
            }
            return object.toString();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored account, or an empty one; never null. */
    public static AccountInfo getAccountInfo(Context context) {
        String json = prefs(context).getString(KEY_ACCOUNT, null);
        AccountInfo info = AccountInfo.fromJsonOrNull(json, false);
        if (info == null) {
            info = new AccountInfo();
            info.guest = true;
        }
        if (TextUtils.isEmpty(info.userId)) {
            info.userId = prefs(context).getString(KEY_USER_ID, null);
        }
        if (TextUtils.isEmpty(info.kduss)) {
            info.kduss = prefs(context).getString(KEY_KDUSS, null);
        }
        return info;
    }

    /** Stores the account and its id and session, which then identify the user. */
    public static void saveAccountInfo(Context context, AccountInfo info) {
        if (info == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit().putString(KEY_ACCOUNT, info.toJson());
        if (!TextUtils.isEmpty(info.userId)) {
            editor.putString(KEY_USER_ID, info.userId);
        }
        if (!TextUtils.isEmpty(info.kduss)) {
            editor.putString(KEY_KDUSS, info.kduss);
        }
        editor.apply();
    }

    public static void saveUserInfo(Context context, AccountInfo info) {
        saveAccountInfo(context, info);
    }

    public static AccountInfo getUserInfo(Context context) {
        return getAccountInfo(context);
    }

    public static String getUserId(Context context) {
        return prefs(context).getString(KEY_USER_ID, "");
    }

    public static String getCurrentUserId(Context context) {
        return getUserId(context);
    }

    public static String getAccountId(Context context) {
        return getUserId(context);
    }

    public static void saveUserId(Context context, String userId) {
        prefs(context).edit().putString(KEY_USER_ID, userId).apply();
    }

    public static String getKduss(Context context) {
        return prefs(context).getString(KEY_KDUSS, "");
    }

    public static void saveKduss(Context context, String kduss) {
        prefs(context).edit().putString(KEY_KDUSS, kduss).apply();
    }

    /** The guest visit id: kept apart, else the id of a guest account. */
    public static String getVisitId(Context context) {
        String visitId = prefs(context).getString(KEY_VISIT_ID, null);
        if (!TextUtils.isEmpty(visitId)) {
            return visitId;
        }
        AccountInfo info = getAccountInfo(context);
        return info.guest ? info.userId : null;
    }

    public static void markNotGuest(Context context) {
        AccountInfo info = getAccountInfo(context);
        if (info.guest) {
            String visitId = info.userId;
            info.guest = false;
            saveAccountInfo(context, info);
            if (!TextUtils.isEmpty(visitId)) {
                prefs(context).edit().putString(KEY_VISIT_ID, visitId).apply();
            }
        }
    }

    /** Another user took over the session: the pages learn of the new login. */
    public static void onSwitchUser() {
        LoginStatusNotificationCenter.getInstance().notify(LoginStatusNotificationCenter.STATUS.LOGIN_STATUS);
    }

    /** Forgets the user and the session; the guest visit id stays. */
    public static void clearSession(Context context) {
        prefs(context).edit().remove(KEY_USER_ID).remove(KEY_KDUSS).remove(KEY_ACCOUNT)
                .remove(KEY_LOGIN_TYPE).remove(KEY_LOGIN_NAME).apply();
    }

    public static boolean needRefresh(Context context) {
        return prefs(context).getBoolean(KEY_NEED_REFRESH, false);
    }

    public static void setNeedRefresh(boolean needRefresh) {
        Context context = com.fenvolin.qualator.buyer.util.AppUtil.getAppContext();
        if (context != null) {
            prefs(context).edit().putBoolean(KEY_NEED_REFRESH, needRefresh).apply();
        }
    }

    /**
     * Opens the login screen. The messenger, when given, gets a message with what = requestCode once
     * the user has logged in.
     */
    public static void login(Context context, Messenger messenger, int requestCode) {
        Intent intent = new Intent(context, MainAccountActivity.class);
        if (messenger != null) {
            intent.putExtra("handler", messenger);
        }
        intent.putExtra("requestCode", requestCode);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void requestLogin(Context context, Messenger messenger, int requestCode) {
        login(context, messenger, requestCode);
    }

    /**
     * Ends a login: keeps how the user logged in, tells the pages, and answers the messenger that the
     * login screen was opened with.
     */
    public static void saveAccount(int loginType, String accountName, int requestCode, Object owner) {
        Context context = com.fenvolin.qualator.buyer.util.AppUtil.getAppContext();
        if (context != null) {
            prefs(context).edit().putInt(KEY_LOGIN_TYPE, loginType).putString(KEY_LOGIN_NAME, accountName).apply();
            markNotGuest(context);
        }
        LoginStatusNotificationCenter.getInstance().notify(LoginStatusNotificationCenter.STATUS.LOGIN_STATUS);
        Activity activity = null;
        if (owner instanceof Fragment) {
            activity = ((Fragment) owner).getActivity();
        } else if (owner instanceof Activity) {
            activity = (Activity) owner;
        }
        if (activity != null && activity.getIntent() != null) {
            Messenger reply = activity.getIntent().getParcelableExtra("handler");
            if (reply != null) {
                Message message = Message.obtain();
                message.what = activity.getIntent().getIntExtra("requestCode", requestCode);
                try {
                    reply.send(message);
                } catch (RemoteException e) {
                    // the waiting page is gone
                }
            }
        }
    }
}
