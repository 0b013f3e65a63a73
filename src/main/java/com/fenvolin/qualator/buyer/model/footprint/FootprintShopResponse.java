/*
 * Serializable response that wraps a list of ShopResultBean records. Each record describes one
 * shop through identity strings, logo, image and link strings, boolean service flags, and int
 * grade and status values. Data enters only through the setters and leaves through the getters,
 * and no field is computed from another. Boolean flags read false and int fields read 0 whenever
 * their setter was never called.
 */
package com.fenvolin.qualator.buyer.model.footprint;

import java.io.Serializable;
import java.util.List;

public class FootprintShopResponse implements Serializable {

    public void reParseItems() {

    }

    /**
     * Null until setResult runs; getResult hands out this same list, so edits made through it
     * affect the response.
     */
    private List<ShopResultBean> result;

    public List<ShopResultBean> getResult() {
        return result;
    }

    public void setResult(List<ShopResultBean> result) {
        this.result = result;
    }

    /**
     * Static nested, so instances stand alone. Serializing a response with entries also requires
     * BaseFootprintBean to be Serializable, or NotSerializableException is thrown.
     */
    public static class ShopResultBean extends BaseFootprintBean {

        private String targetId;
        private String shopId;
        private String shopName;
        private String userId;
        private String shopLogo;
        private int time;
        /**
         * These flags default to false, so an unset flag cannot be told apart from a shop that
         * lacks the feature.
         */
        private boolean brandLicense;
        private boolean sevenRefund;
        private boolean arrivePay;            //是否支持货到付款
        private boolean freePost;             //是否包邮
        private boolean enableWarrant;        //是否支持假一赔十
        private boolean officialBrand;
        private String shopUrl;
        private String shopImg;
        private String spoor;
        /**
         * gradeCount, status and gradeType are raw ints. No range or meaning is enforced here, and
         * each reads 0 when unset.
         */
        private int gradeCount;
        private int status;
        private String date;
        private int gradeType;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        /**
         * Boolean accessors use the is prefix, so bean-style tools see properties named freePost,
         * arrivePay and so on.
         */
        public boolean isFreePost() {
            return freePost;
        }

        public void setFreePost(boolean freePost) {
            this.freePost = freePost;
        }

        public boolean isArrivePay() {
            return arrivePay;
        }

        public void setArrivePay(boolean arrivePay) {
            this.arrivePay = arrivePay;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public String getShopLogo() {
            return shopLogo;
        }

        public void setShopLogo(String shopLogo) {
            this.shopLogo = shopLogo;
        }

        public boolean isBrandLicense() {
            return brandLicense;
        }

        public void setBrandLicense(boolean brandLicense) {
            this.brandLicense = brandLicense;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getShopUrl() {
            return shopUrl;
        }

        public void setShopUrl(String shopUrl) {
            this.shopUrl = shopUrl;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getGradeType() {
            return gradeType;
        }

        public void setGradeType(int gradeType) {
            this.gradeType = gradeType;
        }

        public boolean isSevenRefund() {
            return sevenRefund;
        }

        public void setSevenRefund(boolean sevenRefund) {
            this.sevenRefund = sevenRefund;
        }

        public String getShopImg() {
            return shopImg;
        }

        public void setShopImg(String shopImg) {
            this.shopImg = shopImg;
        }

        public boolean isEnableWarrant() {
            return enableWarrant;
        }

        public void setEnableWarrant(boolean enableWarrant) {
            this.enableWarrant = enableWarrant;
        }

        public boolean isOfficialBrand() {
            return officialBrand;
        }

        public void setOfficialBrand(boolean officialBrand) {
            this.officialBrand = officialBrand;
        }

        public String getShopId() {
            return shopId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public int getGradeCount() {
            return gradeCount;
        }

        public void setGradeCount(int gradeCount) {
            this.gradeCount = gradeCount;
        }

        public String getSpoor() {
            return spoor;
        }

        public void setSpoor(String spoor) {
            this.spoor = spoor;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
