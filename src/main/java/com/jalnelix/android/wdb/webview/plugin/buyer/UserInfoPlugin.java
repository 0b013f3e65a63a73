/*
 * Handles "updateUserInfo" from the page. Nickname, gender, avatar, introduction and background
 * are each set on WdLogin when present, while province, city and birthday go in one extra-info
 * map. Every parameter is then flattened to strings and submitted with doUpdateOnlyChange. When
 * that finishes, the cached login info is patched and "update_user_info" is posted on the main
 * thread before the page is answered. A failure with code 30007 marks the user name as under
 * examination and still reports isSuccess true, and other failures report false with code and
 * description. Every server outcome reaches the page through onSuccess.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.model.response.LoginResponse;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@JSBridgeInject
public class UserInfoPlugin extends AbsPlugin {

    /**
     * Route posted through WDMessager after a finished update.
     */
    private static final String UPDATE_USER_INFO_ACTION = "update_user_info";
    /**
     * One main-looper Handler shared by all instances.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UserInfoPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> strings = new ArrayList();
        strings.add("updateUserInfo");
        return strings;
    }

    @Override
    public void handle(String action, JSONObject params, final ICallback callback) {
        // 只处理 updateUserInfo，其他 identifier 直接忽略
        if (!"updateUserInfo".equals(action)) {
            return;
        }

        if (params == null) {
            // A null params object fails the call before anything is written.
            callback.onFail("参数不能为空");
            return;
        }

        // 1. 逐个字段写入 WdLogin
        final String nickname = getOptionalString(params, "nickname");
        final String gender = getOptionalString(params, "gender");
        final String avatar = getOptionalString(params, "avatar");
        final String introduction = getOptionalString(params, "introduction");
        final String background = getOptionalString(params, "background");

        if (nickname != null) {
            WdLogin.getInstance().updateUserName(nickname);
        }
        if (gender != null) {
            WdLogin.getInstance().updateUserGender(gender);
        }
        if (avatar != null) {
            WdLogin.getInstance().updateUserAvatar(avatar);
        }
        if (introduction != null) {
            WdLogin.getInstance().updateUserBio(introduction);
        }
        if (background != null) {
            WdLogin.getInstance().updateUserBackground(background);
        }

        // 2. 写入额外扩展字段
        Map<String, String> extraInfo = new HashMap<>();
        putOptionalField(extraInfo, params, "province");
        putOptionalField(extraInfo, params, "city");
        putOptionalField(extraInfo, params, "birthday");
        // The extra-info update runs only when at least one of the three keys carries a value.
        if (!extraInfo.isEmpty()) {
            WdLogin.getInstance().updateExtraUserInfo(extraInfo);
        }

        // 3. 调用登录服务更新（传递全部参数）
        Map<String, String> updateParams = new HashMap<>();
        // Every key is copied, including the fields above; optString turns values into text, so
        // {"gender":1} becomes "1" and a nested object its JSON text.
        try {
            for (Iterator<String> iterator = params.keys(); iterator.hasNext();) {
                String key = iterator.next();
                updateParams.put(key, params.optString(key));
            }
        } catch (Exception e) {
            callback.onFail("参数格式错误");
            return;
        }

        WdLogin.getInstance().doUpdateOnlyChange(new WdLogin.OnUpdateUserInfoListener() {
            @Override
            public void onUpdateFinish(boolean isInfoChanged) {
                // Only four fields are mirrored into the cached login info; background and the
                // extras are not.
                UserInfoPlugin.this.updateLocalUserInfo(nickname, gender, avatar, introduction);
                // isInfoChanged is sent as "isSuccess", so false here can mean nothing changed
                // rather than a failure.
                callback.onSuccess(UserInfoPlugin.buildResultJson(isInfoChanged));
            }

            @Override
            public void onUpdateFail(ACException exception) {
                Map<String, Object> res = new HashMap<>();
                // Code 30007 counts as success for the page once the user name is marked as under
                // examination.
                if (exception.getCode() == 30007) {
                    AuthorityManager.markUserNameIsExamination();
                    res.put("isSuccess", true);
                } else {
                    res.put("isSuccess", false);
                    res.put("code", exception.getCode());
                    res.put("description", exception.getDescription());
                }
                callback.onSuccess(new JSONObject(res));
            }
        }, updateParams);
    }

    /**
     * 更新后同步修改本地的个人信息
     *
     * @param nickName 更新后的昵称
     * @param gender 更新后的性别
     * @param headImgUrl 更新后的头像url地址
     * @param introduction 更新后的简介
     */
    private void updateLocalUserInfo(String nickName, String gender, String headImgUrl, String introduction) {
        // The lookup is null-safe at each level, and any exception is swallowed so the
        // notification below still goes out.
        try {
            AuthorityManager.FenvolinUserInfo userInfo = AuthorityManager.getFenvolinUserInfo(getContext());
            LoginResponse loginResponse = userInfo == null ? null : userInfo.loginResponse;
            if (loginResponse != null) {
                if (loginResponse.info != null) {
                    if (nickName != null) {
                        loginResponse.info.nickName = nickName;
                    }
                    if (gender != null) {
                        loginResponse.info.gender = gender;
                    }
                    if (headImgUrl != null) {
                        loginResponse.info.headImgUrl = headImgUrl;
                    }
                    if (introduction != null) {
                        loginResponse.info.introduction = introduction;
                    }
                }
            }
        } catch (Exception ignored) {
            // 容错处理
        }

        // 通知其它模块用户信息已更新
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WDMessager.getInstance().post(UPDATE_USER_INFO_ACTION);
            }
        });
    }

    private static String getOptionalString(JSONObject json, String key) {
        if (json.has(key) && !json.isNull(key)) {
            // Because the key exists and is not null, optString returns its text form and the null
            // fallback is not reached.
            return json.optString(key, null);
        }
        return null;
    }

    private static void putOptionalField(Map<String, String> target, JSONObject json, String key) {
        String value = getOptionalString(json, key);
        if (value != null) {
            target.put(key, value);
        }
    }

    /**
     * The put cannot meaningfully fail for a boolean, so the exception is ignored and the object
     * is always returned.
     */
    private static JSONObject buildResultJson(boolean isSuccess) {
        JSONObject result = new JSONObject();
        try {
            result.put("isSuccess", isSuccess);
        } catch (JSONException ignored) {
        }
        return result;
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
