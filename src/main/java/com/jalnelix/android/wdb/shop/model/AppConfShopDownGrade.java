package com.jalnelix.android.wdb.shop.model;

import java.io.Serializable;
import java.util.List;

/** Config entry ShopDownGrade: whether shop pages fall back to H5, and the H5 address format. */
public class AppConfShopDownGrade implements Serializable {
    public Boolean downGradeH5;
    public String downGradeH5Url;

    public Boolean getDownGradeH5() {
        return downGradeH5;
    }

    public void setDownGradeH5(Boolean downGradeH5) {
        this.downGradeH5 = downGradeH5;
    }

    public String getDownGradeH5Url() {
        return downGradeH5Url;
    }

    public void setDownGradeH5Url(String downGradeH5Url) {
        this.downGradeH5Url = downGradeH5Url;
    }

}
