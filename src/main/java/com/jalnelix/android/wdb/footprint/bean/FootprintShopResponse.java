package com.jalnelix.android.wdb.footprint.bean;

import java.io.Serializable;
import java.util.List;

/** One page of visited shops. */
public class FootprintShopResponse implements Serializable {
    private List<ShopResultBean> result;

    public List<ShopResultBean> getResult() {
        return result;
    }

    public void setResult(List<ShopResultBean> result) {
        this.result = result;
    }

    /** A visited shop: name, logos, grade, how many collect it, repurchase rate ("35%") and new items. */
    public static class ShopResultBean extends BaseFootprintBean {
        private String shopId;
        private String shopName;
        private String shopLogo;
        private String shopSpecialLogo;
        private int gradeType;
        private int gradeCount;
        private long collectNum;
        private String repurRatePercent;
        private int shopUpdateNum;
        private boolean favour;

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

        public String getShopLogo() {
            return shopLogo;
        }

        public void setShopLogo(String shopLogo) {
            this.shopLogo = shopLogo;
        }

        public String getShopSpecialLogo() {
            return shopSpecialLogo;
        }

        public void setShopSpecialLogo(String shopSpecialLogo) {
            this.shopSpecialLogo = shopSpecialLogo;
        }

        public int getGradeType() {
            return gradeType;
        }

        public void setGradeType(int gradeType) {
            this.gradeType = gradeType;
        }

        public int getGradeCount() {
            return gradeCount;
        }

        public void setGradeCount(int gradeCount) {
            this.gradeCount = gradeCount;
        }

        public long getCollectNum() {
            return collectNum;
        }

        public void setCollectNum(long collectNum) {
            this.collectNum = collectNum;
        }

        public String getRepurRatePercent() {
            return repurRatePercent;
        }

        public void setRepurRatePercent(String repurRatePercent) {
            this.repurRatePercent = repurRatePercent;
        }

        public int getShopUpdateNum() {
            return shopUpdateNum;
        }

        public void setShopUpdateNum(int shopUpdateNum) {
            this.shopUpdateNum = shopUpdateNum;
        }

        public boolean isFavour() {
            return favour;
        }

        public void setFavour(boolean favour) {
            this.favour = favour;
        }
    }
}
