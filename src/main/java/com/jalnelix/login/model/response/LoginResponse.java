/*
 * Holds the parsed result of a login: tokens, ids, user details and cookies, all as public fields
 * filled directly. A LoginResponse crosses a Parcel with only rawInfo, refreshToken, sellerId,
 * token, user, userId and cookie, so the other fields come back at their defaults there, while
 * Java serialization keeps every field. Each nested class parcels itself the same way, writing and
 * reading fields in one fixed order. UserCookies can also render itself as a Set-Cookie style
 * string with either Max-Age or an absolute Expires date.
 */
package com.jalnelix.login.model.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LoginResponse implements Parcelable, Serializable {
    /**
     * Raw string form of the user info; unlike info and infoMap it is carried through a Parcel.
     */
    public String rawInfo;

    public UserInfo info;

    public HashMap<String, String> infoMap;

    public String refreshToken;

    public String sellerId;

    public String token;

    public int userType;

    public UserPhoneUserInfo user;

    public String userId;

    public String uss;

    public ArrayList<UserCookies> cookie;

    public String duid;

    public boolean isBindWechat;

    public String session;

    /**
     * Leaves out rawInfo, infoMap, userType, duid, isBindWechat and session; user uses Object's
     * default toString, and each cookie prints through UserCookies.toString.
     */
    @Override
    public String toString() {
        return "LoginResponse{" +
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

    /**
     * Must read in exactly the order writeToParcel writes, so any field added to one must be added
     * at the same place in the other or every later value shifts.
     */
    protected LoginResponse(Parcel in) {
        rawInfo = in.readString();
        refreshToken = in.readString();
        sellerId = in.readString();
        token = in.readString();
        // The nested class's loader is passed so readParcelable can resolve the class name written
        // by writeParcelable; a written null comes back as null.
        user = in.readParcelable(UserPhoneUserInfo.class.getClassLoader());
        userId = in.readString();
        // A null list written by writeTypedList comes back as null, not as an empty list.
        cookie = in.createTypedArrayList(UserCookies.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rawInfo);
        dest.writeString(refreshToken);
        dest.writeString(sellerId);
        dest.writeString(token);
        dest.writeParcelable(user, flags);
        dest.writeString(userId);
        dest.writeTypedList(cookie);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays on the receiving
     * side.
     */
    public static final Parcelable.Creator<LoginResponse> CREATOR = new Parcelable.Creator<LoginResponse>() {
        @Override
        public LoginResponse createFromParcel(Parcel in) {
            return new LoginResponse(in);

        }

        @Override
        public LoginResponse[] newArray(int size) {
            return new LoginResponse[size];
        }
    };

    public LoginResponse() {
    }

    /**
     * 用户信息类
     */
    public static class UserInfo implements Parcelable, Serializable {
        public String gender;

        public String headImgUrl;

        public String nickName;

        public String birthday;

        public String introduction;

        public String qqHeadImgUrl;

        public String qqNickName;

        public String sellerId;

        public String shopLogo;

        public String shopName;

        public String userId;

        public String wxHeadImgUrl;

        public String wxNickName;

        public UserInfo() {
        }

        /**
         * Thirteen strings read in the same order writeToParcel writes them; nulls survive as
         * nulls.
         */
        protected UserInfo(Parcel in) {
            gender = in.readString();
            headImgUrl = in.readString();
            nickName = in.readString();
            birthday = in.readString();
            introduction = in.readString();
            qqHeadImgUrl = in.readString();
            qqNickName = in.readString();
            sellerId = in.readString();
            shopLogo = in.readString();
            shopName = in.readString();
            userId = in.readString();
            wxHeadImgUrl = in.readString();
            wxNickName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(gender);
            dest.writeString(headImgUrl);
            dest.writeString(nickName);
            dest.writeString(birthday);
            dest.writeString(introduction);
            dest.writeString(qqHeadImgUrl);
            dest.writeString(qqNickName);
            dest.writeString(sellerId);
            dest.writeString(shopLogo);
            dest.writeString(shopName);
            dest.writeString(userId);
            dest.writeString(wxHeadImgUrl);
            dest.writeString(wxNickName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
            @Override
            public UserInfo createFromParcel(Parcel in) {
                return new UserInfo(in);

            }

            @Override
            public UserInfo[] newArray(int size) {
                return new UserInfo[size];
            }
        };
    }

    /**
     * 用户信息的user字段类
     */
    public static class UserPhoneUserInfo implements Parcelable,Serializable {
        public String code;

        public String phone;

        public UserPhoneUserInfo() {
        }

        /**
         * Reads code then phone, matching the write order below.
         */
        protected UserPhoneUserInfo(Parcel in) {
            code = in.readString();
            phone = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeString(phone);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<UserPhoneUserInfo> CREATOR = new Parcelable.Creator<UserPhoneUserInfo>() {
            @Override
            public UserPhoneUserInfo createFromParcel(Parcel in) {
                return new UserPhoneUserInfo(in);

            }

            @Override
            public UserPhoneUserInfo[] newArray(int size) {
                return new UserPhoneUserInfo[size];
            }
        };
    }

    /**
     * 用户cookies字段类
     */
    public static class UserCookies implements Parcelable,Serializable {
        public String domain;

        public boolean httpOnly;

        public int maxAge;

        public String name;

        public String path;

        public boolean secure;

        public String value;

        public int version;

        public UserCookies() {
        }

        /**
         * Booleans travel as single bytes, 1 for true and 0 for false; any nonzero byte reads back
         * as true.
         */
        protected UserCookies(Parcel in) {
            domain = in.readString();
            httpOnly = in.readByte() != 0;
            maxAge = in.readInt();
            name = in.readString();
            path = in.readString();
            secure = in.readByte() != 0;
            value = in.readString();
            version = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(domain);
            dest.writeByte((byte) (httpOnly ? 1 : 0));
            dest.writeInt(maxAge);
            dest.writeString(name);
            dest.writeString(path);
            dest.writeByte((byte) (secure ? 1 : 0));
            dest.writeString(value);
            dest.writeInt(version);
        }

        /**
         * Builds the cookie as one attribute string. Example: name a, value b, domain d, path /,
         * maxAge 60, secure true, httpOnly false, version 0, useExpires false gives "a=b;
         * Domain=d; Path=/; Max-Age=60; Secure; Version=0".
         */
        public String getCookie(boolean useExpires) {
            StringBuilder builder = new StringBuilder();
            // Null name, value, domain or path are printed as the text "null" by string
            // concatenation.
            builder.append(name + "=" + value).append("; Domain=" + domain).append("; Path=" + path);
            if (!useExpires) {
                builder.append("; Max-Age=" + String.valueOf(maxAge));
            } else {
                // The expiry is dated maxAge seconds from now.
                builder.append("; Expires=" + getExpires(maxAge));
            }
            if (secure) {
                builder.append("; Secure");
            }
            if (httpOnly) {
                builder.append("; HttpOnly");
            }

            // String.valueOf of an int is never empty, so Version is appended every time,
            // including when version is 0.
            if (!TextUtils.isEmpty(String.valueOf(version))) {
                builder.append("; Version=" + version);
            }
            return builder.toString();
        }

        //得到有效的过期时间
        public String getExpires(int expiresSeconds) {
            // A fresh formatter each call keeps SimpleDateFormat state from being shared between
            // threads; Locale.US keeps English day and month names, and zzz prints the default
            // time zone's short name.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            //参数单位为秒
            long timeMillis = System.currentTimeMillis() + expiresSeconds * 1000L;
            return simpleDateFormat.format(new Date(timeMillis));
        }

        @Override
        public int describeContents() {
            return 0;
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

        public static final Parcelable.Creator<UserCookies> CREATOR = new Parcelable.Creator<UserCookies>() {
            @Override
            public UserCookies createFromParcel(Parcel in) {
                return new UserCookies(in);

            }

            @Override
            public UserCookies[] newArray(int size) {
                return new UserCookies[size];
            }
        };
    }
}
