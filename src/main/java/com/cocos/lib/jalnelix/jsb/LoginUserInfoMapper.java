/*
 * Builds the userInfo JSON object from a login response. It copies only non-empty string fields,
 * always sets isLogin to true and derives isShop from userType. The nested user and info sections
 * are read only when present, so a response without them yields just the top-level keys.
 */
package com.cocos.lib.jalnelix.jsb;

import com.jalnelix.login.model.response.LoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将登录返回的 LoginResponse 映射为 userInfo 结构的 JSON。
 */
public final class LoginUserInfoMapper {
    private LoginUserInfoMapper() {}

    /**
     * 将 {@code LoginResponse} 映射为 userInfo JSON；duid 为空时使用 userId。
     */
    public static JSONObject toJson(LoginResponse response) throws JSONException {
        JSONObject info = new JSONObject();
        putIfNotEmpty(info, "id", response.userId);
        // Example: duid "" with userId "u1" writes duid "u1". If both are empty or null, neither
        // id nor duid is written.
        putIfNotEmpty(info, "duid", isEmpty(response.duid) ? response.userId : response.duid);
        putIfNotEmpty(info, "sellerId", response.sellerId);
        putIfNotEmpty(info, "token", response.token);
        info.put("isLogin", true);
        // userType 1 gives isShop true; any other value, including 0, gives false. userType itself
        // is written unchanged.
        info.put("isShop", response.userType == 1);
        info.put("userType", response.userType);
        info.put("isBindWechat", response.isBindWechat);
        if (response.user != null) {
            putIfNotEmpty(info, "phoneCode", response.user.code);
            putIfNotEmpty(info, "phoneNumber", response.user.phone);
        }
        if (response.info != null) {
            putIfNotEmpty(info, "name", response.info.nickName);
            putIfNotEmpty(info, "gender", response.info.gender);
            putIfNotEmpty(info, "headImgUrl", response.info.headImgUrl);
            putIfNotEmpty(info, "birthday", response.info.birthday);
            putIfNotEmpty(info, "shopName", response.info.shopName);
            putIfNotEmpty(info, "shopLogo", response.info.shopLogo);
            putIfNotEmpty(info, "introduction", response.info.introduction);
        }
        return info;
    }

    /** 仅当字段非空才写入 */
    private static void putIfNotEmpty(JSONObject info, String key, String value) throws JSONException {
        // Both null and the empty string count as empty, so the key is left out entirely rather
        // than written with a blank value.
        if (!isEmpty(value)) {
            info.put(key, value);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
