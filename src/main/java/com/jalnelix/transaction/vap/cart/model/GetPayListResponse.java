/*
 * Models the payment-channel list returned for checkout. Each BankItem pairs BaseInfo
 * (institution, card type, promotions, credit state) with Resource (display data, channel
 * parameters, URLs, balance). ShowResponse reads flags and texts from its string extension map
 * through helper methods that turn a missing map or key into false or an empty string, so callers
 * need no null checks. InstalPreCalResp gives per-instalment figures, and PayExtension gives the
 * shape of the parsed payExtension string.
 */
package com.jalnelix.transaction.vap.cart.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetPayListResponse implements Serializable {
    public List<BankItem> bankLists;

    public static class BankItem implements Serializable {
        public BaseInfo baseInfo;
        public Resource resource;
    }

    public static class WDfProtocolList implements Serializable {
        public String protocolUrl;
        public String protocolName;
    }

    public static class ProtocolExtension implements Serializable {
        /**
         * A boxed Boolean, so it is null when the key is absent, and unboxing it directly would
         * throw.
         */
        public Boolean isCheckbox;
        public String protocolName;
        public String wdfProtocolUrl;
        public String protocolTitle;
        public List<WDfProtocolList> protocolList;
    }

    public static class BaseInfo implements Serializable {
        public String instNameExpand;
        public String dbcr;
        public String instCode;
        public String showName;
        public String fundsChannelType;
        public List<Promotion> promotionList;
        public boolean creditStatus;
        public int recomPayType;
    }

    public static class Promotion implements Serializable {
        public String promotionCode;
        public String couponId;
    }

    public static class Resource implements Serializable {
        public ShowResponse showResponse;
        /**
         * Channel parameters and extra data are open maps with untyped Object values, so readers
         * must cast each value.
         */
        public HashMap<String, Object> wdfChannelParam;
        public HashMap<String, Object> extMap;
        public String wdfPayUrl;
        public String wdfProtocolUrl;
        public Map<String, Object> wdfProtocolParam;
        /**
         * Boxed Double, null when no balance is sent; totalReductionAmount and monHandleFee in
         * InstalPreCalResp behave the same, while monPay is a primitive that defaults to 0.0.
         */
        public Double balance;  
    }
    public static class ShowResponse implements Serializable {
        public Map<String, String> extension;
        public List<InstalPreCalResp> instalPreCalRespList;
        public List<ProtocolItem> protocolList;

        /**
         * True only when the map holds exactly the lowercase string "true" under "checkbox";
         * "TRUE", "1" or a missing key all give false.
         */
        public boolean isCheckbox() {
            return extension != null && "true".equals(extension.get("checkbox"));
        }

        /**
         * Same exact-match rule as isCheckbox, applied to the "newUser" key.
         */
        public boolean isNewUser() {
            return extension != null && "true".equals(extension.get("newUser"));
        }

        /**
         * Returns the "interestTitle" value, or "" when the map is null or the value is null or
         * empty, so the result is never null; the three getters below follow this pattern for
         * their own keys.
         */
        public String getInterestTitle() {
            if(extension != null && !TextUtils.isEmpty(extension.get("interestTitle"))) {
                return extension.get("interestTitle");
            }
            return "";
        }

        public String getInterestDesc() {
            if(extension != null && !TextUtils.isEmpty(extension.get("interestDesc"))) {
                return extension.get("interestDesc");
            }
            return "";
        }

        public String getRateTips() {
            if(extension != null && !TextUtils.isEmpty(extension.get("rateTips"))) {
                return extension.get("rateTips");
            }
            return "";
        }

        public String getProtocolName() {
            if(extension != null && !TextUtils.isEmpty(extension.get("protocolName"))) {
                return extension.get("protocolName");
            }
            return "";
        }
    }

    public static class ProtocolItem implements Serializable {
        public String protocolType;
        public String protocolToken;
        public String protocolUrl;
        public String protocolName;
        public String protocolContent;
    }

    public static class InstalPreCalResp implements Serializable {
        public boolean isDefault;
        public String memo;
        public String rate;
        public String ratePercent;
        public String freeInterestText;
        public Double totalReductionAmount;
        public Double monHandleFee;
        public String promotionMemo;
        public String promotionLabel;
        /**
         * The instalment count arrives as a string, not a number.
         */
        public String numOfInstalments;
        public String financeCouponId;
        public String interestPayType;
        /**
         * Holds a JSON string, not an object; its parsed form is PayExtension below.
         */
        public String payExtension;
        public double monPay;
    }

    /**
     * payExtension Json字符串转对象
     */
    public static class PayExtension implements Serializable {
        public String reqSerialNo;
    }
}
