/*
 * Describes one payment method offered at checkout: its type code, selection flag, name, tips,
 * logo and promotion amount, plus nested sub-options, buttons, installment plans and
 * payment-institution details. Nested static classes model the sub-option entries, the promotion
 * and installment extension, the institution info with its extra map, and the buttons. All fields
 * are public and bound by fastjson, directly or under their @JSONField names; nothing here
 * enforces which type codes or combinations are valid.
 */
package com.jalnelix.transaction.vap.buy.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class PayOption implements Serializable {
    /**
     * Named codes for pay_type; the values skip 4, 5, 7 and 8, and any int read from JSON is
     * stored whether or not a constant names it.
     */
    public static final int NORMAL_PAY_TYPE = 0;
    public static final int SPEED_PAY_TYPE = 1;
    public static final int FENQI_PAY_TYPE = 2;
    public static final int OTHER_PAY_TYPE = 3;
    public static final int TOKIO_FENQI_PAY_TYPE = 6;
    public static final int INSTALLMENT_PAY_TYPE = 9;
    public static final int CREDIT_CARD_FENQI_PAY_TYPE = 10;

    public int pay_type;
    public int selected;
    public String name;
    public String resource_tips;

    public String promotion_amount;

    public String logo;

    /**
     * Boxed Boolean, so it stays null when the JSON omits it, which differs from an explicit
     * false.
     */
    public Boolean available;

    @JSONField(name = "pay_inst_info")
    public PayInstInfo payInstInfo;

    @JSONField(name = "pay_option_list")
    public List<PayOptionItem> payOptionList;

    @JSONField(name = "platform_agreement_title")
    public String platformAgreementTitle;

    public List<Button> buttons;

    public Extend extend;

    public boolean exposed = false;

    @JSONField(name = "pay_inst_code")
    public String payInstCode;

    public List<ConfirmOrderRespInstallmentInfo> installments;

    @JSONField(name = "unavailable_reason")
    public String unavailableReason;

    public List<String> labels;

    public PayOption(){}

    /**
     * Sets only the four basic fields; every list, extension and institution field and available
     * stay null.
     */
    public PayOption(int pay_type, int selected, String name, String resource_tips) {
        this.pay_type = pay_type;
        this.selected = selected;
        this.name = name;
        this.resource_tips = resource_tips;
    }

    public static class Extend implements Serializable {
        public static final int NEW_MODE_TYPE=1;
        public static final int OLD_MODE_TYPE=2;

        @JSONField(name = "coupon_id")
        public String couponId;

        @JSONField(name = "installment_id")
        public String installmentId;

        @JSONField(name = "promotion_id")
        public String promotionId;

        @JSONField(name = "promotion_amt")
        public String promotionAmt;

        /**
         * Starts at NEW_MODE_TYPE (1), so an extension built in code or parsed from JSON without
         * this key has mode 1, not 0.
         */
        public int modeType=NEW_MODE_TYPE;
    }

    public static class PayOptionItem implements Serializable {
        public String name;

        public String logo;

        @JSONField(name = "pay_inst_code")
        public String payInstCode;

        public Boolean available;

        @JSONField(name = "pay_inst_info")
        public PayInstInfo payInstInfo;

        @JSONField(name = "unavailable_reason")
        public String unavailableReason;

        public String promotionLabel;

        public Extend extend;

        public List<Button> buttons;

        public List<String> labels;

        @JSONField(name = "promotion_amount")
        public String promotionAmount;


        /**
         * Stored as an int; setIsDefault maps true to 1 and false to 0, and getIsDefault is true
         * only for exactly 1, so a value such as 2 read from JSON gives false.
         */
        public int isDefault = 0;

        public boolean isSelectedDefault = false;

        public void setIsDefault(boolean isDefault){
            this.isDefault = isDefault ? 1 : 0;
        }

        public Boolean getIsDefault(){
            return isDefault == 1;
        }
    }

    public static class PayInstInfo implements Serializable {
        public String uniqueStr;

        public String dbcr;

        public String bankNo;

        public String bankCardId;

        public ExtMap extMap;
    }

    public static class ExtMap implements Serializable {
        public String parent;

        public String parentProductCode;

        public String fqfkNewUser;

        public String isOneKeyBindCard;
    }

    public static class Button implements Serializable {
        public String bubble_tips;

        public String name;

        public String logo;

        public String bottom_tips;

        public int type;

        /**
         * Button type codes 0 to 3, equal in value to the first four pay type codes; type is an
         * int, so unnamed codes are kept too.
         */
        public static final int NORMAL_BUTTON_TYPE = 0;
        public static final int SPEED_BUTTON_TYPE = 1;
        public static final int FENQI_BUTTON_TYPE = 2;
        public static final int OTHER_BUTTON_TYPE = 3;
    }
}
