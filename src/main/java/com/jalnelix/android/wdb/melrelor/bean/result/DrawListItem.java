package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;
import java.util.List;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class DrawListItem implements Serializable {
    private String liveAwardId;
    private int status;
    private String awardId;
    private int applyStatus;
    private int satisfyStatus;
    private List<DrawConditions> conditions;
    private DrawGoodItem item;
    private long awardTime;
    private long awardAmt;
    private String unSatisfyConditionStr;
    private int winStatus;
    private String liveId;
    private boolean in;
    private boolean join;
    private boolean full;
    private boolean end;

    public String getLiveAwardId() {
        return liveAwardId;
    }

    public void setLiveAwardId(String liveAwardId) {
        this.liveAwardId = liveAwardId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAwardId() {
        return awardId;
    }

    public void setAwardId(String awardId) {
        this.awardId = awardId;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }

    public int getSatisfyStatus() {
        return satisfyStatus;
    }

    public void setSatisfyStatus(int satisfyStatus) {
        this.satisfyStatus = satisfyStatus;
    }

    public List<DrawConditions> getConditions() {
        return conditions;
    }

    public void setConditions(List<DrawConditions> conditions) {
        this.conditions = conditions;
    }

    public DrawGoodItem getItem() {
        return item;
    }

    public void setItem(DrawGoodItem item) {
        this.item = item;
    }

    public long getAwardTime() {
        return awardTime;
    }

    public void setAwardTime(long awardTime) {
        this.awardTime = awardTime;
    }

    public long getAwardAmt() {
        return awardAmt;
    }

    public void setAwardAmt(long awardAmt) {
        this.awardAmt = awardAmt;
    }

    public String getUnSatisfyConditionStr() {
        return unSatisfyConditionStr;
    }

    public void setUnSatisfyConditionStr(String unSatisfyConditionStr) {
        this.unSatisfyConditionStr = unSatisfyConditionStr;
    }

    public int getWinStatus() {
        return winStatus;
    }

    public void setWinStatus(int winStatus) {
        this.winStatus = winStatus;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public boolean isIn() {
        return in;
    }

    public void setIn(boolean in) {
        this.in = in;
    }

    public boolean isJoin() {
        return join;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }
}
