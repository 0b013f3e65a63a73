/*
 * Keeps one process-wide, in-memory copy of the current user's id, formatted id, phone and shop
 * id, backed by the private SharedPreferences file "UT_INFO" obtained through
 * WDUT.getApplication(). Getters load the file lazily on first use, guarded by the loaded flag.
 * Save methods update memory and then queue an asynchronous apply() to disk. Memory and disk are
 * cleared separately: clearCache wipes only the in-memory fields, and clearPrefs removes only the
 * stored keys.
 */
package com.jalnelix.android.lib.ut.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.UserInfo2;

public class UserInfoCache {

    private static  final String PREF_NAME = "UT_INFO";

    /**
     * Fields are replaced in place and never reallocated, so every caller sees the same object's
     * values.
     */
    private UserInfo2 info = new UserInfo2();

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile UserInfoCache instance;

    public static UserInfoCache getInstance() {
        if (instance == null) {
            synchronized (UserInfoCache.class) {
                if (instance == null) {
                    instance = new UserInfoCache();
                }
            }
        }

        return instance;
    }

    private UserInfoCache(){

    }

    /**
     * Not reset by clearCache or clearPrefs, so after clearing, getters return the in-memory
     * values rather than rereading disk.
     */
    private boolean loaded = false;


    public void load(){
        loadFromPrefs();
    }

    /**
     * Missing keys default to "", so before any save every getter returns an empty string, never
     * null.
     */
    private synchronized  void loadFromPrefs() {
        info.userId = getPrefs().getString("userId", "");
        info.phone = getPrefs().getString("phone", "");
        info.shopId = getPrefs().getString("shopId", "");
        info.formatUserId = getPrefs().getString("formatUserId","");
        loaded = true;
    }

    /**
     * The loaded check runs without the lock; two threads may both call loadFromPrefs, which is
     * harmless because it only re-reads the same keys.
     */
    public String getUserId() {
        if (!loaded) {
            loadFromPrefs();
        }
        return info.userId ;
    }

    public String getFormatUserId() {
        if (!loaded) {
            loadFromPrefs();
        }
        return info.formatUserId ;
    }

    public String getShopId() {
        if (!loaded) {
            loadFromPrefs();
        }
        return info.shopId ;
    }

    public String getPhone() {
        if (!loaded) {
            loadFromPrefs();
        }
        return info.phone ;
    }
    /**
     * 登出清空缓存
     */
    public void clearCache(boolean clearInst) {
        // Only memory is cleared; call clearPrefs as well to stop the old values reappearing after
        // the process restarts.
        if(clearInst){
            info.userId = "";
            info.phone = "";
            info.shopId = "";
            info.formatUserId = "";
        }
    }

    public synchronized void saveUserPhone(String userId, String phone) {
        // Loads first so the shop id and formatted id not touched here keep their persisted values
        // instead of staying at their defaults.
        if (!loaded) {
            loadFromPrefs();
        }
        // Null or empty input becomes "" in memory, while the raw argument is what gets written to
        // disk.
        info.userId = TextUtils.isEmpty(userId) ? "" : userId;
        info.phone = TextUtils.isEmpty(phone) ? "" : phone;
        getPrefs().edit()
                .putString("userId", userId)
                .putString("phone", phone)
                .apply();
        loaded = true;
    }
    /**
     * 保存用户信息
     */
    public synchronized void saveUserInfo(String userId,String formatUserId, String phone) {
        if (!loaded) {
            loadFromPrefs();
        }
        info.userId = TextUtils.isEmpty(userId) ? "" : userId;
        info.formatUserId = TextUtils.isEmpty(formatUserId) ? "" : formatUserId;
        info.phone = TextUtils.isEmpty(phone) ? "" : phone;

        getPrefs().edit()
                .putString("userId", userId)
                .putString("phone", phone)
                .putString("formatUserId", formatUserId)
                .apply();
        loaded = true;
    }

    /**
     * 保存用户信息及店铺
     */
    public synchronized void saveFullInfo(String userId,String formatUserId, String phone ,String shopId) {
        // No lazy load is needed here because all four fields are overwritten.
        info.userId = TextUtils.isEmpty(userId) ? "" : userId;
        info.formatUserId = TextUtils.isEmpty(formatUserId) ? "" : formatUserId;
        info.phone = TextUtils.isEmpty(phone) ? "" : phone;
        info.shopId = TextUtils.isEmpty(shopId) ? "" : shopId;

        getPrefs().edit()
                .putString("userId", userId)
                .putString("phone", phone)
                .putString("formatUserId", formatUserId)
                .putString("shopId",shopId)
                .apply();
        loaded = true;
    }

    /**
     * Only disk is affected; the in-memory fields keep their values until clearCache(true) is
     * called.
     */
    public synchronized void clearPrefs() {
        getPrefs().edit()
                .remove("userId")
                .remove("phone")
                .remove("shopId")
                .remove("formatUserId")
                .apply();
    }

    private static SharedPreferences getPrefs() {
        return WDUT.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
