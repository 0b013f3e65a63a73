package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;
import java.util.List;

/**
 * A discount of the order page with its choices.
 */
public class BaseDiscount implements Serializable {
    public String logo;
    public List<Option> optionList;
    public List<Option> unOptionList;
    public int discountIconType;
    public String ruleName;
    public String ruleUrl;
    public List<String> toolCode;
    public Option unableReasonDesc;
    /** How the discount shows: "3" as a points row, others as a coupon row. */
    public String expandType;
    public String getExpandType() {
        return expandType;
    }
    public String getLogo() {
        return logo;
    }
    public List<Option> getOptionList() {
        return optionList;
    }
    public List<Option> getUnOptionList() {
        return unOptionList;
    }
    public int getDiscountIconType() {
        return discountIconType;
    }
    public String getRuleName() {
        return ruleName;
    }
    public String getRuleUrl() {
        return ruleUrl;
    }
    public Option getUnableReasonDesc() {
        return unableReasonDesc;
    }
}
