/*
 * NFC goods poster data: a SharePosterBean whose content holds one Serializable bean of plain
 * fields for the poster, such as frame and icon images, colors, origin, the people involved and
 * the bind time. It has no logic; because the nested bean is Serializable, the whole model,
 * including the parent's postType and desc, can pass through Java serialization.
 */
package com.jalnelix.android.wdb.share.model;

import com.jalnelix.android.wdb.share.bean.poster.SharePosterBean;

import java.io.Serializable;

public class NfcGoodsTemplateModel extends SharePosterBean {
    public NfcGoodsTemplateBean content;

    public static class NfcGoodsTemplateBean implements Serializable{
        public String materialName;
        public String nftShortId;
        /**
         * 星级框图
         */
        public String starLevelFrame;
        /**
         * 稀有度标识
         */
        public String rareIcon;
        public int style;
        /**
         * 材质字体颜色
         */
        public String fontColor;
        /**
         * 标签的支持颜色，可能为多个
         */
        public String supportColor;
        /**
         * 产地
         */
        public String materialOrigin;
        /**
         * 商品分类id
         */
        public int materialCategory;
        /**
         * 绑定时间
         */
        public long bindTime;
        /**
         * 创建者
         */
        public String creator;
        /**
         * 拥有者
         */
        public String owner;
        /**
         * 发布者
         */
        public String publisher;
        /**
         * 静态图
         */
        public String staticPic;

    }
}
