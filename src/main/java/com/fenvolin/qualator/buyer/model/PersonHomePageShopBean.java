package com.fenvolin.qualator.buyer.model;

import com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailResponse;
import java.io.Serializable;
import java.util.List;

/**
 * The shop shown on a person's home page: its name, grade and certificates.
 */
public class PersonHomePageShopBean implements Serializable {
    private String shopId;
    private String shopName;
    private int shopGrade;
    private Certification certification;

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

    public int getShopGrade() {
        return shopGrade;
    }

    public void setShopGrade(int shopGrade) {
        this.shopGrade = shopGrade;
    }

    public Certification getCertification() {
        return certification;
    }

    public void setCertification(Certification certification) {
        this.certification = certification;
    }

    /**
     * The shop's certificates: identity and qualification badges, and the services it promises.
     */
    public static class Certification implements Serializable {
        private List<GoodsDetailResponse.SmallIcon> identifyCerts;
        private List<GoodsDetailResponse.SmallIcon> qualifyCerts;
        private List<GoodsDetailResponse.BigIcon> serviceCerts;

        public List<GoodsDetailResponse.SmallIcon> getIdentifyCerts() {
            return identifyCerts;
        }

        public void setIdentifyCerts(List<GoodsDetailResponse.SmallIcon> identifyCerts) {
            this.identifyCerts = identifyCerts;
        }

        public List<GoodsDetailResponse.SmallIcon> getQualifyCerts() {
            return qualifyCerts;
        }

        public void setQualifyCerts(List<GoodsDetailResponse.SmallIcon> qualifyCerts) {
            this.qualifyCerts = qualifyCerts;
        }

        public List<GoodsDetailResponse.BigIcon> getServiceCerts() {
            return serviceCerts;
        }

        public void setServiceCerts(List<GoodsDetailResponse.BigIcon> serviceCerts) {
            this.serviceCerts = serviceCerts;
        }
    }
}
