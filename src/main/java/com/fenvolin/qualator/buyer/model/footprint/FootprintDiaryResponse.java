/*
 * Serializable response that holds a list of DiaryResultBean entries. Each entry is a diary record
 * extending BaseFootprintBean, with shop, user, image, text, count and time fields. Callers read
 * or replace the whole list through getResult and setResult. The nested bean only stores and
 * returns values and computes nothing, so any shaping of the data happens before its setters run
 * or after its getters return.
 */
package com.fenvolin.qualator.buyer.model.footprint;

import java.io.Serializable;
import java.util.List;

public class FootprintDiaryResponse implements Serializable {

    /**
     * Stays null until setResult is called, so callers must null-check it before iterating.
     */
    private List<DiaryResultBean> result;

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through it changes
     * this response.
     */
    public List<DiaryResultBean> getResult() {
        return result;
    }

    public void setResult(List<DiaryResultBean> result) {
        this.result = result;
    }

    /**
     * Static, so entries can be built without an outer response. If a response with entries is
     * serialized, this class needs BaseFootprintBean to implement Serializable; otherwise writing
     * it throws NotSerializableException.
     */
    public static class DiaryResultBean extends BaseFootprintBean {

        private String targetId;
        private String diaryFirstImg;
        private String shopId;
        private String shopName;
        private String userId;
        private String diarySummary;
        private String diaryTitle;
        private String diaryShareImage;
        private String diaryId;
        /**
         * Click totals are kept as strings, unlike the int totalPraiseNum, so arithmetic needs
         * parsing first and must handle null or non-numeric values.
         */
        private String totalClickNum;
        private String totalClickNumNew;
        private String shopLogo;
        /**
         * time is an int and date is a string; neither is derived from the other here, so setting
         * one leaves the other unchanged.
         */
        private int time;
        private String spoor;
        /**
         * The getter and setter pass this list reference through unchanged, and it is null unless
         * set.
         */
        private List<String> diaryImageList;
        private String date;
        private int totalPraiseNum;
        private String diaryUrl;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getTotalPraiseNum() {
            return totalPraiseNum;
        }

        public void setTotalPraiseNum(int totalPraiseNum) {
            this.totalPraiseNum = totalPraiseNum;
        }

        public String getDiaryUrl() {
            return diaryUrl;
        }

        public void setDiaryUrl(String diaryUrl) {
            this.diaryUrl = diaryUrl;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public String getDiaryFirstImg() {
            return diaryFirstImg;
        }

        public void setDiaryFirstImg(String diaryFirstImg) {
            this.diaryFirstImg = diaryFirstImg;
        }

        public String getShopId() {
            return shopId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getDiarySummary() {
            return diarySummary;
        }

        public void setDiarySummary(String diarySummary) {
            this.diarySummary = diarySummary;
        }

        public String getDiaryTitle() {
            return diaryTitle;
        }

        public void setDiaryTitle(String diaryTitle) {
            this.diaryTitle = diaryTitle;
        }

        public String getDiaryShareImage() {
            return diaryShareImage;
        }

        public void setDiaryShareImage(String diaryShareImage) {
            this.diaryShareImage = diaryShareImage;
        }

        public String getDiaryId() {
            return diaryId;
        }

        public void setDiaryId(String diaryId) {
            this.diaryId = diaryId;
        }

        public String getTotalClickNum() {
            return totalClickNum;
        }

        public void setTotalClickNum(String totalClickNum) {
            this.totalClickNum = totalClickNum;
        }

        public String getTotalClickNumNew() {
            return totalClickNumNew;
        }

        public void setTotalClickNumNew(String totalClickNumNew) {
            this.totalClickNumNew = totalClickNumNew;
        }

        public String getShopLogo() {
            return shopLogo;
        }

        public void setShopLogo(String shopLogo) {
            this.shopLogo = shopLogo;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public String getSpoor() {
            return spoor;
        }

        public void setSpoor(String spoor) {
            this.spoor = spoor;
        }

        public List<String> getDiaryImageList() {
            return diaryImageList;
        }

        public void setDiaryImageList(List<String> diaryImageList) {
            this.diaryImageList = diaryImageList;
        }
    }
}
