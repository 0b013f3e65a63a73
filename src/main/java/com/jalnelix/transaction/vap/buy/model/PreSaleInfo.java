/*
 * Models the stages of a presale order: the current stage number and, for each stage, its name,
 * amount, price detail lines and sub-info rows with text, type and logo. Amounts are Strings and
 * stage numbers are ints, so an absent current_stage reads as 0.
 */
package com.jalnelix.transaction.vap.buy.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class PreSaleInfo implements Serializable{
    @JSONField(name = "current_stage")
    public int currentStage;

    @JSONField(name = "stage_infos")
    public List<PreSaleStageInfo> stageInfos;

    public static class PreSaleStageInfo implements Serializable {
        @JSONField(name = "price_details")
        public List<PriceDetail> priceDetails;

        public int stage;

        @JSONField(name = "stage_name")
        public String stageName;

        @JSONField(name = "sub_infos")
        public List<SubInfos> subInfos;

        @JSONField(name = "stage_amount")
        public String stageAmount;

        public static class PriceDetail implements Serializable {
            public String name;

            public String amount;
        }

        public static class SubInfos implements Serializable {
            public String text;
            public int type;
            public String logo;
        }
    }
}
