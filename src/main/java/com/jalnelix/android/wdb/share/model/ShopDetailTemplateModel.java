package com.jalnelix.android.wdb.share.model;

import com.jalnelix.android.wdb.share.bean.poster.SharePosterBean;

import java.io.Serializable;
import java.util.List;

/**
 * 店铺海报 (postType 5)。
 */
public class ShopDetailTemplateModel extends SharePosterBean {

    public TemplateOneBean content;

    public static class TemplateOneBean implements Serializable {
        public String shopBgImgUrl;
        public String shopLogo;
        public String shopName;
        public List<String> shopLabels;
        public int creditType;
        public int creditNum;
        public String shopNote;
        public Integer shopFansCount;
        public String userLogo;
    }
}
