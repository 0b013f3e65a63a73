/*
 * Serializable getter/setter bean describing one condition of a draw: its type, the required
 * amount, display texts, a status, whether the user meets it and the user's actual amount. Nothing
 * here evaluates the condition. satisfyStatus and realConditionAmt are carried as they were set,
 * and toString renders every field for logging.
 */
package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;

public class DrawConditions implements Serializable {

    /**
     * The boxed id and status stay null when absent, while the int fields default to 0, so an
     * unset conditionAmt looks the same as a required amount of zero.
     */
    private Long id;
    /**
     * 奖励条件类型， 见awardConditionType
     */
    private int conditionType;
    /**
     * 奖励条件数量
     */
    private int conditionAmt;
    /**
     * 条件描述
     */
    private String conditionInfo;
    /**
     * 条件名称
     */
    private String conditionContent;
    /**
     * Callers that unbox status into an int must check for null first, or the unboxing throws.
     */
    private Integer status;

    private int satisfyStatus; //0 代表不满足条件， 1代表满足条件

    private int realConditionAmt; //用户实际的数量(优惠券除外)

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getConditionType() {
        return conditionType;
    }

    public void setConditionType(int conditionType) {
        this.conditionType = conditionType;
    }

    public int getConditionAmt() {
        return conditionAmt;
    }

    public void setConditionAmt(int conditionAmt) {
        this.conditionAmt = conditionAmt;
    }

    public String getConditionInfo() {
        return conditionInfo;
    }

    public void setConditionInfo(String conditionInfo) {
        this.conditionInfo = conditionInfo;
    }

    public String getConditionContent() {
        return conditionContent;
    }

    public void setConditionContent(String conditionContent) {
        this.conditionContent = conditionContent;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public int getSatisfyStatus() {
        return satisfyStatus;
    }

    public void setSatisfyStatus(int satisfyStatus) {
        this.satisfyStatus = satisfyStatus;
    }

    public int getRealConditionAmt() {
        return realConditionAmt;
    }

    public void setRealConditionAmt(int realConditionAmt) {
        this.realConditionAmt = realConditionAmt;
    }

    @Override
    public String toString() {
        // Text fields are wrapped in single quotes and null values print as null, so a missing
        // text shows as conditionInfo='null' rather than as empty quotes.
        return "DrawConditions{" +
                "id=" + id +
                ", conditionType=" + conditionType +
                ", conditionAmt=" + conditionAmt +
                ", conditionInfo='" + conditionInfo + '\'' +
                ", conditionContent='" + conditionContent + '\'' +
                ", status=" + status +
                ", satisfyStatus=" + satisfyStatus +
                ", conditionRealAmt=" + realConditionAmt +
                '}';
    }
}
