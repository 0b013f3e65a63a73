/*
 * Bundles what one payment attempt may need: a risk result, one optional parameter holder per
 * payment channel, a notify token and a result object. The nested classes are small Parcelable
 * holders of strings, and the outer class nests them so the whole bundle can cross Android
 * component boundaries in one Parcel. Each class writes its fields in a fixed order and reads them
 * back in that same order in its protected Parcel constructor, because a Parcel is read
 * positionally. equals and hashCode treat null fields as values, and any field may be left null.
 */
package com.fenvolin.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * Describe : 交易前准备的对象
 * </p>
 */

public class PrePayInfo implements Parcelable {
    //风控信息
    public RiskInfo riskInfo;
    //H5支付信息
    public H5PayInfo h5PayInfo;
    //微信APP支付对象
    public WXPayInfo wxPayInfo;
    //微信wap
    public WXWFTPayInfo wxwftPayInfo;
    //支付宝
    public AliPayInfo aliPayInfo;
    //银联支付的tn
    public UnionPayInfo unionPayInfo;
    //华为配置
    public UnionPayInfo huaweiPayInfo;
    //小米配置
    public UnionPayInfo xiaomiPayInfo;
    //三星配置
    public UnionPayInfo sanxingPayInfo;
    //魅族配置
    public UnionPayInfo meizuPayInfo;
    //服务端通知前端给出的标记
    public String notifyToken;
    //支付结果
    public PayResultInfo payResultInfo;

    /**
     * Holds seven strings for an app payment call; none is checked, trimmed or derived here, so
     * callers must fill every field they need before use.
     */
    public static class WXPayInfo implements Parcelable {
        //微信的APPID
        public String appId;
        //签名
        public String sign;
        //时间戳
        public String timeStamp;
        //随机字符串
        public String nonceStr;
        //商号
        public String parterId;
        //预支付交易单号
        public String prepayId;
        //扩展字段
        public String pkg;

        @Override
        public String toString() {
            return "WXPayInfo{" +
                    "appId='" + appId + '\'' +
                    ", sign='" + sign + '\'' +
                    ", timeStamp='" + timeStamp + '\'' +
                    ", nonceStr='" + nonceStr + '\'' +
                    ", parterId='" + parterId + '\'' +
                    ", prepayId='" + prepayId + '\'' +
                    ", pkg='" + pkg + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            // The identity check short-cuts the common self-comparison; the instanceof test below
            // also rejects null, since null is never an instance.
            if (this == o) return true;
            if (!(o instanceof WXPayInfo)) return false;

            WXPayInfo wxPayInfo = (WXPayInfo) o;

            // Each string is compared null-safely: two nulls count as equal, and one null against
            // a non-null value makes the objects unequal.
            if (sign != null ? !sign.equals(wxPayInfo.sign) : wxPayInfo.sign != null) return false;
            if (timeStamp != null ? !timeStamp.equals(wxPayInfo.timeStamp) : wxPayInfo.timeStamp != null)
                return false;
            if (nonceStr != null ? !nonceStr.equals(wxPayInfo.nonceStr) : wxPayInfo.nonceStr != null)
                return false;
            if (parterId != null ? !parterId.equals(wxPayInfo.parterId) : wxPayInfo.parterId != null)
                return false;
            if (prepayId != null ? !prepayId.equals(wxPayInfo.prepayId) : wxPayInfo.prepayId != null)
                return false;
            if (pkg != null ? !pkg.equals(wxPayInfo.pkg) : wxPayInfo.pkg != null) return false;
            // appId is compared last, although it is declared first; the order of the checks
            // changes only how early a mismatch returns, not the result.
            return appId != null ? appId.equals(wxPayInfo.appId) : wxPayInfo.appId == null;

        }

