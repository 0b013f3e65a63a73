package com.jalnelix.android.wdb.share.bean.poster;

import java.io.Serializable;

/**
 * 商品海报 (postType 1、3、4)：图、名称、价格。
 */
public class SharePosterTemplateOne extends SharePosterBean {

    public TemplateOneBean content;

    public static class TemplateOneBean implements Serializable {
        public String img;
        public String smallText;
        /** 价格文字，如 "¥9.90" */
        public String redText;
        /** 划线价 */
        public String deleteText;
        /** 单位分，0 时为空 */
        public Long itemLowPrice;
        public Long itemHighPrice;
    }
}
