/*
 * Holds the login result parsed by fastjson: tokens, ids, a user profile, phone data and a list of
 * cookies, with three JSON keys remapped onto differently named fields. Each cookie entry can
 * render itself as a cookie header string, choosing either a relative Max-Age or an absolute
 * Expires date, and getExpires computes that date. All classes are Serializable, so the whole
 * response can be passed or stored as one object.
 */
package com.jalnelix.android.lib.wdaccount.core.storage.adapter.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class HZLoginResponse implements Serializable {
    /**
     * The JSON key info holds a string and lands in rawInfo, while the parsed profile comes from
     * the separate key infoClass.
     */
    @JSONField(name = "info")
    public String rawInfo;
    @JSONField(name = "infoClass")
    public UserInfo info;
    @JSONField(name = "infoMap")
    public HashMap<String, String> infoMap;
    public String refreshToken;
    public String sellerId;
    public String token;
    public UserPhoneUserInfo user;
    public String userId;
    public String uss;
    public String session;
    public ArrayList<UserCookies> cookie;

    public static class UserInfo implements Serializable{
        public String headImgUrl;
        public String birthday;
        public String gender;
        public String introduction;
        public String nickName;
        public String shopLogo;
        public String shopName;
        public String sellerId;
        public String userId;
        public String wxNickName;
        public String wxHeadImgUrl;
        public String qqNickName;
        public String qqHeadImgUrl;
    }

    public static class UserPhoneUserInfo implements Serializable{
        public String phone;
        public String code;
    }

    public static class UserCookies implements Serializable{
        public String value;
        public String domain;
        public boolean httpOnly;
        public int maxAge;
        public String name;
        public String path;
        public boolean secure;
        public int version;
        /**
         * Attributes follow a fixed order: name=value, Domain, Path, then lifetime, Secure,
         * HttpOnly, Version. For example, with isOverseas false, name a, value 1, domain d, path
         * /, maxAge 3600, secure true, httpOnly false and version 0, the result is a=1; Domain=d;
         * Path=/; Max-Age=3600; Secure; Version=0.
         */
        public String getCookie(boolean isOverseas) {
            String cookie = name + "=" + value +
                    "; Domain=" + domain +
                    "; Path=" + path;
            if (!isOverseas) {
                cookie += "; Max-Age=" + String.valueOf(maxAge);
            } else {
                cookie += "; Expires=" + getExpires(maxAge);
            }
            if (secure) {
                cookie += "; Secure";
            }
            if (httpOnly) {
                cookie += "; HttpOnly";
            }
            // String.valueOf of an int is never empty, so Version is appended on every call,
            // including Version=0.
            if (!TextUtils.isEmpty(String.valueOf(version))) {
                cookie += "; Version=" + version;
            }
            return cookie;
        }

        public String getExpires(int maxAge) {
            DateFormat df = new SimpleDateFormat(
                    "EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            // The 1000L literal makes the product a long, so a large maxAge such as 3,000,000
            // seconds does not overflow int. The date is formatted in the default time zone, with
            // English day and month names from Locale.US.
            long time = System.currentTimeMillis() + maxAge * 1000L;
            return df.format(new Date(time));
        }

        @Override
        public String toString() {
            return "UserCookies{" +
                    "domain='" + domain + '\'' +
                    ", httpOnly=" + httpOnly +
                    ", maxAge=" + maxAge +
                    ", name='" + name + '\'' +
                    ", path='" + path + '\'' +
                    ", secure=" + secure +
                    ", value='" + value + '\'' +
                    ", version=" + version +
                    '}';
        }
    }

    /**
     * Leaves out rawInfo, infoMap and session.
     */
    @Override
    public String toString() {
        return "HZLoginResponse{" +
                "info=" + info +
                ", refreshToken='" + refreshToken + '\'' +
                ", sellerId='" + sellerId + '\'' +
                ", token='" + token + '\'' +
                ", user=" + user +
                ", userId='" + userId + '\'' +
                ", uss='" + uss + '\'' +
                ", cookie=" + cookie +
                '}';
    }
}