        @Override
        public int hashCode() {
            // Folds the fields in the same order equals checks them. With only nonceStr set to "a"
            // (hash 97) and the rest null: 0, 0, 97, then 3007, 93217, 2889727 and finally
            // 89581537. Larger inputs wrap silently in int arithmetic.
            int result = sign != null ? sign.hashCode() : 0;
            result = 31 * result + (timeStamp != null ? timeStamp.hashCode() : 0);
            result = 31 * result + (nonceStr != null ? nonceStr.hashCode() : 0);
            result = 31 * result + (parterId != null ? parterId.hashCode() : 0);
            result = 31 * result + (prepayId != null ? prepayId.hashCode() : 0);
            result = 31 * result + (pkg != null ? pkg.hashCode() : 0);
            result = 31 * result + (appId != null ? appId.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            // Zero means none of the written contents are file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes sign first and appId last, which is not the declaration order; the Parcel
            // constructor reads in exactly this order, so changing one side alone shifts every
            // later value into the wrong field.
            dest.writeString(this.sign);
            dest.writeString(this.timeStamp);
            dest.writeString(this.nonceStr);
            dest.writeString(this.parterId);
            dest.writeString(this.prepayId);
            dest.writeString(this.pkg);
            dest.writeString(this.appId);
        }

        /**
         * Leaves every field null; callers assign the public fields directly.
         */
        public WXPayInfo() {
        }

        /**
         * Reached through CREATOR when Android rebuilds the object from a Parcel; it must mirror
         * writeToParcel field for field.
         */
        protected WXPayInfo(Parcel in) {
            this.sign = in.readString();
            this.timeStamp = in.readString();
            this.nonceStr = in.readString();
            this.parterId = in.readString();
            this.prepayId = in.readString();
            this.pkg = in.readString();
            this.appId = in.readString();
        }

        /**
         * Android finds this static field by the name CREATOR when unparceling, so it must keep
         * that name and stay public static final.
         */
        public static final Parcelable.Creator<WXPayInfo> CREATOR = new Parcelable.Creator<WXPayInfo>() {
            @Override
            public WXPayInfo createFromParcel(Parcel source) {
                return new WXPayInfo(source);
            }

            @Override
            public WXPayInfo[] newArray(int size) {
                // Returns an array of the given size filled with nulls, which the framework uses
                // when reading typed arrays.
                return new WXPayInfo[size];
            }
        };
    }

    /**
     * Carries one string handed to the payment SDK as is.
     */
    public static class AliPayInfo implements Parcelable {
        //AppSdk需要的数据
        public String url;

        @Override
        public String toString() {
            return "AliPayInfo{" +
                    "url='" + url + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof AliPayInfo)) return false;

            AliPayInfo aliPayInfo = (AliPayInfo) o;

            // Equality rests on url alone; two instances with null url are equal, and both hash to
            // 0.
            return url != null ? url.equals(aliPayInfo.url) : aliPayInfo.url == null;

        }

        @Override
        public int hashCode() {
            return url != null ? url.hashCode() : 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The single string is the whole parcel payload for this class, matched by the one
            // read in the constructor below.
            dest.writeString(this.url);
        }

        public AliPayInfo() {
        }

        protected AliPayInfo(Parcel in) {
            this.url = in.readString();
        }

        public static final Parcelable.Creator<AliPayInfo> CREATOR = new Parcelable.Creator<AliPayInfo>() {
            @Override
            public AliPayInfo createFromParcel(Parcel source) {
                return new AliPayInfo(source);
            }

            @Override
            public AliPayInfo[] newArray(int size) {
                return new AliPayInfo[size];
            }
        };
    }

    /**
     * Two strings, tn then seType. This class does not override equals or hashCode, so comparisons
     * of these objects fall back to object identity.
     */
    public static class UnionPayInfo implements Parcelable {
        public String tn;
        public String seType;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // tn is written before seType, and the Parcel constructor reads them in that order.
            dest.writeString(this.tn);
            dest.writeString(this.seType);
        }

        public UnionPayInfo() {
        }

        protected UnionPayInfo(Parcel in) {
            this.tn = in.readString();
            this.seType = in.readString();
        }

        public static final Parcelable.Creator<UnionPayInfo> CREATOR = new Parcelable.Creator<UnionPayInfo>() {
            @Override
            public UnionPayInfo createFromParcel(Parcel source) {
                return new UnionPayInfo(source);
            }

            @Override
            public UnionPayInfo[] newArray(int size) {
                return new UnionPayInfo[size];
            }
        };
    }

    /**
     * notifyToken is declared first, but the parcel and equals both handle url first.
     */
    public static class H5PayInfo implements Parcelable {
        public String notifyToken;
        public String url;

        @Override
        public String toString() {
            return "H5PayInfo{" +
                    "notifyToken='" + notifyToken + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof H5PayInfo)) return false;

            H5PayInfo h5PayInfo = (H5PayInfo) o;

            // url is checked before notifyToken, matching the order hashCode folds them.
            if (url != null ? !url.equals(h5PayInfo.url) : h5PayInfo.url != null) return false;
            return notifyToken != null ? notifyToken.equals(h5PayInfo.notifyToken) : h5PayInfo.notifyToken == null;

        }

        @Override
        public int hashCode() {
            // With url null and notifyToken "a": 0, then 31 × 0 + 97 = 97.
            int result = url != null ? url.hashCode() : 0;
            result = 31 * result + (notifyToken != null ? notifyToken.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // url goes first, then notifyToken, mirrored by the constructor below; swapping one
            // side would exchange the two values silently, since both are strings.
            dest.writeString(this.url);
            dest.writeString(this.notifyToken);
        }

        public H5PayInfo() {
        }

        protected H5PayInfo(Parcel in) {
            this.url = in.readString();
            this.notifyToken = in.readString();
        }

        public static final Parcelable.Creator<H5PayInfo> CREATOR = new Parcelable.Creator<H5PayInfo>() {
            @Override
            public H5PayInfo createFromParcel(Parcel source) {
                return new H5PayInfo(source);
            }

            @Override
            public H5PayInfo[] newArray(int size) {
                return new H5PayInfo[size];
            }
        };
    }

    /**
     * A boolean flag plus two strings.
     */
    public static class PasswordPayInfo implements Parcelable {
        public String findPwdUrl;
        public boolean hasPwd;
        public String publicKey;

        @Override
        public String toString() {
            return "PasswordPayInfo{" +
                    "findPwdUrl='" + findPwdUrl + '\'' +
                    ", hasPwd=" + hasPwd +
                    ", publicKey='" + publicKey + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PasswordPayInfo)) return false;

            PasswordPayInfo that = (PasswordPayInfo) o;

            // The cheap boolean check runs before the string comparisons.
            if (hasPwd != that.hasPwd) return false;
            if (findPwdUrl != null ? !findPwdUrl.equals(that.findPwdUrl) : that.findPwdUrl != null)
                return false;
            return publicKey != null ? publicKey.equals(that.publicKey) : that.publicKey == null;

        }

        @Override
        public int hashCode() {
            // Starts from the boolean as 1 or 0. With hasPwd true and both strings null: 1, then
            // 31, then 961.
            int result = hasPwd ? 1 : 0;
            result = 31 * result + (findPwdUrl != null ? findPwdUrl.hashCode() : 0);
            result = 31 * result + (publicKey != null ? publicKey.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The boolean goes out as one byte, 1 or 0, ahead of the two strings.
            dest.writeByte(this.hasPwd ? (byte) 1 : (byte) 0);
            dest.writeString(this.findPwdUrl);
            dest.writeString(this.publicKey);
        }

        public PasswordPayInfo() {
        }

        protected PasswordPayInfo(Parcel in) {
            // Any nonzero byte reads back as true, so only 0 gives false.
            this.hasPwd = in.readByte() != 0;
            this.findPwdUrl = in.readString();
            this.publicKey = in.readString();
        }

        public static final Creator<PasswordPayInfo> CREATOR = new Creator<PasswordPayInfo>() {
            @Override
            public PasswordPayInfo createFromParcel(Parcel source) {
                return new PasswordPayInfo(source);
            }

            @Override
            public PasswordPayInfo[] newArray(int size) {
                return new PasswordPayInfo[size];
            }
        };
    }

    /**
     * Holds one token string and nothing else.
     */
    public static class WXWFTPayInfo implements Parcelable {
        //由微信提供的TokenId
        public String tokenId;

        @Override
        public String toString() {
            return "WXWFTPayInfo{" +
                    "tokenId='" + tokenId + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof WXWFTPayInfo)) return false;

            WXWFTPayInfo wxwftPayInfo = (WXWFTPayInfo) o;

            // Equality and the hash both rest on tokenId alone; a null tokenId hashes to 0.
            return tokenId != null ? tokenId.equals(wxwftPayInfo.tokenId) : wxwftPayInfo.tokenId == null;

        }

        @Override
        public int hashCode() {
            return tokenId != null ? tokenId.hashCode() : 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The only value in this class's parcel.
            dest.writeString(this.tokenId);
        }

        public WXWFTPayInfo() {
        }

        protected WXWFTPayInfo(Parcel in) {
            this.tokenId = in.readString();
        }

        public static final Parcelable.Creator<WXWFTPayInfo> CREATOR = new Parcelable.Creator<WXWFTPayInfo>() {
            @Override
            public WXWFTPayInfo createFromParcel(Parcel source) {
                return new WXWFTPayInfo(source);
            }

            @Override
            public WXWFTPayInfo[] newArray(int size) {
                return new WXWFTPayInfo[size];
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PrePayInfo)) return false;

        PrePayInfo that = (PrePayInfo) o;

        // Each holder delegates to its own equals after a null check. For the five UnionPayInfo
        // fields that means identity, so two separately built bundles with equal tn and seType
        // still compare unequal there.
        if (riskInfo != null ? !riskInfo.equals(that.riskInfo) : that.riskInfo != null) return false;
        if (h5PayInfo != null ? !h5PayInfo.equals(that.h5PayInfo) : that.h5PayInfo != null)
            return false;
        if (wxPayInfo != null ? !wxPayInfo.equals(that.wxPayInfo) : that.wxPayInfo != null)
            return false;
        if (wxwftPayInfo != null ? !wxwftPayInfo.equals(that.wxwftPayInfo) : that.wxwftPayInfo != null)
            return false;
        if (aliPayInfo != null ? !aliPayInfo.equals(that.aliPayInfo) : that.aliPayInfo != null)
            return false;
        if (unionPayInfo != null ? !unionPayInfo.equals(that.unionPayInfo) : that.unionPayInfo != null)
            return false;
        if (huaweiPayInfo != null ? !huaweiPayInfo.equals(that.huaweiPayInfo) : that.huaweiPayInfo != null)
            return false;
        if (xiaomiPayInfo != null ? !xiaomiPayInfo.equals(that.xiaomiPayInfo) : that.xiaomiPayInfo != null)
            return false;
        if (sanxingPayInfo != null ? !sanxingPayInfo.equals(that.sanxingPayInfo) : that.sanxingPayInfo != null)
            return false;
        if (meizuPayInfo != null ? !meizuPayInfo.equals(that.meizuPayInfo) : that.meizuPayInfo != null)
            return false;
        if (notifyToken != null ? !notifyToken.equals(that.notifyToken) : that.notifyToken != null)
            return false;
        return payResultInfo != null ? payResultInfo.equals(that.payResultInfo) : that.payResultInfo == null;

    }

    @Override
    public int hashCode() {
        // Folds all twelve fields, riskInfo first and payResultInfo last, using 0 for each null.
        // An all-null bundle hashes to 0. UnionPayInfo fields contribute identity hash codes.
        int result = riskInfo != null ? riskInfo.hashCode() : 0;
        result = 31 * result + (h5PayInfo != null ? h5PayInfo.hashCode() : 0);
        result = 31 * result + (wxPayInfo != null ? wxPayInfo.hashCode() : 0);
        result = 31 * result + (wxwftPayInfo != null ? wxwftPayInfo.hashCode() : 0);
        result = 31 * result + (aliPayInfo != null ? aliPayInfo.hashCode() : 0);
        result = 31 * result + (unionPayInfo != null ? unionPayInfo.hashCode() : 0);
        result = 31 * result + (huaweiPayInfo != null ? huaweiPayInfo.hashCode() : 0);
        result = 31 * result + (xiaomiPayInfo != null ? xiaomiPayInfo.hashCode() : 0);
        result = 31 * result + (sanxingPayInfo != null ? sanxingPayInfo.hashCode() : 0);
        result = 31 * result + (meizuPayInfo != null ? meizuPayInfo.hashCode() : 0);
        result = 31 * result + (notifyToken != null ? notifyToken.hashCode() : 0);
        result = 31 * result + (payResultInfo != null ? payResultInfo.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores each object's class name before its contents, and a null marker
        // for a null field, so null holders come back as null. The sequence must match the
        // constructor below slot for slot.
        dest.writeParcelable(this.riskInfo, flags);
        dest.writeParcelable(this.h5PayInfo, flags);
        dest.writeParcelable(this.wxPayInfo, flags);
        dest.writeParcelable(this.wxwftPayInfo, flags);
        dest.writeParcelable(this.aliPayInfo, flags);
        dest.writeParcelable(this.unionPayInfo, flags);
        dest.writeParcelable(this.huaweiPayInfo, flags);
        dest.writeParcelable(this.xiaomiPayInfo, flags);
        dest.writeParcelable(this.sanxingPayInfo, flags);
        dest.writeParcelable(this.meizuPayInfo, flags);
        // notifyToken is a plain string sitting eleventh among the twelve slots; it is read with
        // readString in the same position.
        dest.writeString(this.notifyToken);
        dest.writeParcelable(this.payResultInfo, flags);
    }

    public PrePayInfo() {
    }

    protected PrePayInfo(Parcel in) {
        // Each read passes the expected class's loader so the class name stored in the parcel can
        // be resolved. The five UnionPayInfo slots all use that same loader.
        this.riskInfo = in.readParcelable(RiskInfo.class.getClassLoader());
        this.h5PayInfo = in.readParcelable(H5PayInfo.class.getClassLoader());
        this.wxPayInfo = in.readParcelable(WXPayInfo.class.getClassLoader());
        this.wxwftPayInfo = in.readParcelable(WXWFTPayInfo.class.getClassLoader());
        this.aliPayInfo = in.readParcelable(AliPayInfo.class.getClassLoader());
        this.unionPayInfo = in.readParcelable(UnionPayInfo.class.getClassLoader());
        this.huaweiPayInfo = in.readParcelable(UnionPayInfo.class.getClassLoader());
        this.xiaomiPayInfo = in.readParcelable(UnionPayInfo.class.getClassLoader());
        this.sanxingPayInfo = in.readParcelable(UnionPayInfo.class.getClassLoader());
        this.meizuPayInfo = in.readParcelable(UnionPayInfo.class.getClassLoader());
        this.notifyToken = in.readString();
        this.payResultInfo = in.readParcelable(PayResultInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<PrePayInfo> CREATOR = new Parcelable.Creator<PrePayInfo>() {
        @Override
        public PrePayInfo createFromParcel(Parcel source) {
            return new PrePayInfo(source);
        }

        @Override
        public PrePayInfo[] newArray(int size) {
            return new PrePayInfo[size];
        }
    };
}
